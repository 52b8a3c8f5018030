// Stand-in of the host (Minecraft): a player's game-mode abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
