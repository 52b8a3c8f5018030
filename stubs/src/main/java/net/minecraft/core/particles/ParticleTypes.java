// Stand-in of the host (Minecraft): the particles the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final ParticleOptions ELECTRIC_SPARK = new ParticleOptions("electric_spark");
    public static final ParticleOptions PORTAL = new ParticleOptions("portal");
    public static final ParticleOptions SOUL = new ParticleOptions("soul");
}
