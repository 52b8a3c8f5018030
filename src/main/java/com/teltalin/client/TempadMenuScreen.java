/*
 * Shows the TemPad's marks from a payload the server sent, and lets the player pick one, set an
 * arrival day and hour, rename, delete, make marks and travel. The screen keeps its own copies of
 * the selection, day, hour, time toggle and list scroll. Each action reaches the server through
 * the same send path, which packs all of that state into one payload. The layout is recomputed on
 * every frame and before each click or scroll, so drawing and hit tests always agree. Rename mode
 * swaps the list for an edit box, and manual mode adds four edit boxes whose values go into every
 * payload while it is on.
 */
package com.teltalin.client;

import com.teltalin.network.TvaNetwork;
import com.teltalin.system.TemPadMenu;
import com.teltalin.system.TvaMarks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

/**
 * The client half of the TemPad's menu screen.
 *
 * <p>It draws the pad as a phone-like frame holding a scrollable list of marks, a readout
 * of the selected mark's co-ordinates and dimension, an arrival day/time picker, optional
 * manual co-ordinate entry, and the action buttons. Every action is sent to the server as
 * a {@link TvaNetwork.TemPadMenuActionPayload}.</p>
 */
public class TempadMenuScreen extends Screen {

    /**
     * Outer frame size in GUI pixels; layout centres it on the window. PAD insets the screen from
     * the frame and the content from the screen, so screenW = 212 - 16 = 196 and contentW = 196 -
     * 16 = 180.
     */
    private static final int PHONE_W = 212;
    private static final int PHONE_H = 228;
    private static final int PAD = 8;

    /**
     * Packed colours for the frame, the screen face and text, passed straight to fill, outline and
     * text.
     */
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
    private static final int ROW = 0xFF341F0E;
    private static final int ROW_SEL = 0xFF5A3312;
    /**
     * Row pitch of the mark list. Each row fills ROW_H - 1 pixels, leaving a one-pixel gap, so
     * four rows take 52 pixels.
     */
    private static final int ROW_H = 13;
    /** Visible rows in the list; the scrollbar shows how much of the atlas that is. */
    private static final int MAX_ROWS = 4;
    /** Height of every button. */
    private static final int BUTTON_H = 14;
    /** Width of each +/- step button. */
    private static final int STEP_W = 12;

    /**
     * The minus button lowers day only while it is above END_OF_TIME, so the lowest reachable
     * value is -1. A day below FIRST_DAY shows the TVA hint and enables the travel button even
     * with no mark selected.
     */
    private static final int FIRST_DAY = 0;
    private static final int END_OF_TIME = -1;

    /**
     * Mark snapshot from the server, held as parallel lists and arrays (labels, xs, ys, zs,
     * markedDays, markedHours, dimensions) that share one index per mark. The screen only reads
     * it.
     */
    private final TvaNetwork.OpenTemPadMenuPayload data;

    /**
     * Index into the data lists, or -1 for none. It is set by the constructor and by row clicks,
     * and reset to -1 after a delete.
     */
    private int selected;
    /**
     * Arrival picker values seeded from the payload; stepTime keeps hour in 0..23 once it is
     * stepped.
     */
    private long day;
    private int hour;

    /**
     * Arrival toggle, off at open. The day and time step buttons react only while it is on, and
     * its value goes into every payload.
     */
    private boolean useTime;

    /**
     * Index of the mark in the first visible row; clampScroll keeps it in 0..max(0, total -
     * MAX_ROWS).
     */
    private int scroll;

    /**
     * While true, the list area shows the rename prompt and clicks and keys go to nameBox. nameBox
     * exists only during this mode.
     */
    private boolean renaming;
    private EditBox nameBox;

    /**
     * Derived by layout() from the window size. Each frame, click and scroll recomputes them, so
     * hit tests match what was drawn even after a resize.
     */
    private int phoneX;
    private int phoneY;
    private int screenX;
    private int screenY;
    private int screenW;
    private int screenH;
    private int contentX;
    private int contentY;
    private int contentW;
    private int listY;
    private int infoY;
    private int infoH;
    private int arrivalY;
    private int dayRowY;
    private int timeRowY;
    private int buttonsY;

    /**
     * Manual co-ordinate boxes, created the first time manual mode is turned on. They are set back
     * to null after ADD MANUAL MARK or on close. send reads them only while manual is true.
     */
    private EditBox mxBox;
    private EditBox myBox;
    private EditBox mzBox;
    private EditBox mdimBox;
    private boolean manual;

    /**
     * Copies day and hour from the payload and selects the first mark when there is one; an empty
     * atlas starts with no selection.
     */
    public TempadMenuScreen(TvaNetwork.OpenTemPadMenuPayload data) {
        super(Component.translatable("teltalin.tempad.title"));
        this.data = data;
        this.day = data.day();
        this.hour = data.hour();
        this.useTime = false;
        this.selected = data.labels().isEmpty() ? -1 : 0;
    }

    /**
     * Screen calls this on open and on resize, so layout runs before the first frame.
     */
    @Override
    protected void init() {
        super.init();
        layout();
    }

    /**
     * Detaches the manual boxes and nulls them, so the null checks in send and the input handlers
     * skip them from then on.
     */
    @Override
    public void onClose() {
        if (mxBox != null) {
            removeWidget(mxBox);
            removeWidget(myBox);
            removeWidget(mzBox);
            removeWidget(mdimBox);
            mdimBox = null;
            mzBox = null;
            myBox = null;
            mxBox = null;
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the pad is open.
        return false;
    }

    /**
     * Worked positions relative to contentY: listY +14; infoY = listY + 52 + 3 → +69; arrivalY
     * +101; dayRowY +117; timeRowY +133; buttonsY = timeRowY + 14 + 4 → +151. Because contentY =
     * screenY + 7, the travel row at buttonsY + 36 ends at screenY + 208, inside the 212-pixel
     * screen.
     */
    private void layout() {
        this.phoneX = (this.width - PHONE_W) / 2;
        this.phoneY = (this.height - PHONE_H) / 2;
        this.screenX = this.phoneX + PAD;
        this.screenY = this.phoneY + PAD;
        this.screenW = PHONE_W - PAD * 2;
        this.screenH = PHONE_H - PAD * 2;
        this.contentX = this.screenX + PAD;
        this.contentY = this.screenY + 7;
        this.contentW = this.screenW - PAD * 2;

        this.listY = this.contentY + 14;

        this.infoH = 26;
        this.infoY = this.listY + ROW_H * MAX_ROWS + 3;
        this.arrivalY = this.infoY + this.infoH + 6;
        this.dayRowY = this.arrivalY + 16;
        this.timeRowY = this.dayRowY + 16;
        this.buttonsY = this.timeRowY + BUTTON_H + 4;

        // beginRename creates the box at 0,0, so this placement under the info box's top line is
        // what puts it on screen.
        if (this.nameBox != null) {
            this.nameBox.setX(this.contentX);
            this.nameBox.setY(infoY + 12);
            this.nameBox.setWidth(this.contentW - 4);
        }
    }

    private void clampScroll() {
        // Only mouseScrolled calls this. Example with 6 marks: max = 2, so a scroll of -1 becomes
        // 0 and a scroll of 3 becomes 2.
        int total = data.labels().size();
        int max = Math.max(0, total - MAX_ROWS);
        scroll = Math.max(0, Math.min(max, scroll)); // the selection may scroll out of view
    }

    private void beginRename() {
        // Does nothing without a valid selection, so the box is always prefilled from an existing
        // label.
        if (selected < 0 || selected >= data.labels().size()) {
            return;
        }
        renaming = true;
        nameBox = new EditBox(this.font, 0, 0, contentW - 4, 12, Component.translatable("teltalin.tempad.rename"));
        // The label length limit comes from TvaMarks, and the box starts with the current name.
        nameBox.setMaxLength(TvaMarks.MAX_LABEL);
        nameBox.setValue(data.labels().get(selected));
        nameBox.setResponder(s -> { });
        nameBox.setFocused(true);
        // The box cannot lose focus, so every typed key reaches it until endRename drops it.
        nameBox.setCanLoseFocus(false);
    }

    private void endRename(boolean save) {
        // Sends the rename only on save. The server learns which mark to rename from the selected
        // index that send puts in the payload; cancelling sends nothing.
        if (save && nameBox != null && selected >= 0) {
            send(TvaNetwork.MENU_RENAME_MARK, nameBox.getValue());
        }
        renaming = false;
        nameBox = null;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Super runs first, then layout, so the custom frame is drawn on top of what super draws,
        // using this frame's sizes.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        layout();

        // Manual boxes sit on one row 26 pixels above buttonsY: X, Y and Z are each 28 wide at a
        // 32-pixel pitch, and the dimension box takes the remaining contentW - 100 pixels (80 at
        // the default width).
        if (mxBox != null) {
            mxBox.setX(contentX);
            mxBox.setY(buttonsY - 26);
            mxBox.setWidth(28);
            myBox.setX(contentX + 32);
            myBox.setY(buttonsY - 26);
            myBox.setWidth(28);
            mzBox.setX(contentX + 64);
            mzBox.setY(buttonsY - 26);
            mzBox.setWidth(28);
            mdimBox.setX(contentX + 96);
            mdimBox.setY(buttonsY - 26);
            mdimBox.setWidth(contentW - 100);
        }

        g.fill(phoneX, phoneY, phoneX + PHONE_W, phoneY + PHONE_H, FRAME);
        g.fill(phoneX, phoneY, phoneX + PHONE_W, phoneY + 1, FRAME_LIGHT);
        g.fill(phoneX, phoneY, phoneX + 1, phoneY + PHONE_H, FRAME_LIGHT);
        g.fill(phoneX + PHONE_W - 1, phoneY, phoneX + PHONE_W, phoneY + PHONE_H, 0xFF101015);
        g.fill(phoneX, phoneY + PHONE_H - 1, phoneX + PHONE_W, phoneY + PHONE_H, 0xFF101015);

        g.fill(screenX, screenY, screenX + screenW, screenY + screenH, SCREEN_BG);
        g.outline(screenX, screenY, screenW, screenH, SCREEN_EDGE);
        // Darkened one-pixel lines every third row across the screen face, inset one pixel from
        // the outline.
        for (int y = screenY + 2; y < screenY + screenH - 1; y += 3) {
            g.fill(screenX + 1, y, screenX + screenW - 1, y + 1, 0x14000000);
        }

        int y = contentY;
        g.text(this.font, this.title.copy().withStyle(ChatFormatting.GOLD),
                contentX, y, TEXT, false);
        g.text(this.font, Component.literal("TEMPORAL ATLAS"),
                contentX + contentW - this.font.width("TEMPORAL ATLAS"), y, TEXT_DIM, false);
        // Rename mode replaces the list, info, arrival and manual sections; the button rows below
        // are still drawn.
        if (renaming) {
            drawRename(g, mouseX, mouseY, partialTick);
        } else {
            drawMarkList(g, mouseX, mouseY);
            drawSelected(g);
            drawTime(g, mouseX, mouseY);
            if (manual) {
                // Column captions sit 10 pixels above the manual boxes, at the same x offsets used
                // for the boxes.
                g.text(this.font, Component.literal("X"), contentX, buttonsY - 36, TEXT_DIM, false);
                g.text(this.font, Component.literal("Y"), contentX + 32, buttonsY - 36, TEXT_DIM, false);
                g.text(this.font, Component.literal("Z"), contentX + 64, buttonsY - 36, TEXT_DIM, false);
                g.text(this.font, Component.literal("DIM"), contentX + 96, buttonsY - 36, TEXT_DIM, false);
                if (mxBox != null)
                    mxBox.extractWidgetRenderState(g, mouseX, mouseY, partialTick);
                if (myBox != null)
                    myBox.extractWidgetRenderState(g, mouseX, mouseY, partialTick);
                if (mzBox != null)
                    mzBox.extractWidgetRenderState(g, mouseX, mouseY, partialTick);
                if (mdimBox != null)
                    mdimBox.extractWidgetRenderState(g, mouseX, mouseY, partialTick);
            }
        }
        // Drawn in both modes, though clicks in rename mode reach only OK, Cancel and the Rename
        // slot, which also cancels.
        drawButtons(g, mouseX, mouseY);
    }

    /**
     * Draws the rows from scroll onward. Names get contentW - 70 pixels, 110 at the default width.
     * A name wider than 104 pixels is cut to 98 pixels and "..." is appended, so the ellipsis
     * still fits. formatMark's text is right-aligned 4 pixels from the edge.
     */
    private void drawMarkList(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        List<String> labels = data.labels();
        int shown = Math.min(MAX_ROWS, labels.size());
        for (int i = 0; i < shown; i++) {
            int index = scroll + i;
            // Guards against a scroll that leaves fewer than shown marks after it.
            if (index >= labels.size()) {
                break;
            }
            int ry = listY + i * ROW_H;
            boolean isSel = index == selected;
            boolean hover = mouseX >= contentX && mouseX < contentX + contentW
                    && mouseY >= ry && mouseY < ry + ROW_H;
            g.fill(contentX, ry, contentX + contentW, ry + ROW_H - 1, isSel ? ROW_SEL : ROW);
            // The hover outline is skipped on the selected row, which already has its own fill.
            if (hover && !isSel) {
                g.outline(contentX, ry, contentW, ROW_H - 1, 0xFF7A4A1E);
            }
            int room = contentW - 70;
            String name = labels.get(index);
            String fitted = this.font.plainSubstrByWidth(name, room - 6);
            if (!fitted.equals(name)) {
                fitted = this.font.plainSubstrByWidth(name, room - 12) + "...";
            }
            g.text(this.font, fitted, contentX + 4, ry + 3, isSel ? AMBER : TEXT, false);
            String coords = formatMark(index);
            g.text(this.font, Component.literal(coords),
                    contentX + contentW - this.font.width(coords) - 4, ry + 3, TEXT_DIM, false);
        }
        if (labels.isEmpty()) {
            g.text(this.font, Component.translatable("teltalin.tempad.no_marks"),
                    contentX + 4, listY + 3, TEXT_DIM, false);
        }
        drawScrollbar(g, mouseX, mouseY, labels.size());
    }

    /** A slit showing how much of the atlas the four rows represent. */
    private void drawScrollbar(GuiGraphicsExtractor g, int mouseX, int mouseY, int total) {
        if (total <= MAX_ROWS) {
            return;
        }
        int trackX = contentX + contentW - 2;
        int trackH = ROW_H * MAX_ROWS;
        g.fill(trackX, listY, trackX + 2, listY + trackH, 0xFF1A1006);
        int thumbH = Math.max(6, trackH * MAX_ROWS / total);
        int travel = trackH - thumbH;
        int thumbY = listY + (total <= MAX_ROWS ? 0 : travel * scroll / (total - MAX_ROWS));
        g.fill(trackX, thumbY, trackX + 2, thumbY + thumbH, AMBER);
    }

    /**
     * floorMod wraps any stored hour into 0..23 before the 12-hour conversion, so 0 gives "12 AM",
     * 13 gives "1 PM" and -1 gives "11 PM". The result looks like "d5 1 PM".
     */
    private String formatMark(int index) {
        int hour = Math.floorMod(data.markedHours()[index], 24);
        int display = hour % 12;
        if (display == 0) {
            display = 12;
        }
        return String.format("d%d %d %s", data.markedDays()[index], display, hour < 12 ? "AM" : "PM");
    }

    private void drawSelected(GuiGraphicsExtractor g) {
        g.fill(contentX - 3, infoY, contentX - 3 + contentW + 6, infoY + infoH, 0xFF241207);
        g.outline(contentX - 3, infoY, contentW + 6, infoH, 0xFF7A4A1E);
        // Shows the coordinates on the top line and the short dimension on the bottom line only
        // for an in-range selection; otherwise it shows the hint.
        if (selected >= 0 && selected < data.labels().size()) {
            g.text(this.font, Component.literal("x=" + data.xs()[selected]
                    + "  y=" + data.ys()[selected]
                    + "  z=" + data.zs()[selected]), contentX, infoY + 5, TEXT, false);
            g.text(this.font, Component.literal(shortDimension(selected)),
                    contentX, infoY + infoH - 11, TEXT_DIM, false);
        } else {
            g.text(this.font, Component.translatable("teltalin.tempad.select_hint"),
                    contentX, infoY + 5, TEXT_DIM, false);
        }
    }

    /**
     * Drops everything up to the first colon and turns underscores into spaces, so
     * "minecraft:the_nether" becomes "the nether". A string without a colon is returned unchanged.
     */
    private String shortDimension(int index) {
        String dim = data.dimensions().get(index);
        int colon = dim.indexOf(':');
        return colon >= 0 ? dim.substring(colon + 1).replace('_', ' ') : dim;
    }

    /**
     * The x offsets of the toggle and the step buttons (22, 74, 30 and 120 from contentX) must
     * match the hit tests in mouseClicked; moving one without the other breaks the button.
     */
    private void drawTime(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(this.font, Component.translatable("teltalin.tempad.arrival"), contentX, arrivalY, TEXT, false);
        int toggleW = 62;
        int toggleX = contentX + contentW - toggleW;
        drawButton(g, toggleX, arrivalY - 3, toggleW, BUTTON_H,
                Component.translatable(useTime ? "teltalin.tempad.time_on" : "teltalin.tempad.time_off"),
                hovered(mouseX, mouseY, toggleX, arrivalY - 3, toggleW, BUTTON_H), true);

        g.text(this.font, Component.literal("DAY"), contentX, dayRowY + 3, TEXT_DIM, false);
        // The minus button looks disabled at END_OF_TIME, matching the guard on the click side.
        boolean dayDown = day > END_OF_TIME;
        drawStep(g, mouseX, mouseY, dayRowY, 22, -1, useTime && dayDown);
        g.text(this.font, Component.literal(String.valueOf(day)), contentX + 38, dayRowY + 3,
                useTime ? AMBER : TEXT, false);
        drawStep(g, mouseX, mouseY, dayRowY, 74, 1, useTime);
        // Any day below FIRST_DAY shows the hint to the right of the plus button.
        if (day < FIRST_DAY) {
            g.text(this.font, Component.translatable("teltalin.tempad.tva_hint"),
                    contentX + 92, dayRowY + 3, AMBER, false);
        }

        g.text(this.font, Component.literal("TIME"), contentX, timeRowY + 3, TEXT_DIM, false);
        drawStep(g, mouseX, mouseY, timeRowY, 30, -1, useTime);
        g.text(this.font, Component.literal(clockText()), contentX + 46, timeRowY + 3,
                useTime ? AMBER : TEXT, false);
        drawStep(g, mouseX, mouseY, timeRowY, 120, 1, useTime);
    }

    private void drawStep(GuiGraphicsExtractor g, int mouseX, int mouseY, int rowY, int offset,
                          int sign, boolean enabled) {
        int x = contentX + offset;
        drawButton(g, x, rowY, STEP_W, BUTTON_H,
                Component.literal(sign < 0 ? "-" : "+"),
                hovered(mouseX, mouseY, x, rowY, STEP_W, BUTTON_H), enabled);
    }

    /**
     * Example: hour 0 gives "12:00 AM", 12 gives "12:00 PM" and 15 gives "3:00 PM"; floorMod keeps
     * a negative hour from the payload in range.
     */
    private String clockText() {
        int h = Math.floorMod(hour, 24);
        String suffix = h < 12 ? "AM" : "PM";
        int display = h % 12;
        if (display == 0) {
            display = 12;
        }
        return display + ":00 " + suffix;
    }

    /**
     * Lays out four rows: manual toggle (plus ADD MANUAL MARK when manual is on) at buttonsY - 16,
     * then Make Mark and Rename, Delete and Close, and full-width Travel. The enabled flags set
     * only colours; mouseClicked applies its own checks.
     */
    private void drawButtons(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int half = (contentW - 4) / 2;
        boolean haveMark = selected >= 0 && selected < data.labels().size();

        // The manual toggle sits above "MAKE MARK"
        int topY = buttonsY - 16;
        drawButton(g, contentX, topY, half, BUTTON_H,
                Component.literal(manual ? "MANUAL: ON" : "MANUAL: OFF"),
                hovered(mouseX, mouseY, contentX, topY, half, BUTTON_H), true);

        // ADD MANUAL MARK shares the top row with the manual toggle
        if (manual) {
            drawButton(g, contentX + half + 4, topY, half, BUTTON_H,
                    Component.literal("ADD MANUAL MARK"),
                    hovered(mouseX, mouseY, contentX + half + 4, topY, half, BUTTON_H), true);
        }

        // buttonsY is the second row (Make Mark / Rename)
        drawButton(g, contentX, buttonsY, half, BUTTON_H,
                Component.translatable("teltalin.tempad.make_mark"),
                hovered(mouseX, mouseY, contentX, buttonsY, half, BUTTON_H), !manual);
        drawButton(g, contentX + half + 4, buttonsY, half, BUTTON_H,
                Component.translatable("teltalin.tempad.rename"),
                hovered(mouseX, mouseY, contentX + half + 4, buttonsY, half, BUTTON_H), haveMark);
        int y2 = buttonsY + BUTTON_H + 4;
        drawButton(g, contentX, y2, half, BUTTON_H,
                Component.translatable("teltalin.tempad.delete"),
                hovered(mouseX, mouseY, contentX, y2, half, BUTTON_H), haveMark);
        drawButton(g, contentX + half + 4, y2, half, BUTTON_H,
                Component.translatable("teltalin.tempad.close"),
                hovered(mouseX, mouseY, contentX + half + 4, y2, half, BUTTON_H), true);
        int y3 = y2 + BUTTON_H + 4;
        // Travel looks active with a selected mark, with a day before FIRST_DAY, or while the
        // player is already in the TVA dimension.
        boolean canTravel = haveMark || day < FIRST_DAY || atEndOfTime();
        drawButton(g, contentX, y3, contentW, BUTTON_H,
                Component.translatable("teltalin.tempad.travel"),
                hovered(mouseX, mouseY, contentX, y3, contentW, BUTTON_H), canTravel);
    }

    /**
     * While the box is empty, the old name is drawn dimmed at the box position as a hint. OK and
     * Cancel sit 4 pixels below the info box.
     */
    private void drawRename(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.text(this.font, Component.translatable("teltalin.tempad.rename_prompt"), contentX, listY + 3, TEXT, false);
        if (nameBox != null) {
            if (nameBox.getValue().isEmpty()) {
                String was = selected >= 0 && selected < data.labels().size() ? data.labels().get(selected) : "";
                g.text(this.font, this.font.plainSubstrByWidth(was, contentW - 8),
                        contentX + 4, infoY + 13, 0xFF6A5335, false);
            }
            nameBox.extractWidgetRenderState(g, mouseX, mouseY, partialTick);
        }
        int half = (contentW - 4) / 2;
        int okY = infoY + infoH + 4;
        drawButton(g, contentX, okY, half, BUTTON_H,
                Component.translatable("teltalin.tempad.confirm"),
                hovered(mouseX, mouseY, contentX, okY, half, BUTTON_H), true);
        drawButton(g, contentX + half + 4, okY, half, BUTTON_H,
                Component.translatable("gui.cancel"),
                hovered(mouseX, mouseY, contentX + half + 4, okY, half, BUTTON_H), true);
    }

    private boolean atEndOfTime() {
        // False when no client level is loaded.
        ClientLevel level = Minecraft.getInstance().level;
        return level != null && TemPadMenu.TVA.equals(level.dimension());
    }

    private boolean hovered(int mouseX, int mouseY, int x, int y, int w, int h) {
        // Half-open rectangle test, so adjacent buttons never both match one pixel; used for both
        // hover colouring and clicks.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private void drawButton(GuiGraphicsExtractor g, int x, int y, int w, int h, Component label, boolean hover, boolean enabled) {
        // Three looks: disabled, enabled, and enabled with hover; the label always starts 4 pixels
        // in and 3 down.
        g.fill(x, y, x + w, y + h, enabled ? (hover ? BUTTON_HOVER : BUTTON) : BUTTON_OFF);
        g.outline(x, y, w, h, enabled ? SCREEN_EDGE : 0xFF2A3A40);
        int color = enabled ? (hover ? 0xFFFFFFFF : TEXT) : 0xFF5A6A70;
        g.text(this.font, label, x + 4, y + 3, color, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Recomputes layout so the hit tests use the current window size. The checks run in order
        // (manual boxes, rename mode, rows, toggle, steps, buttons), and the first match consumes
        // the click.
        layout();
        int mx = (int) event.x();
        int my = (int) event.y();
        // The manual boxes get first chance so a click inside one focuses it and does not fall
        // through to a button underneath.
        if (manual && !renaming) {
            if (mxBox != null && mxBox.mouseClicked(event, doubleClick))
                return true;
            if (myBox != null && myBox.mouseClicked(event, doubleClick))
                return true;
            if (mzBox != null && mzBox.mouseClicked(event, doubleClick))
                return true;
            if (mdimBox != null && mdimBox.mouseClicked(event, doubleClick))
                return true;
        }
        // OK saves. Cancel, or the main Rename button's spot, cancels. Any other click goes to the
        // name box and is consumed, so no screen button fires during a rename.
        if (renaming) {
            int half = (contentW - 4) / 2;
            int okY = infoY + infoH + 4;
            if (hovered(mx, my, contentX, okY, half, BUTTON_H)) {
                endRename(true);
                return true;
            }
            if (hovered(mx, my, contentX + half + 4, okY, half, BUTTON_H)
                    || hovered(mx, my, contentX + half + 4, buttonsY, half, BUTTON_H)) {
                endRename(false);
                return true;
            }
            if (nameBox != null) {
                nameBox.onClick(event, doubleClick);
            }
            return true;
        }
        // Selects scroll + i. Only the first min(4, size) row slots exist, so clicking empty list
        // space below the marks selects nothing.
        int shown = Math.min(MAX_ROWS, data.labels().size());
        for (int i = 0; i < shown; i++) {
            int ry = listY + i * ROW_H;
            if (hovered(mx, my, contentX, ry, contentW, ROW_H)) {
                selected = scroll + i;
                return true;
            }
        }
        if (hovered(mx, my, contentX + contentW - 62, arrivalY - 3, 62, BUTTON_H)) {
            useTime = !useTime;
            return true;
        }
        // Step buttons do nothing while the arrival toggle is off. The day guard stops at
        // END_OF_TIME: from 0, one click reaches -1 and further clicks are ignored.
        if (useTime) {
            if (day > END_OF_TIME && hovered(mx, my, contentX + 22, dayRowY, STEP_W, BUTTON_H)) {
                day--;
                return true;
            }
            if (hovered(mx, my, contentX + 74, dayRowY, STEP_W, BUTTON_H)) {
                day++;
                return true;
            }
            if (hovered(mx, my, contentX + 30, timeRowY, STEP_W, BUTTON_H)) {
                stepTime(-1);
                return true;
            }
            if (hovered(mx, my, contentX + 120, timeRowY, STEP_W, BUTTON_H)) {
                stepTime(1);
                return true;
            }
        }
        int half = (contentW - 4) / 2;
        int y2 = buttonsY + BUTTON_H + 4;
        int y3 = y2 + BUTTON_H + 4;
        int topY = buttonsY - 16;

        // Turning manual on creates the boxes once and then reuses them, keeping earlier entries.
        // Empty boxes get defaults, and each box is removed before being re-added so it is
        // registered only once. Turning it off detaches the boxes but keeps their text, and send
        // ignores them while manual is false.
        if (hovered(mx, my, contentX, topY, half, BUTTON_H)) {
            manual = !manual;
            if (manual) {
                // Initialize if needed
                if (mxBox == null) {
                    mxBox = new EditBox(this.font, contentX, buttonsY - 26, 28, 12, Component.literal("X"));
                    myBox = new EditBox(this.font, contentX + 32, buttonsY - 26, 28, 12, Component.literal("Y"));
                    mzBox = new EditBox(this.font, contentX + 64, buttonsY - 26, 28, 12, Component.literal("Z"));
                    mdimBox = new EditBox(this.font, contentX + 96, buttonsY - 26, contentW - 100, 12,
                            Component.literal("dimension"));
                }
                mxBox.setMaxLength(12);
                myBox.setMaxLength(12);
                mzBox.setMaxLength(12);
                mdimBox.setMaxLength(128);
                // Empty fields default to the origin in the overworld
                if (mxBox.getValue().isEmpty())
                    mxBox.setValue("0");
                if (myBox.getValue().isEmpty())
                    myBox.setValue("0");
                if (mzBox.getValue().isEmpty())
                    mzBox.setValue("0");
                if (mdimBox.getValue().isEmpty())
                    mdimBox.setValue("minecraft:overworld");
                try { removeWidget(mxBox); removeWidget(myBox); removeWidget(mzBox); removeWidget(mdimBox); } catch (Exception ignored) {}
                addRenderableWidget(mxBox);
                addRenderableWidget(myBox);
                addRenderableWidget(mzBox);
                addRenderableWidget(mdimBox);
                mxBox.setFocused(true);
            } else {
                if (mxBox != null) {
                    removeWidget(mxBox);
                    removeWidget(myBox);
                    removeWidget(mzBox);
                    removeWidget(mdimBox);
                }
            }
            return true;
        }

        // The order matters: send reads the boxes while manual is still true, and only afterwards
        // are they detached, nulled and manual mode ended.
        if (manual && hovered(mx, my, contentX + half + 4, topY, half, BUTTON_H)) {
            // 10: add a mark at the manually entered co-ordinates
            send(10);
            if (mxBox != null) {
                removeWidget(mxBox);
                removeWidget(myBox);
                removeWidget(mzBox);
                removeWidget(mdimBox);
                mxBox = myBox = mzBox = mdimBox = null;
            }
            manual = false;
            return true;
        }
        // In manual mode the click is consumed without sending, matching the disabled look.
        if (hovered(mx, my, contentX, buttonsY, half, BUTTON_H)) {
            if (!manual)
                send(TvaNetwork.MENU_MAKE_MARK);
            return true;
        }
        if (selected >= 0 && hovered(mx, my, contentX + half + 4, buttonsY, half, BUTTON_H)) {
            beginRename();
            return true;
        }
        // Clears the local selection and scroll; the data snapshot itself is left as it was.
        if (selected >= 0 && hovered(mx, my, contentX, y2, half, BUTTON_H)) {
            send(TvaNetwork.MENU_DELETE_MARK);
            selected = -1;
            scroll = 0;
            return true;
        }
        if (hovered(mx, my, contentX + half + 4, y2, half, BUTTON_H)) {
            onClose();
            return true;
        }
        // Sends before closing, because onClose nulls the manual boxes that send would read.
        if (hovered(mx, my, contentX, y3, contentW, BUTTON_H)) {
            send(TvaNetwork.MENU_TRAVEL);
            onClose();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        layout();
        int total = data.labels().size();
        if (total > MAX_ROWS && mouseX >= contentX && mouseX < contentX + contentW
                && mouseY >= listY && mouseY < listY + ROW_H * MAX_ROWS) {
            scroll -= (int) Math.signum(scrollY);
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Manual boxes get keys first, and the first box that handles one consumes it.
        if (manual && !renaming) {
            if (mxBox != null && mxBox.keyPressed(event))
                return true;
            if (myBox != null && myBox.keyPressed(event))
                return true;
            if (mzBox != null && mzBox.keyPressed(event))
                return true;
            if (mdimBox != null && mdimBox.keyPressed(event))
                return true;
        }
        // Rename mode consumes every key, so Escape cancels the rename instead of reaching
        // Screen's own handling and closing the pad.
        if (renaming) {
            // 256: Escape cancels the rename
            if (event.key() == 256) {
                endRename(false);
                return true;
            }
            if (nameBox != null && nameBox.keyPressed(event)) {
                return true;
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters go to the first manual box that accepts them; in rename mode the name
        // box's own result is returned.
        if (manual && !renaming) {
            if (mxBox != null && mxBox.charTyped(event))
                return true;
            if (myBox != null && myBox.charTyped(event))
                return true;
            if (mzBox != null && mzBox.charTyped(event))
                return true;
            if (mdimBox != null && mdimBox.charTyped(event))
                return true;
        }
        if (renaming && nameBox != null) {
            return nameBox.charTyped(event);
        }
        return super.charTyped(event);
    }

    /**
     * Actions that carry no text send an empty name.
     */
    private void send(int action) {
        send(action, "");
    }

    /**
     * Manual fields stay 0, 0, 0 and "" unless manual is on and all four boxes exist. Parsing
     * stops at the first bad number, and the dimension is read last, so "12" and "abc" give mx =
     * 12, my = 0, mz = 0 and dimension "".
     */
    private void send(int action, String name) {
        int mx = 0, my = 0, mz = 0;
        String mdim = "";
        if (manual && mxBox != null && myBox != null && mzBox != null && mdimBox != null) {
            try {
                mx = Integer.parseInt(mxBox.getValue().trim());
                my = Integer.parseInt(myBox.getValue().trim());
                mz = Integer.parseInt(mzBox.getValue().trim());
                mdim = mdimBox.getValue().trim();
            } catch (Exception ignored) {
                // not a number: the blank dimension makes no mark, it only refreshes
            }
        }
        // Every action carries the same full state: selection, day, hour, toggle, name and manual
        // values.
        TvaNetwork.sendToServer(new TvaNetwork.TemPadMenuActionPayload(
                action, selected, day, hour, useTime, name, mx, my, mz, mdim));
    }

    private void stepTime(int hours) {
        // Wraps around the clock: 23 + 1 gives 0 and 0 - 1 gives 23.
        hour = Math.floorMod(hour + hours, 24);
    }
}
