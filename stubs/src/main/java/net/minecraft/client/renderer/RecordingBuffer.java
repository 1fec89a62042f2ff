// Stand-in for the game's vertex consumers: a draw sink that records what it is given, so a run can read it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Records line segments and quads in world coordinates (points pass through the pose; colours are not kept). */
public final class RecordingBuffer {
	public record Line(Vec3 from, Vec3 to) {
	}

	public record Quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d) {
	}

	private final List<Line> lines = new ArrayList<>();
	private final List<Quad> quads = new ArrayList<>();

	public void addLine(PoseStack pose, double x0, double y0, double z0, double x1, double y1, double z1, int argb) {
		lines.add(new Line(pose.transform(x0, y0, z0), pose.transform(x1, y1, z1)));
	}

	/** A square of side 2 * half in the pose's x/y plane, centred on the pose origin. */
	public void addQuad(PoseStack pose, double half, int argb) {
		quads.add(new Quad(pose.transform(-half, -half, 0), pose.transform(half, -half, 0),
			pose.transform(half, half, 0), pose.transform(-half, half, 0)));
	}

	public List<Line> lines() {
		return List.copyOf(lines);
	}

	public List<Quad> quads() {
		return List.copyOf(quads);
	}
}
