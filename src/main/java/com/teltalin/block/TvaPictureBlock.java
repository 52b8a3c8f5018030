/*
 * Defines a full-cube block with an ART state whose range, 0 to 5, is set by ART_COUNT, and whose
 * default is design 0. The class only declares and defaults ART; it holds no logic that picks or
 * changes a design.
 */
package com.teltalin.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A TVA picture block; its {@link #ART} state picks one of six designs. */
public class TvaPictureBlock extends Block {
    /**
     * Changing this count resizes ART, because its upper bound is derived from it.
     */
    private static final int ART_COUNT = 6;

    /** Which design this tile shows. */
    public static final IntegerProperty ART = IntegerProperty.create("art", 0, ART_COUNT - 1);

    public TvaPictureBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(ART, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ART);
    }

    /** Full-block shape. */
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Returned for every state and position, so all designs share the same solid outline.
        return Shapes.block();
    }
}
