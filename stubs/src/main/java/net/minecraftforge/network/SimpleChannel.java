// Stand-in of the host (Forge): one JVM, single player. send() encodes the payload with its codec,
// decodes it and runs the handler of the other side at once.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class SimpleChannel {
    private final Identifier name;
    private final Map<Class<?>, Entry<?>> entries = new HashMap<>();

    private record Entry<T>(StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, CustomPayloadEvent.Context> handler, boolean clientbound) {}

    SimpleChannel(Identifier name) { this.name = name; }

    public Identifier getName() { return name; }

    public ProtocolBuilder play(Consumer<ProtocolBuilder> config) {
        ProtocolBuilder builder = new ProtocolBuilder();
        config.accept(builder);
        return builder;
    }

    public SimpleChannel build() { return this; }

    public boolean isRegistered(Class<?> payload) { return entries.containsKey(payload); }

    @SuppressWarnings("unchecked")
    public void send(Object payload, PacketDistributor.PacketTarget target) {
        Entry<Object> entry = (Entry<Object>) entries.get(payload.getClass());
        if (entry == null) throw new IllegalArgumentException("unregistered payload " + payload.getClass());
        if (entry.clientbound() == target.toServer()) throw new IllegalStateException(payload.getClass() + " sent the wrong way");
        ServerPlayer sender = null;
        if (target.toServer()) {
            sender = Minecraft.getInstance().serverPlayer();
        } else if (target.player().connection == null || target.player() != Minecraft.getInstance().serverPlayer()) {
            // A clientbound payload to any player but the local one is dropped without error.
            return; // no client behind this player
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        entry.codec().encode(buf, payload);
        // The handler runs at once on the sending thread with no network between, where Forge
        // delivers it later on the receiving side's network thread.
        entry.handler().accept(entry.codec().decode(buf), new CustomPayloadEvent.Context(sender));
    }

    public final class ProtocolBuilder {
        public ProtocolBuilder clientbound(Consumer<FlowBuilder> flow) {
            flow.accept(new FlowBuilder(true));
            return this;
        }

        public ProtocolBuilder serverbound(Consumer<FlowBuilder> flow) {
            flow.accept(new FlowBuilder(false));
            return this;
        }
    }

    public final class FlowBuilder {
        private final boolean clientbound;

        FlowBuilder(boolean clientbound) { this.clientbound = clientbound; }

        public <T> FlowBuilder add(Class<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, CustomPayloadEvent.Context> handler) {
            entries.put(type, new Entry<>(codec, handler, clientbound));
            return this;
        }
    }
}
