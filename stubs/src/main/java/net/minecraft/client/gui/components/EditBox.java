// Stand-in of the host (Minecraft client): a text box. It keeps its text, takes typed characters while
// focused up to its maximum, backspace deletes, a click inside focuses it.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox implements GuiEventListener {
    private final Font font;
    private int x, y, width, height;
    private String value = "";
    private int maxLength = 32;
    private boolean focused;
    private boolean canLoseFocus = true;
    private Consumer<String> responder = s -> {};

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public void setWidth(int width) { this.width = width; }

    public void setMaxLength(int max) {
        this.maxLength = max;
        if (value.length() > max) setValue(value.substring(0, max));
    }

    public void setValue(String text) {
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        responder.accept(value);
    }

    public String getValue() { return value; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setFocused(boolean focused) { this.focused = focused; }

    public void setCanLoseFocus(boolean can) { this.canLoseFocus = can; }

    public boolean keyPressed(KeyEvent event) {
        if (!focused) return false;
        // Backspace, GLFW key 259, only drops the last character here; Minecraft's box deletes at
        // its cursor or selection.
        if (event.key() == 259 && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        if (!focused) return false;
        // Every code point is taken here and appended at the end; Minecraft's box drops characters
        // not allowed in chat and inserts at the cursor.
        if (value.length() < maxLength) setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        boolean inside = event.x() >= x && event.x() < x + width && event.y() >= y && event.y() < y + height;
        if (inside) {
            onClick(event, doubleClick);
            return true;
        }
        if (canLoseFocus) focused = false;
        return false;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) { focused = true; }

    public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.text(font, value, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
