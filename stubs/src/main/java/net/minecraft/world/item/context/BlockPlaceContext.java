// Stand-in of the host (Minecraft): where a block item places: the clicked block if it can be
// replaced, else the block against the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos pos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getPlayer(), context.getHand(), new net.minecraft.world.phys.BlockHitResult(
                net.minecraft.world.phys.Vec3.atCenterOf(context.getClickedPos()), context.getClickedFace(), context.getClickedPos(), false));
        BlockPos clicked = context.getClickedPos();
        this.pos = context.getLevel().getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(context.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() { return pos; }
}
