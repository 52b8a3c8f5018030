/*
 * Runs the server side of the TemPad menu. handle receives client action payloads and dispatches
 * them by action code. It edits the player's marks through TvaMarks, then resends the whole mark
 * list with pushState so the client view stays in step. Travel to a mark opens a Timedoor, or
 * moves the player instantly when no door fits. Trips to and from the End of Time pass a return
 * point through the player's persistent data: goToTva writes it and travelBackFromTva reads it.
 * onArrived may add nausea after a leap.
 */
package com.teltalin.system;

import com.teltalin.ModContent;
import com.teltalin.TvaConfig;
import com.teltalin.TvaMessages;
import com.teltalin.network.TvaNetwork;
import com.teltalin.util.TvaFeedback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Server logic for the TemPad menu: open, button actions, markers, and dimension switching. */
public final class TemPadMenu {
    private TemPadMenu() {}

    /**
     * atTva compares the player's dimension with this key, and goToTva uses it to look up the
     * target level.
     */
    public static final ResourceKey<Level> TVA = ResourceKey.create(Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("teltalin", "tva"));

    /**
     * These keys are written by goToTva and read by travelBackFromTva. They must stay the same in
     * both methods.
     */
    private static final String KEY_RETURN_X = "tva_eot_x", KEY_RETURN_Y = "tva_eot_y", KEY_RETURN_Z = "tva_eot_z";
    private static final String KEY_RETURN_DIM = "tva_eot_dim";

    /** Send the menu's full current state (mark list + selected + destination time) to a player. */
    public static void pushState(ServerPlayer player, int selected, long destDay, int destHour) {
        List<TvaMarks.Mark> marks = TvaMarks.of(player);
        List<String> labels = new ArrayList<>();
        List<String> dims = new ArrayList<>();
        // The arrays run parallel to the label and dimension lists: index i in each describes the
        // same mark.
        int[] x = new int[marks.size()], y = new int[marks.size()], z = new int[marks.size()];
        long[] days = new long[marks.size()];
        int[] hours = new int[marks.size()];
        for (int i = 0; i < marks.size(); i++) {
            TvaMarks.Mark m = marks.get(i);
            labels.add(m.label()); dims.add(m.dimension());
            x[i] = m.x(); y[i] = m.y(); z[i] = m.z();
            days[i] = m.markedDay(); hours[i] = m.markedHour();
        }
        TvaNetwork.sendToPlayer(player, new TvaNetwork.OpenTemPadMenuPayload(
                labels, dims, x, y, z, days, hours, destDay, destHour));
    }

    public static void open(ServerPlayer player) {
        // In this class, element 0 of the returned array is used as the day and element 1 as the
        // hour.
        long[] now = WorldTime.now(player.level());
        // At the TVA the destination day defaults to 0.
        long day = atTva(player) ? 0 : now[0];
        pushState(player, 0, day, (int) now[1]);
    }

    public static void handle(ServerPlayer player, TvaNetwork.TemPadMenuActionPayload action) {
        ServerLevel level = player.level();
        switch (action.action()) {
            case TvaNetwork.MENU_MAKE_MARK -> {
                BlockPos feet = player.blockPosition();
                // The mark is stored at the nearest safe position, not at the player's exact feet.
                BlockPos safe = TimeTravel.nearestSafe(level, feet);
                TvaMarks.add(player, level, safe.getX(), safe.getY(), safe.getZ());
                long[] now = WorldTime.now(level);
                TvaFeedback.actionBar(player, TvaMessages.markMade(String.valueOf(TvaMarks.of(player).size())));
                // After adding a mark, the selection moves to the last entry in the list.
                pushState(player, TvaMarks.of(player).size() - 1, now[0], (int) now[1]);
            }
            case TvaNetwork.MENU_DELETE_MARK -> {
                TvaMarks.remove(player, action.index());
                long[] now = WorldTime.now(level);
                // The selection moves back one entry. Deleting index 3 selects 2, and deleting
                // index 0 stays at 0 because of the max.
                pushState(player, Math.max(0, action.index() - 1), now[0], (int) now[1]);
            }
            case TvaNetwork.MENU_TRAVEL -> travel(player, action);
            case TvaNetwork.MENU_RENAME_MARK -> {
                if (TvaMarks.rename(player, action.index(), action.name())) {
                    TvaFeedback.actionBar(player, TvaMessages.markRenamed());
                }
                long[] now = WorldTime.now(level);
                pushState(player, action.index(), now[0], (int) now[1]);
            }
            // This action builds a mark from a dimension and coordinates sent by the client,
            // instead of from the player's position.
            case 10 -> {
                if (action.mdim() == null || action.mdim().isBlank()) {
                    // No dimension given: just refresh the menu.
                    long[] now = WorldTime.now(level);
                    pushState(player, action.index(), now[0], (int) now[1]);
                    // This break leaves the switch early, so no mark is written.
                    break;
                }
                // The list is copied so it can be edited here and then saved as a whole with
                // write.
                List<TvaMarks.Mark> marks = new ArrayList<>(TvaMarks.of(player));
                // At capacity, the oldest mark is dropped first, so the list never grows past
                // MAX_MARKS after the add.
                if (marks.size() >= TvaMarks.MAX_MARKS) marks.remove(0);   // drop the oldest to make room
                String dim = action.mdim().strip();
                // A bare name gets the "minecraft" namespace: "the_nether" becomes
                // "minecraft:the_nether", while "teltalin:tva" is left unchanged.
                if (!dim.contains(":")) dim = "minecraft:" + dim;
                long[] now = WorldTime.now(level);
                marks.add(new TvaMarks.Mark(TvaMarks.nextLabel(marks), dim,
                        action.mx(), action.my(), action.mz(), now[0], (int) now[1]));
                TvaMarks.write(player, marks);
                TvaFeedback.actionBar(player, TvaMessages.markMade(String.valueOf(marks.size())));
                pushState(player, marks.size() - 1, now[0], (int) now[1]);
            }
        }
    }

    private static void travel(ServerPlayer player, TvaNetwork.TemPadMenuActionPayload action) {
        // Already at the TVA: travelling brings you back, no TemPad or marker needed.
        if (atTva(player)) { travelBackFromTva(player); return; }

        ItemStack gadget = gadgetInHand(player);
        if (gadget == null) {
            TvaFeedback.actionBar(player, TvaMessages.holdTemPad());
            return;
        }

        // A negative day means travel to the End of Time.
        if (action.day() < 0) {
            openDoor(player, TimedoorPortal.Destination.toTva());
            return;
        }

        ServerLevel level = player.level();
        TvaMarks.Mark mark = TvaMarks.at(player, action.index());
        if (mark == null) { TvaFeedback.actionBar(player, TvaMessages.noMarkSelected()); return; }
        // Only marks in the player's current dimension can be reached.
        if (!TvaMarks.sameDimension(level, mark)) { TvaFeedback.actionBar(player, TvaMessages.wrongDimension()); return; }

        BlockPos destination = new BlockPos(mark.x(), mark.y(), mark.z());
        // With useTime set, the requested day and hour go into a timed destination. Otherwise the
        // trip only changes position.
        TimedoorPortal.Destination to = action.useTime()
                ? TimedoorPortal.Destination.timed(level, destination, action.day(), action.hour())
                : TimedoorPortal.Destination.to(level, destination);
        openDoor(player, to);
    }

    /** Open an arrival Timedoor ahead of the player; if it can't be opened, step through instantly instead. */
    private static void openDoor(ServerPlayer player, TimedoorPortal.Destination destination) {
        // When open returns false, the player still travels, but instantly and with a notice.
        if (TimedoorPortal.open(player, destination)) return;
        TvaFeedback.actionBar(player, TvaMessages.noRoomForDoor());
        TimedoorPortal.stepThroughNow(player, destination);
    }

    /** The held TemPad gadget (main or off hand), or null. */
    private static ItemStack gadgetInHand(ServerPlayer player) {
        ItemStack main = player.getMainHandItem();
        // The main hand is checked first, so it wins when both hands hold a TemPad.
        if (main.is(ModContent.TEMPAD.get())) return main;
        ItemStack off = player.getOffhandItem();
        return off.is(ModContent.TEMPAD.get()) ? off : null;
    }

    // ---- End of Time ----

    /** Teleport to the End of Time, remembering where you came from. */
    public static void goToTva(ServerPlayer player) {
        // If the level cannot be found, the method returns before writing anything, so an earlier
        // return point is kept.
        ServerLevel tva = player.level().getServer().getLevel(TVA);
        if (tva == null) { TvaFeedback.actionBar(player, TvaMessages.tvaUnavailable()); return; }

        BlockPos feet = player.blockPosition();
        CompoundTag tag = player.getPersistentData();
        // The return point is saved before the teleport, while player.level() still gives the
        // dimension being left.
        tag.putInt(KEY_RETURN_X, feet.getX());
        tag.putInt(KEY_RETURN_Y, feet.getY());
        tag.putInt(KEY_RETURN_Z, feet.getZ());
        tag.putString(KEY_RETURN_DIM, player.level().dimension().identifier().toString());

        // The vault is built, if needed, before the player lands on its floor.
        TvaVault.ensureBuilt(tva, new BlockPos(0, TvaVault.FLOOR_Y, 0));
        BlockPos dest = new BlockPos(0, TvaVault.FLOOR_Y + 1, TvaVault.ARRIVAL_Z);
        // The player arrives at the block's centre, facing yaw 0 and pitch 0.
        player.teleportTo(tva, dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5,
                Set.of(), 0f, 0f, true);
        tva.playSound(null, dest, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 1.0f, 0.5f);
        tva.sendParticles(ParticleTypes.PORTAL, dest.getX() + 0.5, dest.getY() + 1.0, dest.getZ() + 0.5,
                120, 1.2, 1.6, 1.2, 0.05);
        TimeTravel.log(player, "Went past the first hour - to the End of Time");
        TvaFeedback.actionBar(player, TvaMessages.arrivedTva());
    }

    /** Return player to where they came from, falling back to the overworld if no return is recorded. */
    private static void travelBackFromTva(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // If no dimension was recorded, the player returns to the overworld.
        String dimId = tag.getString(KEY_RETURN_DIM).orElse("");
        ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION,
                Identifier.parse(dimId.isEmpty() ? "minecraft:overworld" : dimId));
        ServerLevel target = player.level().getServer().getLevel(dimKey);
        // A recorded dimension that the server cannot find also falls back to the overworld.
        if (target == null) target = player.level().getServer().overworld();

        // Missing coordinates default to 0, 64, 0.
        BlockPos spot = new BlockPos(
                tag.getInt(KEY_RETURN_X).orElse(0), tag.getInt(KEY_RETURN_Y).orElse(64), tag.getInt(KEY_RETURN_Z).orElse(0));
        // The stored spot is adjusted to a nearby safe position before teleporting.
        BlockPos safe = TimeTravel.nearestSafe(target, spot);
        player.teleportTo(target, safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5,
                Set.of(), player.getYRot(), player.getXRot(), true);
        target.playSound(null, safe, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 1.0f, 0.6f);
        TimeTravel.log(player, "Came back out of the End of Time");
        TvaFeedback.actionBar(player, TvaMessages.returnedFromTva());
    }

    public static boolean atTva(ServerPlayer player) {
        return player.level().dimension().equals(TVA);
    }

    /** After any leap, roll a chance of nausea (and a warning). */
    public static void onArrived(ServerPlayer player, BlockPos destination) {
        // Players without a network connection are skipped.
        if (player.connection == null) return;
        // Both settings must be positive. A chance of 0.25 gives nausea on about one arrival in
        // four.
        if (TvaConfig.nauseaChance > 0 && TvaConfig.nauseaDurationTicks > 0
                && RANDOM.nextDouble() < TvaConfig.nauseaChance) {
            // Amplifier 0 gives the weakest level of the effect.
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, TvaConfig.nauseaDurationTicks, 0));
            TvaFeedback.actionBar(player, TvaMessages.nauseous());
        }
    }
    /**
     * One random source is shared by all calls to onArrived.
     */
    private static final Random RANDOM = new Random();

}
