// Stand-in of the host (Minecraft): height map kinds.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    public enum Types { MOTION_BLOCKING, WORLD_SURFACE }
}
