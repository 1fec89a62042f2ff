// Stand-in for the game's net.minecraft.tags.BlockTags: only what villagerbrain calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Block tags; their members are added by Blocks. */
public final class BlockTags {
	public static final TagKey<Block> FENCES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("fences"));
	public static final TagKey<Block> FENCE_GATES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("fence_gates"));
}
