// Stand-in of the host (Minecraft): a block shape, either empty or the full cube.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    final boolean empty;

    VoxelShape(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }
}
