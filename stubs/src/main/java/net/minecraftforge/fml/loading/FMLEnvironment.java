// Stand-in of the host (Forge): the stand-in is the client (single player, one JVM).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    public static final Dist dist = Dist.CLIENT;
}
