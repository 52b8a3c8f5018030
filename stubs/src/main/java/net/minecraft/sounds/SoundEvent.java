// Stand-in of the host (Minecraft): a sound, by name only (no audio).
package net.minecraft.sounds;

public record SoundEvent(String name) {}
