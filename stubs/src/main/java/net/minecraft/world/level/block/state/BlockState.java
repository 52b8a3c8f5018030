// Stand-in of the host (Minecraft): one interned state of a block.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Fluids and replaceability are simplified here.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;
    private final int id;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.block = block;
        this.values = values;
        this.definition = definition;
        this.id = Block.assignId(this);
    }

    public int id() { return id; }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException(block + " has no property " + p);
        return (T) values.get(p);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException(block + " has no property " + p);
        Map<Property<?>, Comparable<?>> wanted = new LinkedHashMap<>(values);
        wanted.put(p, value);
        BlockState s = definition.with(wanted);
        if (s == null) throw new IllegalArgumentException(value + " is not a value of " + p);
        return s;
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean requiresCorrectToolForDrops() { return block.properties.requiresCorrectToolForDrops; }

    public boolean isAir() { return block.isAirBlock(); }

    /**
     * Always empty here, so no block state holds a fluid.
     */
    public FluidState getFluidState() { return FluidState.EMPTY; }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.collisionShape(this, level, pos, context);
    }

    public boolean isSolidRender() { return block.solidRender(this); }

    public int getLightEmission() { return block.lightEmission(this); }

    /**
     * Only air is replaceable here; the game also lets states such as water or tall grass be
     * replaced, per block property.
     */
    public boolean canBeReplaced() { return isAir(); }

    @Override
    public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
