// Stand-in of the host (Minecraft client): a key press (GLFW key code: 256 Escape, 259 Backspace).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
