// Stand-in for the game's pose stack (com.mojang.blaze3d.vertex.PoseStack in the game), kept here with the renderer stand-ins.
package net.minecraft.client.renderer;

import java.util.ArrayDeque;

import net.minecraft.world.phys.Vec3;

/** A stack of transforms (translation and scale, no rotation) applied to drawn points. */
public final class PoseStack {
	private record Pose(double tx, double ty, double tz, double sx, double sy, double sz) {
	}

	private final ArrayDeque<Pose> stack = new ArrayDeque<>();

	public PoseStack() {
		stack.push(new Pose(0, 0, 0, 1, 1, 1));
	}

	public void pushPose() {
		stack.push(stack.peek());
	}

	public void popPose() {
		if (stack.size() > 1) {
			stack.pop();
		}
	}

	public void translate(double x, double y, double z) {
		Pose p = stack.pop();
		stack.push(new Pose(p.tx + x * p.sx, p.ty + y * p.sy, p.tz + z * p.sz, p.sx, p.sy, p.sz));
	}

	public void scale(float x, float y, float z) {
		Pose p = stack.pop();
		stack.push(new Pose(p.tx, p.ty, p.tz, p.sx * x, p.sy * y, p.sz * z));
	}

	/** The point in the outer (world) coordinates. */
	public Vec3 transform(double x, double y, double z) {
		Pose p = stack.peek();
		return new Vec3(p.tx + x * p.sx, p.ty + y * p.sy, p.tz + z * p.sz);
	}
}
