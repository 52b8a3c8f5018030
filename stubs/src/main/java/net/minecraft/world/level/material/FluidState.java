// Stand-in of the host (Minecraft): the fluid in a block; the stand-in has no fluids.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {}

    public boolean isEmpty() { return true; }
}
