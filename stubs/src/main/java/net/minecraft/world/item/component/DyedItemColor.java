// Stand-in for the game's net.minecraft.world.item.component.DyedItemColor: only what villagerbrain calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

public record DyedItemColor(int rgb) {
	/**
	 * Returns a one-item copy dyed with the mix of the dyes: the channels are averaged, then
	 * scaled so the brightest channel keeps the average peak brightness of the dyes. villagerbrain
	 * dyes fresh, undyed leather armour with two dyes, so an earlier colour is never mixed in.
	 */
	public static ItemStack applyDyes(ItemStack stack, List<DyeColor> dyes) {
		// Any item is dyed; the game checks it is dyeable.
		int r = 0, g = 0, b = 0, peaks = 0, n = 0;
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
