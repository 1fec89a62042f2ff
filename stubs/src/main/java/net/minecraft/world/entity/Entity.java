// Stand-in for the game's net.minecraft.world.entity.Entity: position, motion with block collision, identity, name.
package net.minecraft.world.entity;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
	private static int nextId = 1;
	// Fixed seed: the same world set-up gives the same UUIDs, so runs are repeatable.
	private static final Random UUID_SOURCE = new Random(0x76696C6C61676572L);
	private static final double EPS = 1.0E-7D;

	private final EntityType<?> type;
	private final Level level;
	private final int id = nextId++;
	protected UUID uuid = new UUID(UUID_SOURCE.nextLong(), UUID_SOURCE.nextLong());
	protected final RandomSource random = RandomSource.create(uuid.getLeastSignificantBits() ^ uuid.getMostSignificantBits());
	private double x;
	private double y;
	private double z;
	private Vec3 deltaMovement = Vec3.ZERO;
	private boolean onGround;
	public boolean horizontalCollision;
	public boolean verticalCollision;
	private float yRot;
	private float xRot;
	// Set by villagerbrain; nothing here reads them.
	public float yRotO;
	public float xRotO;
	public int tickCount;
	private boolean removed;
	private @Nullable Component customName;

	protected Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
	}

	public Level level() {
		return level;
	}

	public EntityType<?> getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public RandomSource getRandom() {
		return random;
	}

	// One game tick: move by deltaMovement (with block collision), then gravity and drag.
	public void tick() {
		tickCount++;
		// Unlike this stub, the game's Entity.tick never moves the entity; motion is applied by
		// its subclasses.
		move(MoverType.SELF, deltaMovement);
		Vec3 v = deltaMovement;
		double horizontalDrag = onGround ? 0.6D : 0.98D;
		setDeltaMovement(new Vec3(v.x * horizontalDrag, (v.y - getDefaultGravity()) * 0.98D, v.z * horizontalDrag));
		if (y < level.getMinY() - 64) {
			discard();
		}
	}

	protected double getDefaultGravity() {
		return 0.0D;
	}

	// Moves by the given amount, stopped by blocks one axis at a time (Y first), and sets
	// onGround / horizontalCollision / verticalCollision. A blocked axis loses its motion.
	public void move(MoverType moverType, Vec3 movement) {
		AABB box = getBoundingBox();
		double[] min = {box.minX, box.minY, box.minZ};
		double[] max = {box.maxX, box.maxY, box.maxZ};
		double[] wanted = {movement.x, movement.y, movement.z};
		double[] done = new double[3];
		int[] order = Math.abs(movement.x) >= Math.abs(movement.z) ? new int[] {1, 0, 2} : new int[] {1, 2, 0};
		for (int axis : order) {
			// Every blocking block counts as a full cube here; the game collides with each block's
			// actual shape and steps up.
			double d = collideAxis(min, max, axis, wanted[axis]);
			min[axis] += d;
			max[axis] += d;
			done[axis] = d;
		}
		boolean blockedX = Math.abs(done[0] - wanted[0]) > EPS;
		boolean blockedY = Math.abs(done[1] - wanted[1]) > EPS;
		boolean blockedZ = Math.abs(done[2] - wanted[2]) > EPS;
		horizontalCollision = blockedX || blockedZ;
		verticalCollision = blockedY;
		onGround = blockedY && wanted[1] < 0.0D;
		setPos(x + done[0], y + done[1], z + done[2]);
		Vec3 v = deltaMovement;
		deltaMovement = new Vec3(blockedX ? 0.0D : v.x, blockedY ? 0.0D : v.y, blockedZ ? 0.0D : v.z);
	}

	private double collideAxis(double[] min, double[] max, int axis, double d) {
		if (d == 0.0D) {
			return 0.0D;
		}
		int[] lo = new int[3];
		int[] hi = new int[3];
		for (int a = 0; a < 3; a++) {
			double from = min[a] + (a == axis ? Math.min(d, 0.0D) : 0.0D);
			double to = max[a] + (a == axis ? Math.max(d, 0.0D) : 0.0D);
			lo[a] = (int) Math.floor(from);
			hi[a] = (int) Math.ceil(to) - 1;
		}
		for (int bx = lo[0]; bx <= hi[0]; bx++) {
			for (int by = lo[1]; by <= hi[1]; by++) {
				for (int bz = lo[2]; bz <= hi[2]; bz++) {
					if (!collidesWith(level, new BlockPos(bx, by, bz))) {
						continue;
					}
					double cellMin = axis == 0 ? bx : axis == 1 ? by : bz;
					double cellMax = cellMin + 1.0D;
					// Cells already overlapped on this axis are ignored, so an entity inside a block can leave it.
					if (d > 0.0D && cellMin >= max[axis] - EPS) {
						d = Math.max(0.0D, Math.min(d, cellMin - max[axis]));
					} else if (d < 0.0D && cellMax <= min[axis] + EPS) {
						d = Math.min(0.0D, Math.max(d, cellMax - min[axis]));
					}
				}
			}
		}
		return d;
	}

	// Blocks that stop movement (not air, water, plants or open fence gates).
	static boolean collidesWith(Level level, BlockPos pos) {
		return level.getBlockState(pos).blocksMotion();
	}

	// Fences, and closed gates, are too high to jump over.
	static boolean isFenceLike(BlockState state) {
		return state.is(BlockTags.FENCES) || state.getBlock() instanceof FenceGateBlock;
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public double getEyeY() {
		return y + getBbHeight() * 0.85D;
	}

	public Vec3 position() {
		return new Vec3(x, y, z);
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(x, y, z);
	}

	public AABB getBoundingBox() {
		double hw = type.getWidth() / 2.0D;
		return new AABB(x - hw, y, z - hw, x + hw, y + type.getHeight(), z + hw);
	}

	public float getBbHeight() {
		return type.getHeight();
	}

	public Vec3 getDeltaMovement() {
		return deltaMovement;
	}

	public void setDeltaMovement(Vec3 deltaMovement) {
		this.deltaMovement = deltaMovement;
	}

	public boolean onGround() {
		return onGround;
	}

	public void setOnGround(boolean onGround) {
		this.onGround = onGround;
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	// Unit vector the entity looks along; yaw 0 faces +Z, positive pitch looks down.
	public Vec3 getForward() {
		double pitch = Math.toRadians(xRot);
		double yaw = Math.toRadians(-yRot);
		double horizontal = Math.cos(pitch);
		return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
	}

	public double distanceToSqr(double px, double py, double pz) {
		double dx = x - px;
		double dy = y - py;
		double dz = z - pz;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceToSqr(Vec3 pos) {
		return distanceToSqr(pos.x, pos.y, pos.z);
	}

	public double distanceToSqr(Entity other) {
		return distanceToSqr(other.x, other.y, other.z);
	}

	public boolean isRemoved() {
		return removed;
	}

	public void discard() {
		removed = true;
	}

	public boolean isAlive() {
		return !removed;
	}

	public @Nullable Component getCustomName() {
		return customName;
	}

	public void setCustomName(@Nullable Component name) {
		this.customName = name;
	}

	// Nothing here shows names, so whether it would is not kept.
	public void setCustomNameVisible(boolean visible) {
	}

	public Component getName() {
		// Without a custom name, the game gives the entity type's name, not the Java class name.
		return customName != null ? customName : Component.literal(getClass().getSimpleName());
	}

	public String getScoreboardName() {
		return uuid.toString();
	}

	// Drops a stack as an item entity at this entity's feet (as the game does for loot).
	public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
		if (stack.isEmpty()) {
			return null;
		}
		// The game also sets the drop's default pickup delay here; this stub does not.
		ItemEntity item = new ItemEntity(level, x, y, z, stack);
		level.addFreshEntity(item);
		return item;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getName().getString() + " #" + id + " at "
				+ String.format(Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z) + (removed ? ", removed" : "") + "]";
	}
}
