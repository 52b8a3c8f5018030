/*
 * Turns each game event into a chat line through one private helper. Every public method names a
 * fixed key under message. and passes its values, and msg builds the styled prefix and appends the
 * translatable body to it. The class holds no state and cannot be instantiated, so every call is
 * static and independent of the others. Tick counts become seconds and booleans become words here,
 * before they reach the translation.
 */
package com.teltalin;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Builds the mod's chat messages: every line starts with the aqua
 * {@code teltalin.text} prefix, followed by the translated body.
 */
public final class TvaMessages {
    /**
     * Private and empty so that the class is only used through its static methods.
     */
    private TvaMessages() {}

    /**
     * Set on the prefix component inside msg, so changing it changes the prefix of every message
     * built here.
     */
    private static final ChatFormatting ACCENT = ChatFormatting.AQUA;

    /** Prefix followed by the body translated from {@code teltalin.<key>}. */
    private static MutableComponent msg(String key, Object... args) {
        // The key always gets teltalin. put in front, so callers pass only the rest:
        // message.pinned becomes teltalin.message.pinned. The args fill the translation's
        // placeholders in the order given.
        return Component.translatable("teltalin.text").withStyle(ACCENT)
                .append(Component.translatable("teltalin." + key, args));
    }

    public static MutableComponent pinned(String coords) {
        return msg("message.pinned", coords);
    }

    public static MutableComponent noPin() {
        return msg("message.no_pin");
    }

    public static MutableComponent hopped(String coords) {
        return msg("message.hopped", coords);
    }

    public static MutableComponent travelDisabled() {
        return msg("message.travel_disabled");
    }

    public static MutableComponent doorOpened(int seconds) {
        // The seconds are turned into text before they reach the translation, unlike charged,
        // which passes its int as is.
        return msg("message.door_opened", String.valueOf(seconds));
    }

    public static MutableComponent doorExpired() {
        return msg("message.door_expired");
    }

    public static MutableComponent doorClosed() {
        return msg("message.door_closed");
    }

    public static MutableComponent noRoomForDoor() {
        return msg("message.no_room_for_door");
    }

    public static MutableComponent markRenamed() {
        return msg("message.mark_renamed");
    }

    public static MutableComponent wrongDimension() {
        return msg("message.wrong_dimension");
    }

    public static MutableComponent outOfCharge() {
        return msg("message.out_of_charge");
    }

    public static MutableComponent cooldown(long ticks) {
        // Ticks are divided by 20, the game's tick rate, and shown with one decimal, so 30 ticks
        // become 1.5. String.format uses the default locale, so the decimal mark can be a comma.
        return msg("message.cooldown", String.format("%.1f", ticks / 20.0));
    }

    public static MutableComponent charged(int amount) {
        return msg("message.charged", amount);
    }

    public static MutableComponent alreadyCharged() {
        return msg("message.already_charged");
    }

    public static MutableComponent pruned(String entityName) {
        return msg("message.pruned", entityName);
    }

    public static MutableComponent pruningDisabled() {
        return msg("message.pruning_disabled");
    }

    public static MutableComponent scanned(String entityName, int variant) {
        // The scanned, tagged and already-scanned messages all pass the entity name first and the
        // variant second, so their translations must use that placeholder order.
        return msg("message.scanned", entityName, variant);
    }

    public static MutableComponent scannerTagged(String entityName, int variant) {
        return msg("message.tagged", entityName, variant);
    }

    public static MutableComponent alreadyScanned(String entityName, int variant) {
        return msg("message.already_scanned", entityName, variant);
    }

    public static MutableComponent markMade(String count) {
        // The count arrives already as text, so its format is up to the caller.
        return msg("message.mark_made", count);
    }

    public static MutableComponent noMarkSelected() {
        return msg("message.no_mark");
    }

    public static MutableComponent holdTemPad() {
        return msg("message.hold_tempad");
    }

    public static MutableComponent arrivedTva() {
        return msg("message.tva");
    }

    public static MutableComponent returnedFromTva() {
        return msg("message.tva_return");
    }

    public static MutableComponent tvaUnavailable() {
        return msg("message.tva_unavailable");
    }

    public static MutableComponent nauseous() {
        return msg("message.nauseous");
    }

    public static MutableComponent alreadyTravelling() {
        return msg("message.already_travelling");
    }

    public static MutableComponent noTarget() {
        return msg("message.no_target");
    }

    public static MutableComponent noMobile() {
        return msg("message.no_mobile");
    }

    public static MutableComponent frozen(int count, int seconds) {
        // Two placeholders: the count as an int, then the seconds as text.
        return msg("message.frozen", count, String.valueOf(seconds));
    }

    public static MutableComponent freezeCooling(long ticks) {
        // This uses the same tick-to-seconds conversion as cooldown, so 50 ticks show as 2.5.
        return msg("message.freeze_cooldown", String.format("%.1f", ticks / 20.0));
    }

    public static MutableComponent needsReactor() {
        return msg("message.needs_reactor");
    }

    public static MutableComponent anchorSet(String coords) {
        return msg("message.anchor_set", coords);
    }

    public static MutableComponent anchorCleared() {
        return msg("message.anchor_cleared");
    }

    public static MutableComponent doorToggled(boolean open) {
        // The state goes in as the literal English word open or closed, not as a translated
        // component.
        return msg("message.door", open ? "open" : "closed");
    }

    public static MutableComponent unanchored(int variant) {
        return msg("message.unanchored", variant);
    }

    public static MutableComponent timelineHeader() {
        return msg("message.timeline_header");
    }

    public static MutableComponent prunedRespawn() {
        return msg("message.pruned_respawn");
    }

    public static MutableComponent yourVariant(int variant) {
        return msg("message.your_variant", variant);
    }
}
