// Stand-in of the host (Minecraft client): a typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {}
