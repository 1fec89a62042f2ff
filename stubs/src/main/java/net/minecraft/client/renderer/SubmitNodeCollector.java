// Stand-in for the game's net.minecraft.client.renderer.SubmitNodeCollector: only what villagerbrain calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

/** What a renderer submits its drawing to; the collector draws it later, at the pose it had when submitted. */
public interface SubmitNodeCollector {
	void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

	/** Writes the vertices of one piece of custom geometry. */
	@FunctionalInterface
	interface CustomGeometryRenderer {
		void render(PoseStack.Pose pose, VertexConsumer consumer);
	}
}
