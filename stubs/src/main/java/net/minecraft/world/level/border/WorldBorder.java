// Stand-in of the host (Minecraft): a level's border.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double size = 5.9999968E7;

    public double getSize() { return size; }

    public void setSize(double size) { this.size = size; }
}
