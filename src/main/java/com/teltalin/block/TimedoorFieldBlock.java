/*
 * Defines a walk-through block whose one integer state, FRAME, holds an animation frame from 0 to
 * 7. The constructor registers frame 0 as the default, and the static advance method returns the
 * state for the next frame, so a caller that places the result in the world steps the animation.
 */
package com.teltalin.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The non-solid fill inside a TimeDoor. Its {@link #FRAME} cycles through
 * eight animation frames.
 */
public class TimedoorFieldBlock extends Block {
    /**
     * The bounds are inclusive, giving eight values; advance wraps with modulus 8, which must stay
     * equal to this upper bound plus one or it would produce an out-of-range value.
     */
    public static final IntegerProperty FRAME = IntegerProperty.create("frame", 0, 7);

    public TimedoorFieldBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FRAME, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FRAME);
    }

    /** Walk-through: an empty shape. */
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType pathComputationType) {
        // Returns false for every computation type, so pathfinding treats the field as impassable
        // even though its shape is empty.
        return false;
    }

    /** Advance the animation frame, wrapping back to 0 after 7. */
    public static BlockState advance(BlockState state) {
        // Example: frame 7 gives (7 + 1) % 8 = 0, and frame 3 gives 4.
        return state.setValue(FRAME, (state.getValue(FRAME) + 1) % 8);
    }
}
