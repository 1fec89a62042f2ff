// Stand-in for the game's net.minecraft.world.item.component.WrittenBookContent: only what villagerbrain calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;

/** Title, author, copy generation (0 = original) and pages of a signed book. */
public record WrittenBookContent(Filterable<String> title, String author, int generation, List<Filterable<Component>> pages, boolean resolved) {
	public WrittenBookContent {
		pages = List.copyOf(pages);
	}
}
