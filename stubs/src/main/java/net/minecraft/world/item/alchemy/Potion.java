// Stand-in for the game's net.minecraft.world.item.alchemy.Potion: only what villagerbrain calls.
package net.minecraft.world.item.alchemy;

/** A named base potion; villagerbrain only tells potions apart, so the name is all it holds. */
public final class Potion {
	/**
	 * Holds no effects, unlike the game's potions.
	 */
	private final String name;

	public Potion(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "minecraft:" + name;
	}
}
