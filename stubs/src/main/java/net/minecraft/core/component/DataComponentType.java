// Stand-in of the host (Minecraft): a kind of item data; those with a codec are saved with the stack.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public record DataComponentType<T>(String name, Codec<T> codec) {}
