// The stand-in client's collector: runs each submitted piece of custom geometry at once against a vertex consumer that
// records the vertices in world coordinates, as line segments (lines type) or quads (any other type).
package net.fabricmc.loader.impl.game;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

public final class RecordingCollector implements SubmitNodeCollector {
	public record Line(Vec3 from, Vec3 to) {
	}

	private final List<Line> lines = new ArrayList<>();
	private final List<List<Vec3>> quads = new ArrayList<>();

	@Override
	public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
		List<Vec3> vertices = new ArrayList<>();
		renderer.render(poseStack.last(), new VertexConsumer() {
			@Override
			public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
				vertices.add(pose.transform(x, y, z));
				return this;
			}

			// Colours, texture, light and normals are not kept.
			@Override
			public VertexConsumer setColor(int argb) {
				return this;
			}

			@Override
			public VertexConsumer setUv(float u, float v) {
				return this;
			}

			@Override
			public VertexConsumer setOverlay(int overlay) {
				return this;
			}

			@Override
			public VertexConsumer setLight(int light) {
				return this;
			}

			@Override
			public VertexConsumer setNormal(PoseStack.Pose pose, float nx, float ny, float nz) {
				return this;
			}
		});
		boolean line = renderType.equals(RenderTypes.lines());
		for (int i = 0, n = line ? 2 : 4; i + n <= vertices.size(); i += n) {
			if (line) {
				lines.add(new Line(vertices.get(i), vertices.get(i + 1)));
			} else {
				quads.add(List.copyOf(vertices.subList(i, i + n)));
			}
		}
	}

	public List<Line> lines() {
		return List.copyOf(lines);
	}

	public List<List<Vec3>> quads() {
		return List.copyOf(quads);
	}
}
