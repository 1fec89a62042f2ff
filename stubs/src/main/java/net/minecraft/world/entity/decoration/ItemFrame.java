// Stand-in for the game's net.minecraft.world.entity.decoration.ItemFrame: hangs on a block face and holds one item.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public class ItemFrame extends Entity {
	private static final double DEPTH = 1.0D / 16.0D;
	private BlockPos pos = new BlockPos(0, 0, 0);
	// The side the frame faces; the block it hangs on lies the opposite way.
	private Direction direction = Direction.SOUTH;
	private ItemStack item = ItemStack.EMPTY;

	public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
		super(type, level);
	}

	public ItemFrame(Level level, BlockPos pos, Direction direction) {
		this(EntityTypes.ITEM_FRAME, level);
		this.pos = pos;
		this.direction = direction;
		// Sits flat against the wall side of its cell; its block position stays pos.
		int[] step = step(direction);
		setPos(pos.getX() + 0.5D - step[0] * (0.5D - DEPTH / 2.0D), pos.getY() + 0.5D, pos.getZ() + 0.5D - step[2] * (0.5D - DEPTH / 2.0D));
	}

	private static int[] step(Direction direction) {
		BlockPos origin = new BlockPos(0, 0, 0);
		BlockPos next = origin.relative(direction);
		return new int[] {next.getX(), next.getY(), next.getZ()};
	}

	public Direction getDirection() {
		return direction;
	}

	public ItemStack getItem() {
		return item;
	}

	public void setItem(ItemStack stack) {
		this.item = stack;
	}

	// Needs the block behind to be sturdy toward the frame, its own cell free, and no other frame on that spot.
	public boolean survives() {
		Level level = level();
		BlockPos behind = pos.relative(direction.getOpposite());
		if (!level.getBlockState(behind).isFaceSturdy(level, behind, direction)) {
			return false;
		}
		BlockState own = level.getBlockState(pos);
		if (!own.isAir() && !own.canBeReplaced()) {
			return false;
		}
		return level.getEntities(EntityTypeTest.forClass(ItemFrame.class), getBoundingBox(),
				f -> f != this && f.isAlive() && f.pos.equals(pos) && f.direction == direction).isEmpty();
	}

	@Override
	public AABB getBoundingBox() {
		int[] s = step(direction);
		double[] min = new double[3];
		double[] max = new double[3];
		int[] cell = {pos.getX(), pos.getY(), pos.getZ()};
		for (int a = 0; a < 3; a++) {
			if (s[a] == 0) {
				min[a] = cell[a] + 0.125D;
				max[a] = cell[a] + 0.875D;
			} else if (s[a] > 0) {
				min[a] = cell[a];
				max[a] = cell[a] + DEPTH;
			} else {
				min[a] = cell[a] + 1.0D - DEPTH;
				max[a] = cell[a] + 1.0D;
			}
		}
		return new AABB(min[0], min[1], min[2], max[0], max[1], max[2]);
	}

	// Hangs still: no gravity, no motion.
	@Override
	public void tick() {
		tickCount++;
	}

	@Override
	public String toString() {
		return super.toString() + "{facing " + direction + ", " + item + "}";
	}
}
