/*
 * Draws a fixed-size device panel centered in the window and turns clicks on its five stacked
 * buttons into actions, all from one payload the screen keeps. Both the render pass and
 * mouseClicked call layout, so drawing and hit-testing use the same rectangles for the current
 * window size. Each frame draws the frame, then the screen face with its readouts, then the
 * buttons, then the newest timeline line, each layer over the last. A click on the button whose
 * index equals TvaNetwork.ACTION_CLOSE closes the screen locally, and any other enabled button
 * sends its index to the server.
 */
package com.teltalin.client;

import com.teltalin.network.TvaNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The mobile device's screen: shows the variant, charge, reactor link, a row of
 * action buttons and the latest timeline entry, all from the payload the server sent.
 */
public class MobileScreen extends Screen {
    /**
     * This is the outer size in GUI pixels, and layout centers it: in a 400-wide window, phoneX is
     * (400 - 190) / 2 = 105.
     */
    private static final int PHONE_W = 190;
    private static final int PHONE_H = 164;
    private static final int PAD = 8;
    private static final int BUTTON_H = 14;
    private static final int BUTTON_GAP = 2;
    private static final int BUTTON_COUNT = 5;

    private static final int FRAME = 0xFF241A12;
    private static final int FRAME_LIGHT = 0xFF4A3826;
    private static final int SCREEN_BG = 0xFF2B1A0C;
    private static final int SCREEN_EDGE = 0xFFD8862F;
    private static final int TEXT = 0xFFFFCE93;
    private static final int TEXT_DIM = 0xFFB08452;
    private static final int AMBER = 0xFFFFB04A;
    private static final int BUTTON = 0xFF3A2412;
    private static final int BUTTON_HOVER = 0xFF54341A;
    private static final int BUTTON_OFF = 0xFF2A231C;

    /**
     * The readouts stay as they were when the screen opened, because nothing in this class
     * replaces this payload.
     */
    private final TvaNetwork.OpenMobilePayload data;

    private int phoneX;
    private int phoneY;
    private int screenX;
    private int screenY;
    private int screenW;
    private int screenH;
    private int contentX;
    private int contentY;
    private int contentW;
    private int buttonsY;

    public MobileScreen(TvaNetwork.OpenMobilePayload data) {
        super(Component.translatable("teltalin.mobile.title"));
        this.data = data;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen instead of pausing a
        // single-player world.
        return false;
    }

    private void layout() {
        phoneX = (this.width - PHONE_W) / 2;
        phoneY = (this.height - PHONE_H) / 2;

        // The screen face is inset 8 pixels on each side, so it measures 174 by 148, and the
        // content area inside it is 174 - 16 = 158 wide.
        screenX = phoneX + 8;
        screenY = phoneY + 8;
        screenW = PHONE_W - 16;
        screenH = PHONE_H - 16;

        contentX = screenX + PAD;
        contentY = screenY + 7;
        contentW = screenW - PAD * 2;

        // title + variant line + charge bar + gap, then the buttons
        buttonsY = contentY + 12 + 11 + 9 + 12;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // layout runs on every frame, so a window resize shows up on the next frame.
        layout();

        drawShell(g);
        drawScreen(g);
        drawButtons(g, mouseX, mouseY);
        drawTimelinePreview(g);
    }

    private void drawShell(GuiGraphicsExtractor g) {
        g.fill(phoneX, phoneY, phoneX + PHONE_W, phoneY + PHONE_H, FRAME);
        g.fill(phoneX, phoneY, phoneX + PHONE_W, phoneY + 1, FRAME_LIGHT);
        g.fill(phoneX, phoneY, phoneX + 1, phoneY + PHONE_H, FRAME_LIGHT);
        g.fill(phoneX + PHONE_W - 1, phoneY, phoneX + PHONE_W, phoneY + PHONE_H, 0xFF101015);
        g.fill(phoneX, phoneY + PHONE_H - 1, phoneX + PHONE_W, phoneY + PHONE_H, 0xFF101015);
    }

    private void drawScreen(GuiGraphicsExtractor g) {
        g.fill(screenX, screenY, screenX + screenW, screenY + screenH, SCREEN_BG);
        g.outline(screenX, screenY, screenW, screenH, SCREEN_EDGE);

        // CRT scanlines
        for (int y = screenY + 2; y < screenY + screenH - 1; y += 3) {
            // Each third pixel row gets one translucent dark line, starting two rows in and
            // stopping before the bottom edge.
            g.fill(screenX + 1, y, screenX + screenW - 1, y + 1, 0x14000000);
        }

        int y = contentY;
        g.text(font, title.copy().withStyle(ChatFormatting.AQUA), contentX, y, TEXT, false);
        y += 12;

        // Variant and charge readout
        g.text(font, Component.translatable("teltalin.mobile.variant", data.variantId()), contentX, y, AMBER, false);
        var charge = Component.translatable("teltalin.mobile.charge", data.charge(), data.maxCharge());
        g.text(font, charge, contentX + 70, y, TEXT_DIM, false);
        y += 11;

        // Charge bar
        int barH = 3;
        g.fill(contentX, y, contentX + contentW, y + barH, 0xFF241207);
        // A zero or negative maximum draws an empty bar instead of dividing by zero. Otherwise the
        // width is the charge's fraction of contentW, so 7 of 14 on a 158-wide bar fills 79.
        int filled = data.maxCharge() <= 0 ? 0 : (int) Math.round((double) data.charge() / data.maxCharge() * contentW);
        g.fill(contentX, y, contentX + filled, y + barH, data.charge() > 0 ? TEXT : 0xFF7A3B2B);
        y += 9;

        // Reactor link state
        var reactor = Component.translatable(data.reactorLinked() ? "teltalin.mobile.reactor_on"
                : "teltalin.mobile.reactor_off");
        g.text(font, reactor, contentX, y, data.reactorLinked() ? TEXT : 0xFF8A5A3A, false);
    }

    private void drawButtons(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        for (int i = 0; i < BUTTON_COUNT; i++) {
            int bx = contentX;
            int by = buttonsY + i * (BUTTON_H + BUTTON_GAP);
            // This is the same half-open rectangle test as in mouseClicked, so the highlighted
            // button is the one a click would hit.
            boolean hover = mouseX >= bx && mouseX < bx + contentW
                    && mouseY >= by && mouseY < by + BUTTON_H;
            boolean enabled = isEnabled(i);

            int fill = !enabled ? BUTTON_OFF : (hover ? BUTTON_HOVER : BUTTON);
            g.fill(bx, by, bx + contentW, by + BUTTON_H, fill);
            g.outline(bx, by, contentW, BUTTON_H, enabled ? SCREEN_EDGE : 0xFF3A322A);

            var label = buttonLabel(i);
            int textColor = enabled ? (hover ? 0xFFFFFFFF : TEXT) : 0xFF6E6058;
            g.text(font, label, bx + 5, by + 3, textColor, false);
        }
    }

    private void drawTimelinePreview(GuiGraphicsExtractor g) {
        List<String> timeline = data.timeline();
        if (timeline.isEmpty()) {
            return;
        }
        // The preview starts 2 pixels below the last button. With these sizes that is phoneY +
        // 141, against a bottom of phoneY + 154, which leaves room for the 12-pixel minimum.
        int previewTop = buttonsY + BUTTON_COUNT * (BUTTON_H + BUTTON_GAP) + 2;
        int previewBottom = screenY + screenH - 2;
        if (previewTop + 12 > previewBottom) {
            return;
        }

        g.outline(contentX - 3, previewTop, contentW + 6, previewBottom - previewTop, 0xFF7A4A1E);
        // Only the newest entry is shown, cut to its first 32 characters.
        String line = timeline.get(timeline.size() - 1);
        if (line.length() > 32) {
            line = line.substring(0, 32);
        }
        g.text(font, Component.literal(line).withStyle(ChatFormatting.DARK_AQUA),
                contentX - 1, previewTop + 3, TEXT_DIM, false);
    }

    private boolean isEnabled(int index) {
        // Only the first button can be disabled, and only while the freeze cooldown is above zero.
        return index != 0 || data.freezeCooldown() <= 0;
    }

    private Component buttonLabel(int index) {
        return switch (index) {
            // While cooling down, the label shows the remaining seconds as a whole number, rounded
            // half up, so 30 ticks show as 2.
            case 0 -> data.freezeCooldown() > 0
                    ? Component.translatable("teltalin.mobile.frozen_wait",
                    String.format("%.0f", data.freezeCooldown() / 20.0))
                    : Component.translatable("teltalin.mobile.freeze");
            case 1 -> Component.translatable("teltalin.mobile.scan");
            case 2 -> Component.translatable("teltalin.mobile.timeline");
            case 3 -> Component.translatable("teltalin.mobile.anchor");
            default -> Component.translatable("teltalin.mobile.close");
        };
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // This is recomputed here because a click can arrive before any frame has run layout, or
        // after a resize.
        layout();
        double mouseX = event.x();
        double mouseY = event.y();

        for (int i = 0; i < BUTTON_COUNT; i++) {
            int bx = contentX;
            int by = buttonsY + i * (BUTTON_H + BUTTON_GAP);
            boolean inside = mouseX >= bx && mouseX < bx + contentW
                    && mouseY >= by && mouseY < by + BUTTON_H;
            if (!inside) {
                continue;
            }
            if (!isEnabled(i)) {
                // A click on a disabled button is consumed without sending anything, so it does
                // not pass on to the base screen.
                return true;
            }
            // The buttons stand in the order of the ACTION_* ids.
            if (i == TvaNetwork.ACTION_CLOSE) {
                onClose();
            } else {
                TvaNetwork.sendToServer(new TvaNetwork.MobileActionPayload(i));
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }
}
