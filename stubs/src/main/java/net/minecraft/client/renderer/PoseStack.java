// Stand-in for the game's pose stack (com.mojang.blaze3d.vertex.PoseStack in the game), kept here with the renderer stand-ins.
package net.minecraft.client.renderer;

import java.util.ArrayDeque;

import net.minecraft.world.phys.Vec3;

/** A stack of translations applied to drawn points. */
public final class PoseStack {
	private final ArrayDeque<Vec3> stack = new ArrayDeque<>();

	public PoseStack() {
		stack.push(Vec3.ZERO);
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
		stack.push(stack.pop().add(x, y, z));
	}

	/** The point in the outer (world) coordinates. */
	public Vec3 transform(double x, double y, double z) {
		return stack.peek().add(x, y, z);
	}
}
