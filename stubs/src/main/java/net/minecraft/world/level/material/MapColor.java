// Stand-in of the host (Minecraft): map colours.
package net.minecraft.world.level.material;

/**
 * Just a name, not Minecraft's index and colour.
 */
public record MapColor(String name) {
    public static final MapColor COLOR_ORANGE = new MapColor("orange");
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor("light_blue");
    public static final MapColor METAL = new MapColor("metal");
    public static final MapColor STONE = new MapColor("stone");
    public static final MapColor DEEPSLATE = new MapColor("deepslate");
}
