// Stand-in for the game's com.mojang.blaze3d.vertex.VertexConsumer: only what villagerbrain calls.
package com.mojang.blaze3d.vertex;

/** Takes vertices one by one: addVertex starts one, the setters fill in what the render type wants of it. */
public interface VertexConsumer {
	VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

	VertexConsumer setColor(int argb);

	VertexConsumer setUv(float u, float v);

	VertexConsumer setOverlay(int overlay);

	VertexConsumer setLight(int light);

	VertexConsumer setNormal(PoseStack.Pose pose, float nx, float ny, float nz);
}
