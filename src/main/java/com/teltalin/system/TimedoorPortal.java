package com.teltalin.system;

import com.teltalin.ModContent;
import com.teltalin.TvaMessages;
import com.teltalin.block.TimedoorFieldBlock;
import com.teltalin.util.TvaFeedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A temporary door built in front of the player.
 *
 * <p>Each player has at most one door at a time. It grows in over a handful of ticks, stands for a
 * fixed lifetime, and then folds back. Walking into the field sends the player to the door's
 * destination. A server-side session tracks the cells of its door and only clears door blocks
 * (field and frame) from them, putting back what the frame stood on.
 */
public final class TimedoorPortal {

    /** Total life of a door, in ticks. */
    public static final int LIFETIME = 200;
    /** Animation length in ticks. */
    private static final int OPEN_ANIM = 12;
    /**
     * Closing length in ticks. Closing resets age to OPEN_ANIM, so the fold runs for CLOSE_ANIM
     * ticks from that point.
     */
    private static final int CLOSE_ANIM = 14;
    /** Ticks per animation frame. */
    private static final int FRAME_TICKS = 2;

    /**
     * The field is 3 by 4, which is 12 cells, the same as OPEN_ANIM, so opening grows one cell per
     * tick. The frame around it is 5 by 6 minus 12, which is 18 cells.
     */
    private static final int WIDTH = 3;
    private static final int HEIGHT = 4;
    /**
     * findRoom tries this distance in blocks first, then steps in towards 1.
     */
    private static final int IDEAL_DISTANCE = 3;

    private TimedoorPortal() {
    }

    /**
     * Keyed by player id. A session is always taken out of this map before or as its blocks are
     * torn down, so tick never steps a session that has gone.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /**
     * What lies beyond the door.
     *
     * @param level     the destination dimension
     * @param pos       the Time Pin position inside it
     * @param day       in-game day to move to
     * @param hour      hour of day, only used when {@code useTime} is set
     * @param useTime   whether {@code day}/{@code hour} should be applied at all
     * @param tva       when true the step-through goes to the TVA instead of {@code level}/{@code pos}
     */
    public record Destination(ServerLevel level, BlockPos pos, long day, int hour,
                              boolean useTime, boolean tva) {
        /** A place, keeping the current clock. */
        public static Destination to(ServerLevel level, BlockPos pos) {
            // immutable() stops a mutable position passed in from moving the destination later.
            return new Destination(level, pos.immutable(), 0L, 0, false, false);
        }

        /** A place together with a day and hour to set. */
        public static Destination timed(ServerLevel level, BlockPos pos, long day, int hour) {
            return new Destination(level, pos.immutable(), day, hour, true, false);
        }

        /** Back to the TVA hub. */
        public static Destination toTva() {
            // No level is given here, because depart checks tva first and never reads level or pos
            // in that case.
            return new Destination(null, BlockPos.ZERO, 0L, 0, false, true);
        }
    }

    /**
     * One door in the world. Its cells and the frame's prior states are fixed at construction;
     * only age, closing and the swirl counters change.
     */
    private static final class Session {
        final UUID playerId;
        final ServerPlayer player;
        final ServerLevel origin;
        final BlockPos base;
        /** Direction the player faced when the door was built. */
        final Direction facing;
        /** Every field cell, ordered from the base outwards, so it blooms outwards. */
        final List<BlockPos> field = new ArrayList<>();
        /** The frame, bottom first. */
        final List<BlockPos> frame = new ArrayList<>();
        /** What each frame cell held before the door, put back when the frame goes. */
        final Map<BlockPos, BlockState> under = new HashMap<>();
        final Destination destination;

        /**
         * Ticks since the door was built. It is set back to OPEN_ANIM when closing starts, so
         * phase() restarts at 0.
         */
        int age;
        boolean closing;
        /** Current swirl frame and the ticks since it last advanced. */
        int frameIndex;
        int sinceFrame;

        Session(ServerPlayer player, ServerLevel origin, BlockPos base, Direction facing,
                Destination destination) {
            // The id is kept separately so the map entry can be removed by id.
            this.playerId = player.getUUID();
            this.player = player;
            this.origin = origin;
            this.base = base.immutable();
            this.facing = facing;
            this.destination = destination;

            // The field runs across the facing direction, centred on the base.
            Direction right = facing.getClockWise();
            // With WIDTH 3, midX is 1 and the offsets x - midX run from -1 to 1, which centres the
            // field on base.
            int midX = WIDTH / 2;

            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    BlockPos cell = new BlockPos(base.getX(), base.getY() + y, base.getZ())
                            .relative(right, x - midX);
                    field.add(cell.immutable());
                }
            }
            // Cells closest to the base come first, so the field grows outwards from it.
            field.sort((a, b) -> Integer.compare(ring(a), ring(b)));

            // The frame is the rim of a box one cell larger on every side (rows -1 to HEIGHT,
            // columns -1 to WIDTH), so its bottom row sits in the floor under base.
            for (int y = -1; y <= HEIGHT; y++) {
                for (int x = -1; x <= WIDTH; x++) {
                    boolean rim = x == -1 || x == WIDTH || y == -1 || y == HEIGHT;
                    if (!rim) continue;
                    BlockPos cell = new BlockPos(base.getX(), base.getY() + y, base.getZ())
                            .relative(right, x - midX);
                    frame.add(cell.immutable());
                    // Read before any door block is placed. For a door built by open, clear() has
                    // made the rim above the floor row air, while the floor row may be solid
                    // ground.
                    under.put(cell.immutable(), origin.getBlockState(cell));
                }
            }
        }

        /** Sort key that ripples from the base of the field to its edges. */
        private int ring(BlockPos pos) {
            // Vertical distance counts double, so a row fills before the next one starts: the base
            // gives 0, its sides 1, the cell above it 2 and that cell's sides 3. The field runs
            // along one horizontal axis, so only one of the X and Z terms is non-zero. List.sort
            // is stable, so ties keep build order.
            return Math.abs(pos.getY() - base.getY()) * 2
                    + Math.abs(pos.getX() - base.getX())
                    + Math.abs(pos.getZ() - base.getZ());
        }

        /** Where {@code age} sits inside the current animation. */
        int phase() {
            // While opening, phase equals age. While closing, it counts ticks since closing began,
            // clamped at 0.
            return closing ? Math.max(0, age - OPEN_ANIM) : age;
        }
    }

    // --- Opening -------------------------------------------------------------------------------

    /**
     * Build a door in front of the player, in the direction they are facing. Returns false when
     * there is no clear room for it.
     */
    public static boolean open(ServerPlayer player, Destination destination) {
        ServerLevel level = player.level();
        // One room at a time. Opening a second one replaces the first rather than stacking.
        close(player, false);

        BlockPos base = findRoom(player, level);
        if (base == null) {
            return false;
        }

        Session session = new Session(player, level, base, player.getDirection(), destination);
        SESSIONS.put(player.getUUID(), session);

        level.playSound(null, base, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS,
                0.6F, 1.4F);
        level.playSound(null, base, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS,
                0.7F, 1.7F);
        // LIFETIME / 20 turns ticks into seconds at 20 ticks per second, so 200 gives 10.
        TvaFeedback.actionBar(player, TvaMessages.doorOpened(LIFETIME / 20));
        return true;
    }

    /**
     * The base position for the door in front of the player, trying the farthest distance first
     * and moving closer until a clear spot is found.
     */
    private static BlockPos findRoom(ServerPlayer player, ServerLevel level) {
        Direction facing = player.getDirection();
        // Distances go 3, 2, 1. The first clear base wins, and the result is null when none is
        // clear.
        for (int distance = IDEAL_DISTANCE; distance >= 1; distance--) {
            BlockPos stand = player.blockPosition().relative(facing, distance);
            if (clear(level, stand, facing)) {
                return stand.immutable();
            }
        }
        return null;
    }

    /**
     * True when the box around a door at {@code base} facing {@code facing} is loaded and holds no
     * liquid, and the door's own cells above its floor row are air.
     */
    private static boolean clear(ServerLevel level, BlockPos base, Direction facing) {
        Direction right = facing.getClockWise();
        // Checks a box one cell larger than the field on every side and one cell deep in front and
        // behind (z from -1 to 1). Any fluid or any unloaded cell rejects the spot.
        for (int y = -1; y <= HEIGHT; y++) {
            for (int x = -1; x <= WIDTH; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos cell = new BlockPos(base.getX(), base.getY() + y, base.getZ())
                            .relative(right, x - WIDTH / 2).relative(facing, z);
                    if (!level.isLoaded(cell)) return false;
                    BlockState state = level.getBlockState(cell);
                    if (!state.getFluidState().isEmpty()) return false;
                    // Only the door's own plane above the floor must be air. The floor row (y =
                    // -1) and the cells in front and behind may be solid.
                    if (z == 0 && y >= 0 && !state.isAir()) return false;
                }
            }
        }
        return true;
    }

    // --- Ticking -------------------------------------------------------------------------------

    public static void tick(MinecraftServer server) {
        if (SESSIONS.isEmpty()) return;

        // Iterate over a copy, because remove() and step() take sessions out of the map during the
        // loop.
        for (Session session : new ArrayList<>(SESSIONS.values())) {
            ServerPlayer player = session.player;
            if (!player.isAlive() || player.level() != session.origin) {
                // A dead player or one who left the door's dimension must not strand door blocks.
                remove(session);
                continue;
            }
            step(session, player);
        }
    }

    private static void step(Session session, ServerPlayer player) {
        // age grows before animate runs, so the first tick after open shows one field cell.
        session.age++;
        animate(session);

        if (session.closing) {
            // At this phase frameStands turns false, so animate has already put the frame's prior
            // blocks back during this tick.
            if (session.phase() >= CLOSE_ANIM) {
                // Removed from the map before tearDown, the same way close() and remove() do it.
                SESSIONS.remove(session.playerId);
                tearDown(session);
            }
            return;
        }

        if (inside(session, player)) {
            // Marked as closing before depart. If the hop lands the player in another level, the
            // next tick removes the door at once instead of folding it.
            session.closing = true;
            session.age = OPEN_ANIM;
            depart(session, player);
            return;
        }

        // The door stands for LIFETIME ticks and then spends CLOSE_ANIM more ticks folding.
        if (session.age >= LIFETIME) {
            session.closing = true;
            session.age = OPEN_ANIM;
            TvaFeedback.actionBar(player, TvaMessages.doorExpired());
        }
    }

    /** Grows or shrinks the door towards the shape the current phase calls for. */
    private static void animate(Session session) {
        int phase = session.phase();
        boolean closing = session.closing;

        // Advance the swirl every FRAME_TICKS ticks.
        if (++session.sinceFrame >= FRAME_TICKS) {
            session.sinceFrame = 0;
            // Cycles from 0 to 7, so TimedoorFieldBlock.FRAME must allow those values.
            session.frameIndex = (session.frameIndex + 1) % 8;
        }

        BlockState field = ModContent.TIMEDOOR_FIELD.get().defaultBlockState()
                .setValue(TimedoorFieldBlock.FRAME, session.frameIndex);

        // How many leading cells of field stand. While opening it is age, capped at 12. While
        // closing it shrinks from 12 over 14 steps: phase 7 gives 12 - 7*12/14 = 6, and phase 14
        // gives 0.
        int alive = closing
                ? Math.max(0, OPEN_ANIM - phase * OPEN_ANIM / CLOSE_ANIM)
                : Math.min(OPEN_ANIM, phase);

        for (int i = 0; i < session.field.size(); i++) {
            BlockPos pos = session.field.get(i);
            boolean standing = i < alive;
            boolean isField = session.origin.getBlockState(pos).is(ModContent.TIMEDOOR_FIELD.get());

            if (standing) {
                // Standing cells are set every tick so the new swirl frame reaches clients.
                // UPDATE_CLIENTS only sends the change and does no neighbour updates.
                session.origin.setBlock(pos, field, Block.UPDATE_CLIENTS);
            } else if (isField) {
                if (closing) {
                    session.origin.sendParticles(ParticleTypes.PORTAL,
                            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                            6, 0.3, 0.3, 0.3, 0.4);
                }
                session.origin.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }

        BlockState alloy = ModContent.CHRONOVIUM_BLOCK.get().defaultBlockState();
        // The frame stays for the whole fold and goes only once the field is gone.
        boolean frameStands = !closing || phase < CLOSE_ANIM;
        for (BlockPos pos : session.frame) {
            boolean isFrame = session.origin.getBlockState(pos).is(ModContent.CHRONOVIUM_BLOCK.get());
            if (frameStands && !isFrame) {
                session.origin.setBlock(pos, alloy, Block.UPDATE_CLIENTS);
            } else if (!frameStands && isFrame) {
                // Restores the recorded prior state, and only where alloy still stands.
                session.origin.setBlock(pos, session.under.get(pos), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Tests the player's box against every cell in field.
     */
    private static boolean inside(Session session, ServerPlayer player) {
        AABB body = player.getBoundingBox();
        for (BlockPos cell : session.field) {
            if (body.intersects(new AABB(cell))) {
                return true;
            }
        }
        return false;
    }

    /** Whisk the player to the far side. */
    private static void depart(Session session, ServerPlayer player) {
        Destination destination = session.destination;
        if (destination.tva()) {
            // Going to the TVA needs no Time Pin.
            TemPadMenu.goToTva(player);
            return;
        }

        // Reuse the regular jump, using the TemPad in the main hand, or else the off-hand item.
        ItemStack gadget = player.getMainHandItem();
        // Falls back to the off-hand item, whatever it is.
        if (!gadget.is(ModContent.TEMPAD.get())) {
            gadget = player.getOffhandItem();
        }

        if (destination.useTime()) {
            // Set the chosen clock and mark it as explicitly chosen.
            WorldTime.setTime(destination.level(), destination.day(), destination.hour());
            TimeTravel.markExplicitClock(player);
        }
        // The pin is written to the gadget before hop is called with it.
        TimeTravel.setPin(gadget, destination.level(), destination.pos());
        TimeTravel.hop(player, gadget);
    }

    // --- Closing -------------------------------------------------------------------------------

    /** Fold the door away now. Safe to call when there is no door. */
    public static void close(ServerPlayer player, boolean loudly) {
        // Removed first, so no later tick can step the torn-down session.
        Session session = SESSIONS.remove(player.getUUID());
        if (session == null) return;

        if (loudly) {
            session.origin.playSound(null, session.base, SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.PLAYERS, 0.6F, 1.5F);
            TvaFeedback.actionBar(player, TvaMessages.doorClosed());
        }
        tearDown(session);
    }

    /** Remove a door for whoever owned it, by id. */
    public static void close(UUID playerId) {
        // This overload is quiet: the only sound is the one tearDown plays.
        Session session = SESSIONS.remove(playerId);
        if (session != null) {
            tearDown(session);
        }
    }

    private static void remove(Session session) {
        SESSIONS.remove(session.playerId);
        tearDown(session);
    }

    /** Take the door's blocks out of the world, and nothing else. */
    private static void tearDown(Session session) {
        // Only door blocks are touched. A field cell becomes air, and a frame cell gets back its
        // recorded prior state.
        for (BlockPos pos : session.field) {
            if (session.origin.getBlockState(pos).is(ModContent.TIMEDOOR_FIELD.get())) {
                session.origin.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        for (BlockPos pos : session.frame) {
            if (session.origin.getBlockState(pos).is(ModContent.CHRONOVIUM_BLOCK.get())) {
                session.origin.setBlock(pos, session.under.get(pos), Block.UPDATE_CLIENTS);
            }
        }
        // Plays even when every cell was already cleared.
        session.origin.playSound(null, session.base, SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS,
                0.7F, 0.7F);
    }

    // --- Queries -------------------------------------------------------------------------------

    public static boolean isOpen(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    /** Send the player through at once, without building a door. */
    public static void stepThroughNow(ServerPlayer player, Destination destination) {
        // A throwaway session used only to reach depart. It is never put in SESSIONS and places no
        // blocks.
        Session session = new Session(player, player.level(), player.blockPosition(),
                player.getDirection(), destination);
        depart(session, player);
    }

    /** Close every open door. */
    public static void closeAll() {
        for (Session session : new ArrayList<>(SESSIONS.values())) {
            remove(session);
        }
        // remove() already takes each entry out, and clear() makes sure the map ends up empty.
        SESSIONS.clear();
    }
}
