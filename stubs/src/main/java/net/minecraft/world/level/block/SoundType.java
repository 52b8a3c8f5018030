// Stand-in of the host (Minecraft): block sound sets.
package net.minecraft.world.level.block;

/**
 * Just a name, where Minecraft's SoundType holds volume, pitch and sounds.
 */
public record SoundType(String name) {
    public static final SoundType COPPER = new SoundType("copper");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
}
