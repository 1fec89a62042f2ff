// Stand-in for the game's net.minecraft.world.item.component.ItemLore: only what villagerbrain calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
	public ItemLore {
		lines = List.copyOf(lines);
	}
}
