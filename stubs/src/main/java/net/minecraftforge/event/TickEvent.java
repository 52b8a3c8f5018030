// Stand-in of the host (Forge): the end of a server, player or client tick.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.bus.EventBus;

/**
 * Only Post events, fired at the end of a tick, exist here; Forge also fires Pre events at the
 * start of each tick.
 */
public final class TickEvent {
    private TickEvent() {}

    public static final class ServerTickEvent {
        public record Post(MinecraftServer server) {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    public static final class PlayerTickEvent {
        public record Post(Player player) {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    public static final class ClientTickEvent {
        public record Post() {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }
}
