// Stand-in of the host (Minecraft): a ray that hit (or missed) a block face.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos pos;
    private final boolean miss;

    /**
     * The inside flag is dropped, while Minecraft keeps it and reports it through isInside.
     */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) { this(location, direction, pos, inside, false); }

    private BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside, boolean miss) {
        super(location);
        this.direction = direction;
        this.pos = pos;
        this.miss = miss;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) {
        return new BlockHitResult(location, direction, pos, false, true);
    }

    public Direction getDirection() { return direction; }

    public BlockPos getBlockPos() { return pos; }

    @Override
    public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
