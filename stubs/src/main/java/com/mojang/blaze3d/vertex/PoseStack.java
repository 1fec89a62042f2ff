// Stand-in for the game's com.mojang.blaze3d.vertex.PoseStack: only what villagerbrain calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;

import net.minecraft.world.phys.Vec3;

/** A stack of poses; here a pose is a translation only. */
public class PoseStack {
	private final ArrayDeque<Pose> stack = new ArrayDeque<>();

	public PoseStack() {
		stack.push(new Pose(Vec3.ZERO));
	}

	public void pushPose() {
		stack.push(last());
	}

	public void popPose() {
		if (stack.size() > 1) {
			stack.pop();
		}
	}

	/**
	 * Only translates; the game's pose is a full matrix.
	 */
	public void translate(double x, double y, double z) {
		stack.push(new Pose(stack.pop().offset.add(x, y, z)));
	}

	public Pose last() {
		return stack.peek();
	}

	/** One entry of the stack; it does not change once made, so a vertex written through it keeps its place. */
	public static final class Pose {
		private final Vec3 offset;

		private Pose(Vec3 offset) {
			this.offset = offset;
		}

		/** The point in the outer (world) coordinates; the stand-in client's recording reads vertices through it. */
		public Vec3 transform(double x, double y, double z) {
			return offset.add(x, y, z);
		}
	}
}
