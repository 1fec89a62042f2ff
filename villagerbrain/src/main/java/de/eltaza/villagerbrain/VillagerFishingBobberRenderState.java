package de.eltaza.villagerbrain;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * Render-side state for the villager bobber.
 */
public final class VillagerFishingBobberRenderState extends EntityRenderState {
	/** Offset from hand world position to line start. */
	public Vec3 lineOriginOffset = Vec3.ZERO;
}
