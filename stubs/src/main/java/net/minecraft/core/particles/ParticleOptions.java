// Stand-in of the host (Minecraft): a particle kind (nothing is drawn).
package net.minecraft.core.particles;

public record ParticleOptions(String name) {}
