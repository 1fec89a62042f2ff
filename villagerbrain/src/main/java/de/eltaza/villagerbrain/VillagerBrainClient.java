/*
 * Client startup hook that registers VillagerFishingBobberRenderer to draw the villager fishing
 * bobber entity.
 */
package de.eltaza.villagerbrain;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public final class VillagerBrainClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		EntityRendererRegistry.register(ModEntityTypes.VILLAGER_FISHING_BOBBER, VillagerFishingBobberRenderer::new);
	}
}
