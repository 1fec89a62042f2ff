// Stand-in for the game's net.minecraft.world.item.component.DyedItemColor: only what villagerbrain calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public record DyedItemColor(int rgb) {
	private static final Set<Item> DYEABLE = Set.of(Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE, Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS);

	/**
	 * Returns a one-item copy dyed with the mix of the dyes (and any colour it already had): the
	 * channels are averaged, then scaled so the brightest channel keeps the average peak
	 * brightness of the inputs. A stack that cannot be dyed, or no dyes, gives the stack back.
	 */
	public static ItemStack applyDyes(ItemStack stack, List<DyeColor> dyes) {
		if (!DYEABLE.contains(stack.getItem()) || dyes.isEmpty()) {
			return stack;
		}
		int r = 0, g = 0, b = 0, peaks = 0, n = 0;
		DyedItemColor old = stack.get(DataComponents.DYED_COLOR);
		if (old != null) {
			int[] c = channels(old.rgb());
			r += c[0];
			g += c[1];
			b += c[2];
			peaks += Math.max(c[0], Math.max(c[1], c[2]));
			n++;
		}
		for (DyeColor dye : dyes) {
			int[] c = channels(dye.getTextureDiffuseColor());
			r += c[0];
			g += c[1];
			b += c[2];
			peaks += Math.max(c[0], Math.max(c[1], c[2]));
			n++;
		}
		r /= n;
		g /= n;
		b /= n;
		int peak = Math.max(r, Math.max(g, b));
		if (peak > 0) {
			float scale = (float) (peaks / n) / peak;
			r = Math.min(255, Math.round(r * scale));
			g = Math.min(255, Math.round(g * scale));
			b = Math.min(255, Math.round(b * scale));
		}
		ItemStack out = stack.copyWithCount(1);
		out.set(DataComponents.DYED_COLOR, new DyedItemColor((r << 16) | (g << 8) | b));
		return out;
	}

	private static int[] channels(int rgb) {
		return new int[] {(rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF};
	}
}
