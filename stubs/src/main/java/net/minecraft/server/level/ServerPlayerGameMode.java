// Stand-in of the host (Minecraft with Forge): a player's input, in the order the game handles it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** Right-click in the air: RightClickItem, then Item.use unless a listener cancelled it. */
    public InteractionResult useItem(InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (PlayerInteractEvent.RightClickItem.BUS.fire(event)) return event.getCancellationResult();
        return player.getItemInHand(hand).getItem().use(player.level(), player, hand);
    }

    /**
     * Right-click a block: RightClickBlock, then the held item's useOn. A placement sets the block,
     * fires EntityPlaceEvent with a snapshot of what it replaced, then notifies the neighbours.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos());
        if (PlayerInteractEvent.RightClickBlock.BUS.fire(event)) return event.getCancellationResult();
        ServerLevel level = player.level();
        level.capturedBlockSnapshots = new ArrayList<>();
        InteractionResult result;
        List<BlockSnapshot> placed;
        try {
            result = player.getItemInHand(hand).getItem().useOn(new UseOnContext(player, hand, hit));
        } finally {
            placed = level.capturedBlockSnapshots;
            level.capturedBlockSnapshots = null;
        }
        for (BlockSnapshot snapshot : placed) {
            if (ForgeEventFactory.onBlockPlace(player, snapshot, hit.getDirection())) {
                level.setBlock(snapshot.getPos(), snapshot.getReplacedBlock(), Block.UPDATE_CLIENTS);
            } else {
                level.updateNeighbors(snapshot.getPos());
            }
        }
        return result;
    }

    /** Right-click an entity: EntityInteractSpecific. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific event = new PlayerInteractEvent.EntityInteractSpecific(player, hand, target);
        return PlayerInteractEvent.EntityInteractSpecific.BUS.fire(event) ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /**
     * Breaks a block: BreakEvent; a DENY result keeps it, else it becomes air with neighbour updates
     * and, unless the player is in creative, drops what its loot table gives for the held item.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player, Result.DEFAULT);
        BlockEvent.BreakEvent.BUS.fire(event);
        if (event.getResult().isDenied()) return false;
        boolean removed = level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (removed && !player.getAbilities().instabuild) {
            for (ItemStack drop : level.getServer().getLootTables().drops(state, player.getMainHandItem())) {
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
            }
        }
        return removed;
    }
}
