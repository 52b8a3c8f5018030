// Stand-in of the host (Minecraft): a cause of damage.
package net.minecraft.world.damagesource;

public record DamageSource(String getMsgId) {}
