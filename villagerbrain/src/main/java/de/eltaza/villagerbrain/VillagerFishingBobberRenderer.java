package de.eltaza.villagerbrain;

import de.eltaza.villagerbrain.entity.VillagerFishingBobberEntity;

import net.minecraft.client.renderer.PoseStack;
import net.minecraft.client.renderer.RecordingBuffer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the villager bobber and its fishing line up to the villager's rod hand.
 */
public final class VillagerFishingBobberRenderer extends EntityRenderer<VillagerFishingBobberEntity, VillagerFishingBobberRenderState> {
	/** Half the side of the bobber sprite; the bobber's box is 0.25 wide. */
	private static final double BOBBER_HALF_SIZE = 0.125D;
	private static final int BOBBER_COLOR = 0xFFD8393B;
	private static final int LINE_COLOR = 0xFF000000;
	private static final int LINE_SEGMENTS = 16;
	/** How far a line of one block sags in its middle; longer lines sag more. */
	private static final double LINE_SAG_PER_BLOCK = 0.04D;

	public VillagerFishingBobberRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public VillagerFishingBobberRenderState createRenderState() {
		return new VillagerFishingBobberRenderState();
	}

	@Override
	public void extractRenderState(VillagerFishingBobberEntity bobber, VillagerFishingBobberRenderState state, float partialTick) {
		super.extractRenderState(bobber, state, partialTick);
		Villager owner = bobber.getOwner();
		// Without its villager the bobber is drawn without a line; ZERO is what render checks.
		state.lineOriginOffset = owner == null
			? Vec3.ZERO
			: VillagerFishingBobberEntity.rodHandPosition(owner).subtract(bobber.position());
	}

	@Override
	public void render(VillagerFishingBobberRenderState state, PoseStack poseStack, RecordingBuffer buffer) {
		// The pose sits at the bobber's feet; the sprite is centred on its box.
		poseStack.pushPose();
		poseStack.translate(0.0D, BOBBER_HALF_SIZE, 0.0D);
		buffer.addQuad(poseStack, BOBBER_HALF_SIZE, BOBBER_COLOR);
		poseStack.popPose();
		Vec3 hand = state.lineOriginOffset;
		if (hand.equals(Vec3.ZERO)) {
			return;
		}
		// The line runs from the top of the bobber to the hand in straight pieces, lowered by a
		// parabola that is zero at both ends, so its far end is exactly at the hand.
		double startY = BOBBER_HALF_SIZE * 2.0D;
		double sag = LINE_SAG_PER_BLOCK * hand.length();
		double prevX = 0.0D;
		double prevY = startY;
		double prevZ = 0.0D;
		for (int i = 1; i <= LINE_SEGMENTS; i++) {
			double t = (double) i / LINE_SEGMENTS;
			double x = hand.x * t;
			double y = startY + (hand.y - startY) * t - sag * 4.0D * t * (1.0D - t);
			double z = hand.z * t;
			buffer.addLine(poseStack, prevX, prevY, prevZ, x, y, z, LINE_COLOR);
			prevX = x;
			prevY = y;
			prevZ = z;
		}
	}
}
