/*
 * Sets up one lazily built Forge channel that carries four payloads: two clientbound ones that
 * open the Mobile and TemPad screens through TvaClient, and two serverbound ones that pass player
 * actions to MobileAbilities and TemPadMenu. Every handler defers its work with enqueueWork
 * instead of acting inside the receive callback. Both send methods call init() first, so the first
 * send builds and registers the channel. Each payload's codec writes its fields in a fixed order,
 * and its decoder must read them back in exactly that order.
 */
package com.teltalin.network;

import com.teltalin.client.TvaClient;
import com.teltalin.system.MobileAbilities;
import com.teltalin.system.TemPadMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

/**
 * Custom networking for TVA TECH: one {@link SimpleChannel} carrying the Mobile and TemPad menu
 * payloads in both directions.
 */
public final class TvaNetwork {

    /**
     * Stays null until init() first runs; after that it always holds the same built channel.
     */
    private static SimpleChannel channel;

    /** Mobile action ids carried by {@link MobileActionPayload}. */
    public static final int ACTION_FREEZE = 0;
    /**
     * These ids travel as plain VarInts, and nothing here checks their range, so any value reaches
     * MobileAbilities.handleAction unchanged.
     */
    public static final int ACTION_SCAN = 1;
    public static final int ACTION_TIMELINE = 2;
    public static final int ACTION_ANCHOR = 3;
    public static final int ACTION_CLOSE = 4;

    /** TemPad menu action ids carried by {@link TemPadMenuActionPayload}. */
    public static final int MENU_MAKE_MARK = 0;
    /**
     * These ids go in the action field of TemPadMenuActionPayload, and TemPadMenu.handle receives
     * the whole payload, so it decides how index, time, name and position are used for each id.
     */
    public static final int MENU_DELETE_MARK = 1;
    public static final int MENU_TRAVEL = 2;
    public static final int MENU_CLOSE = 3;
    public static final int MENU_RENAME_MARK = 4;

    /**
     * Only static members are exposed, so the class is never instantiated.
     */
    private TvaNetwork() {
    }

    // -----------------------------------------------------------------------
    // Channel
    // -----------------------------------------------------------------------

    /**
     * Builds the channel if it is not yet built (idempotent) and returns it.
     */
    public static synchronized SimpleChannel init() {
        // The synchronized modifier makes concurrent first calls build the channel only once;
        // later calls return the stored instance.
        if (channel == null) {
            channel = build();
        }
        return channel;
    }

    /** Returns {@code true} once {@link #init()} has built the channel. */
    public static boolean isInitialized() {
        // Unlike the send methods, this only reports the state and never triggers a build.
        return channel != null;
    }

    /**
     * Builds the channel and registers every payload with its codec and handler.
     */
    private static SimpleChannel build() {
        // This local variable shadows the static field, which is set only by init() from the value
        // build() returns.
        SimpleChannel channel = ChannelBuilder.named(Identifier.fromNamespaceAndPath("teltalin", "main"))
            .networkProtocolVersion(1)
            .simpleChannel();
        // Each flow.add ties a payload class to its codec and handler for one direction, and the
        // Type that each record returns identifies which payload arrived.
        channel.play(protocol -> protocol
                .clientbound(flow -> flow.add(OpenMobilePayload.class, OpenMobilePayload.CODEC,
                    (msg, ctx) -> ctx.enqueueWork(() -> TvaClient.openMobile(msg))))
                .clientbound(flow -> flow.add(OpenTemPadMenuPayload.class, OpenTemPadMenuPayload.CODEC,
                    (msg, ctx) -> ctx.enqueueWork(() -> TvaClient.openTempadMenu(msg))))
                .serverbound(flow -> flow.add(MobileActionPayload.class, MobileActionPayload.CODEC,
                    (msg, ctx) -> ctx.enqueueWork(() -> {
                        // A null sender means no player is attached to the packet, in which case
                        // the action is dropped without a reply.
                        ServerPlayer sender = ctx.getSender();
                        if (sender != null) {
                            MobileAbilities.handleAction(sender, msg.action());
                        }
                    })))
                .serverbound(flow -> flow.add(TemPadMenuActionPayload.class, TemPadMenuActionPayload.CODEC,
                    (msg, ctx) -> ctx.enqueueWork(() -> {
                        // The same null-sender guard applies here, so TemPadMenu.handle always
                        // receives a non-null player.
                        ServerPlayer sender = ctx.getSender();
                        if (sender != null) {
                            TemPadMenu.handle(sender, msg);
                        }
                    }))));
        // Registration is finished here, and the built channel becomes the instance stored by
        // init().
        return channel.build();
    }

    /**
     * Sends a clientbound payload to one player.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // PLAYER.with targets the connection of this one player only.
        init().send(payload, PacketDistributor.PLAYER.with(player));
    }

    /**
     * Sends a serverbound payload to the connected server (must be called on the client).
     */
    public static void sendToServer(CustomPacketPayload payload) {
        // SERVER.noArg targets the client's own connection to the server, so this only works on
        // the client side.
        init().send(payload, PacketDistributor.SERVER.noArg());
    }

    // -----------------------------------------------------------------------
    // Payloads
    // -----------------------------------------------------------------------

    /**
     * Mobile screen data: drives the client Mobile UI.
     */
    public record OpenMobilePayload(
        int variantId,
        int charge,
        int maxCharge,
        int freezeCooldown,
        boolean reactorLinked,
        List<String> timeline
    ) implements CustomPacketPayload {

        /**
         * This namespaced id must be the same on client and server for the payload to be matched.
         */
        public static final Type<OpenMobilePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("teltalin", "open_mobile"));

        // The timeline is a VAR_INT-length-prefixed list of UTF strings.
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenMobilePayload> CODEC = StreamCodec.of(
            (buf, value) -> {
                // Order matters: four VarInts, a boolean, then the counted list, which the decoder
                // reads back in the same sequence.
                buf.writeVarInt(value.variantId);
                buf.writeVarInt(value.charge);
                buf.writeVarInt(value.maxCharge);
                buf.writeVarInt(value.freezeCooldown);
                buf.writeBoolean(value.reactorLinked);
                // The size prefix tells the decoder how many strings follow, and each line is
                // limited to 256 characters on both sides.
                buf.writeVarInt(value.timeline.size());
                for (String line : value.timeline) {
                    buf.writeUtf(line, 256);
                }
            },
            buf -> {
                int variantId = buf.readVarInt();
                int charge = buf.readVarInt();
                int maxCharge = buf.readVarInt();
                int freezeCooldown = buf.readVarInt();
                boolean reactorLinked = buf.readBoolean();
                int size = buf.readVarInt();
                // The clamp only affects initial capacity, not how many entries are read; for
                // example, a count of 1000 starts at 64 and grows as needed, while a negative
                // count gives capacity 0 and the loop reads nothing.
                List<String> timeline = new ArrayList<>(Math.max(0, Math.min(size, 64)));
                for (int i = 0; i < size; i++) {
                    timeline.add(buf.readUtf(256));
                }
                return new OpenMobilePayload(variantId, charge, maxCharge, freezeCooldown, reactorLinked, timeline);
            }
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Serverbound: asks the server to perform a Mobile action.
     * {@code action} uses the {@code ACTION_*} ids of {@link TvaNetwork}.
     */
    public record MobileActionPayload(int action) implements CustomPacketPayload {

        public static final Type<MobileActionPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("teltalin", "mobile_action"));

        /**
         * The whole payload is one VarInt, so small ids such as 0 to 4 take a single byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MobileActionPayload> CODEC = StreamCodec.of(
            (buf, value) -> buf.writeVarInt(value.action()),
            buf -> new MobileActionPayload(buf.readVarInt())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Clientbound: TemPad menu data, including marks and the current day and hour.
     * Tuple entries use parallel arrays to keep every field directly in the Minecraft packet codec.
     */
    public record OpenTemPadMenuPayload(
        List<String> labels, List<String> dimensions, int[] xs, int[] ys, int[] zs,
        long[] markedDays, int[] markedHours, long day, int hour
    ) implements CustomPacketPayload {
        public static final Type<OpenTemPadMenuPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("teltalin", "open_tempad_menu"));
        /**
         * The entry count comes from labels alone, so dimensions and each of the five arrays must
         * be at least that long, or indexing throws during encoding.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenTemPadMenuPayload> CODEC = StreamCodec.of((buf, value) -> {
            buf.writeVarInt(value.labels.size());
            for (int i = 0; i < value.labels.size(); i++) {
                // Each mark is written as one interleaved record of label, dimension, x, y, z,
                // marked day and marked hour, even though the record stores these in parallel
                // collections.
                buf.writeUtf(value.labels.get(i), 64);
                buf.writeUtf(value.dimensions.get(i), 128);
                buf.writeVarInt(value.xs[i]);
                buf.writeVarInt(value.ys[i]);
                buf.writeVarInt(value.zs[i]);
                // Days go as VarLong because they are long values, while the hour uses a VarInt.
                buf.writeVarLong(value.markedDays[i]);
                buf.writeVarInt(value.markedHours[i]);
            }
            // The current day and hour follow all entries, so they are still written when the list
            // is empty.
            buf.writeVarLong(value.day);
            buf.writeVarInt(value.hour);
        }, buf -> {
            // The decoded count sizes all five arrays, so every array has exactly one slot per
            // mark.
            int size = buf.readVarInt();
            List<String> labels = new ArrayList<>(); List<String> dims = new ArrayList<>();
            int[] xs = new int[size]; int[] ys = new int[size]; int[] zs = new int[size];
            long[] days = new long[size]; int[] hours = new int[size];
            // The per-entry read order and string limits (64 for labels, 128 for dimensions) match
            // the writer exactly.
            for (int i = 0; i < size; i++) { labels.add(buf.readUtf(64)); dims.add(buf.readUtf(128));
                xs[i] = buf.readVarInt(); ys[i] = buf.readVarInt(); zs[i] = buf.readVarInt();
                days[i] = buf.readVarLong(); hours[i] = buf.readVarInt(); }
            // These trailing fields come after the last entry, matching the position where the
            // writer put them.
            long day = buf.readVarLong(); int hour = buf.readVarInt();
            return new OpenTemPadMenuPayload(labels, dims, xs, ys, zs, days, hours, day, hour);
        });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Serverbound TemPad menu action; the six-argument constructor leaves the mark position empty. */
    public record TemPadMenuActionPayload(int action, int index, long day, int hour,
                                          boolean useTime, String name, int mx, int my, int mz, String mdim)
        implements CustomPacketPayload {
        public static final Type<TemPadMenuActionPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("teltalin", "tempad_menu_action"));
        /**
         * Ten fields are written in declaration order, and the decoder passes them to the
         * canonical constructor in that same order; the string limits are 64 for name and 128 for
         * mdim.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TemPadMenuActionPayload> CODEC = StreamCodec.of((buf, value) -> {
            buf.writeVarInt(value.action); buf.writeVarInt(value.index); buf.writeVarLong(value.day);
            buf.writeVarInt(value.hour); buf.writeBoolean(value.useTime); buf.writeUtf(value.name, 64);
            buf.writeVarInt(value.mx); buf.writeVarInt(value.my); buf.writeVarInt(value.mz); buf.writeUtf(value.mdim, 128);
        }, buf -> new TemPadMenuActionPayload(buf.readVarInt(), buf.readVarInt(), buf.readVarLong(),
            buf.readVarInt(), buf.readBoolean(), buf.readUtf(64), buf.readVarInt(), buf.readVarInt(),
            buf.readVarInt(), buf.readUtf(128)));

        /**
         * The defaulted fields still go on the wire as three zero VarInts and an empty string, so
         * the packet layout is the same for every action.
         */
        public TemPadMenuActionPayload(int action, int index, long day, int hour, boolean useTime, String name) {
            this(action, index, day, hour, useTime, name, 0, 0, 0, "");
        }
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
