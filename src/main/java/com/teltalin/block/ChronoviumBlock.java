package com.teltalin.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Chronovium: a plain block with no extra behavior. */
public class ChronoviumBlock extends Block {
    public ChronoviumBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
