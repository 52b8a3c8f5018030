package com.teltalin.util;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Short feedback for a player. */
public final class TvaFeedback {

    private TvaFeedback() {}

    /** Shows the message on the player's action bar. */
    public static void actionBar(ServerPlayer player, Component message) {
        player.sendSystemMessage(message, true);
    }
}
