// Stand-in for the game's net.minecraft.core.component.DataComponentType: only what villagerbrain calls.
package net.minecraft.core.component;

/** Key of one typed component an item stack can carry. */
public final class DataComponentType<T> {
	private final String name;

	DataComponentType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "minecraft:" + name;
	}
}
