// Stand-in for the game's net.minecraft.world.level.entity.EntityTypeTest: only what villagerbrain calls.
package net.minecraft.world.level.entity;

/** Narrows an entity to a type, or null when it is not one. */
public interface EntityTypeTest<B, T extends B> {
	static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> cls) {
		return entity -> cls.isInstance(entity) ? cls.cast(entity) : null;
	}

	T tryCast(B entity);
}
