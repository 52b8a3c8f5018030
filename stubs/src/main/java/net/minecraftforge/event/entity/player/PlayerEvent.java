// Stand-in of the host (Forge): player life-cycle events.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.bus.EventBus;

public abstract class PlayerEvent {
    private final Player player;

    protected PlayerEvent(Player player) { this.player = player; }

    public Player getEntity() { return player; }

    public static final class PlayerLoggedOutEvent extends PlayerEvent {
        public static final EventBus<PlayerLoggedOutEvent> BUS = EventBus.create(PlayerLoggedOutEvent.class);

        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    /**
     * Carries only the player; Forge's event also gives the dimensions left and entered.
     */
    public static final class PlayerChangedDimensionEvent extends PlayerEvent {
        public static final EventBus<PlayerChangedDimensionEvent> BUS = EventBus.create(PlayerChangedDimensionEvent.class);

        public PlayerChangedDimensionEvent(Player player) { super(player); }
    }

    /**
     * Forge's event also tells whether the respawn follows leaving the End.
     */
    public static final class PlayerRespawnEvent extends PlayerEvent {
        public static final EventBus<PlayerRespawnEvent> BUS = EventBus.create(PlayerRespawnEvent.class);

        public PlayerRespawnEvent(Player player) { super(player); }
    }

    /** The old player and the new one that replaces it (after death). */
    public static final class Clone extends PlayerEvent {
        public static final EventBus<Clone> BUS = EventBus.create(Clone.class);
        private final Player original;

        /**
         * Forge's Clone also tells whether the old player died.
         */
        public Clone(Player player, Player original) {
            super(player);
            this.original = original;
        }

        public Player getOriginal() { return original; }
    }
}
