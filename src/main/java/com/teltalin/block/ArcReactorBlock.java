package com.teltalin.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Arc Reactor block: a plain block with no extra state. */
public class ArcReactorBlock extends Block {
    public ArcReactorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
