/*
 * Gives a display string for an entity: a player's name, or otherwise the entity's name, or "?"
 * when that name is null.
 */
package com.teltalin.util;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Canonical readable name for an entity reference. */
public final class TvaEntityName {

    private TvaEntityName() {}

    public static String of(Entity e) {
        // Players are handled first, before the general name lookup.
        if (e instanceof Player p) return p.getName().getString();
        Component n = e.getName();
        return n == null ? "?" : n.getString();
    }
}
