// Stand-in of the host (Minecraft): a block type; every state gets a stable numeric id.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Block entities come from newBlockEntity on Block itself here; in the game they come from blocks
 * implementing EntityBlock.
 */
public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private static final List<BlockState> BY_ID = new ArrayList<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;
    public Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(this);
        this.defaultState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { this.defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    /** A new block entity for this block at a position, or null for a block without one. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    public MutableComponent getName() {
        // A block without an id gets the literal name block here; the game refuses to build a
        // block lacking an id.
        return properties.id == null ? Component.literal("block")
                : Component.translatable("block." + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath());
    }

    public Item asItem() { return item; }

    public static int getId(BlockState state) { return state == null ? 0 : state.id(); }

    /**
     * An id out of range gives the first state ever made; the game gives air.
     */
    public static BlockState stateById(int id) { return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : BY_ID.get(0); }

    /** Called once per state as it is made: ids follow creation order. */
    public static synchronized int assignId(BlockState state) {
        BY_ID.add(state);
        return BY_ID.size() - 1;
    }

    public boolean isAirBlock() { return properties.air; }

    public net.minecraft.world.phys.shapes.VoxelShape collisionShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return getCollisionShape(s, l, p, c);
    }

    public boolean solidRender(BlockState state) {
        return !properties.air && properties.canOcclude && !getShape(state, null, BlockPos.ZERO, CollisionContext.empty()).isEmpty();
    }

    public int lightEmission(BlockState state) { return properties.lightEmission.applyAsInt(state); }

    @Override
    public String toString() { return "Block{" + (properties.id == null ? "?" : properties.id.identifier()) + "}"; }
}
