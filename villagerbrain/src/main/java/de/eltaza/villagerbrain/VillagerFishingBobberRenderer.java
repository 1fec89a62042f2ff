package de.eltaza.villagerbrain;

import de.eltaza.villagerbrain.entity.VillagerFishingBobberEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the villager bobber and its fishing line up to the villager's rod hand.
 */
public final class VillagerFishingBobberRenderer extends EntityRenderer<VillagerFishingBobberEntity, VillagerFishingBobberRenderState> {
	/** Half the side of the bobber sprite; the bobber's box is 0.25 wide. */
	private static final double BOBBER_HALF_SIZE = 0.125D;
	/** The game's own fishing hook sprite; the bobber needs no art of its own. */
	private static final RenderType BOBBER_RENDER_TYPE = RenderTypes.entityCutout(Identifier.withDefaultNamespace("textures/entity/fishing_hook.png"));
	/** White: the sprite keeps its own colours. */
	private static final int BOBBER_COLOR = 0xFFFFFFFF;
	/**
	 * Opaque black; the top byte is alpha, so 0xFF makes the line fully visible.
	 */
	private static final int LINE_COLOR = 0xFF000000;
	/**
	 * The line is drawn as 16 straight pieces of two vertices each, so 32 vertices per line.
	 */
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
		// Without its villager the bobber is drawn without a line; ZERO is what submit checks.
		state.lineOriginOffset = owner == null
			? Vec3.ZERO
			: VillagerFishingBobberEntity.rodHandPosition(owner).subtract(bobber.position());
	}

	@Override
	public void submit(VillagerFishingBobberRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		// The pose sits at the bobber's feet; the sprite is centred on its box. The geometry is written later, so
		// it reads copies of what it needs, not the state.
		int light = state.lightCoords;
		float half = (float) BOBBER_HALF_SIZE;
		poseStack.pushPose();
		poseStack.translate(0.0D, BOBBER_HALF_SIZE, 0.0D);
		collector.submitCustomGeometry(poseStack, BOBBER_RENDER_TYPE, (pose, consumer) -> {
			// Corners go bottom-left, bottom-right, top-right, top-left in the XY plane at z 0. v
			// runs opposite to y because texture v grows downwards.
			spriteVertex(consumer, pose, light, -half, -half, 0.0F, 1.0F);
			spriteVertex(consumer, pose, light, half, -half, 1.0F, 1.0F);
			spriteVertex(consumer, pose, light, half, half, 1.0F, 0.0F);
			spriteVertex(consumer, pose, light, -half, half, 0.0F, 0.0F);
		});
		poseStack.popPose();
		Vec3 hand = state.lineOriginOffset;
		// A hand exactly at the bobber's position also gives ZERO, so that case draws no line
		// either.
		if (!hand.equals(Vec3.ZERO)) {
			collector.submitCustomGeometry(poseStack, RenderTypes.lines(), (pose, consumer) -> line(consumer, pose, hand));
		}
		super.submit(state, poseStack, collector, camera);
	}

	private static void spriteVertex(VertexConsumer consumer, PoseStack.Pose pose, int light, float x, float y, float u, float v) {
		consumer.addVertex(pose, x, y, 0.0F).setColor(BOBBER_COLOR).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(light).setNormal(pose, 0.0F, 0.0F, 1.0F);
	}

	private static void line(VertexConsumer consumer, PoseStack.Pose pose, Vec3 hand) {
		// The line runs from the top of the bobber to the hand in straight pieces, lowered by a
		// parabola that is zero at both ends, so its far end is exactly at the hand.
		double startY = BOBBER_HALF_SIZE * 2.0D;
		// 4t(1-t) peaks at 1 when t is 0.5, so the middle drops by the whole sag. Example: a hand
		// 5 blocks away sags 0.2 blocks.
		double sag = LINE_SAG_PER_BLOCK * hand.length();
		Vec3 prev = new Vec3(0.0D, startY, 0.0D);
		for (int i = 1; i <= LINE_SEGMENTS; i++) {
			double t = (double) i / LINE_SEGMENTS;
			Vec3 next = new Vec3(hand.x * t, startY + (hand.y - startY) * t - sag * 4.0D * t * (1.0D - t), hand.z * t);
			// Each piece carries its own direction as its normal, which the lines render type uses
			// to orient the line.
			Vec3 normal = next.subtract(prev).normalize();
			lineVertex(consumer, pose, prev, normal);
			lineVertex(consumer, pose, next, normal);
			prev = next;
		}
	}

	private static void lineVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 point, Vec3 normal) {
		consumer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z).setColor(LINE_COLOR)
			.setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
	}
}
