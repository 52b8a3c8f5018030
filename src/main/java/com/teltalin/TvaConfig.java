/*
 * Defines the mod's settings as a ForgeConfigSpec and mirrors each value into a public static
 * field that gameplay code reads directly. Every spec field is appended to one shared builder in
 * declaration order, and SPEC is built only after all of them. onLoad runs on config events and
 * copies each spec value into its matching field. Until the first such event, the plain fields
 * hold false, 0 or 0.0.
 */
package com.teltalin;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * General mod configuration. Values are copied into static fields on every
 * config load and reload.
 */
@Mod.EventBusSubscriber(modid = TeltaLin.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TvaConfig {

    /**
     * The single mutable builder. Each define call below adds one key to it, so every spec field
     * must be initialized before SPEC is built.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    // --- Behaviour toggles ------------------------------------------------
    private static final ForgeConfigSpec.BooleanValue ALLOW_PRUNING = BUILDER
            .comment("Allow players to prune living things with the TemPad.",
                    "Pruned entities drop no items and grant no experience.")
            .define("allowPruning", true);

    private static final ForgeConfigSpec.BooleanValue ALLOW_TEMPORAL_HOP = BUILDER
            .comment("Allow the TemPad to jump to its pinned coordinates.")
            .define("allowTemporalHop", true);

    /**
     * Turns on the clock nudge whose size is capped by timeShiftHours.
     */
    private static final ForgeConfigSpec.BooleanValue SHIFT_WORLD_TIME = BUILDER
            .comment("Every time jump also nudges the local world clock (day/night changes).")
            .define("shiftWorldTime", true);

    /**
     * The default of 30 ticks is 1.5 seconds at 20 ticks per second. The lower bound of 0 is the
     * instant-teleport case, and the upper bound of 200 ticks is 10 seconds.
     */
    private static final ForgeConfigSpec.IntValue TRAVEL_ANIMATION_TICKS = BUILDER
            .comment("Length of the TemPad's time-jump animation.",
                    "The portal opens in front of you, you step through, and it rebuilds",
                    "on the other side. Set to 0 for an instant teleport.")
            .defineInRange("travelAnimationTicks", 30, 0, 200);

    /**
     * An in-game hour is 1000 ticks of the 24000-tick day. The default of 6 therefore allows up to
     * 6000 ticks, and the maximum of 48 spans two full days.
     */
    private static final ForgeConfigSpec.IntValue TIME_SHIFT_HOURS = BUILDER
            .comment("Maximum number of in-game hours the world clock may jump per time travel.")
            .defineInRange("timeShiftHours", 6, 0, 48);

    // --- Charge and cooldowns ---------------------------------------------
    private static final ForgeConfigSpec.IntValue TEMPAD_MAX_CHARGE = BUILDER
            .comment("How many temporal charges a TemPad can hold.")
            .defineInRange("tempadMaxCharge", 5, 1, 64);

    /**
     * A lower bound of 0 permits free jumps. With the defaults, a full TemPad of 5 charges covers
     * five jumps at cost 1.
     */
    private static final ForgeConfigSpec.IntValue HOP_COST = BUILDER
            .comment("Charge consumed by one time jump.")
            .defineInRange("hopCost", 1, 0, 16);

    /**
     * The default of 20 ticks is one second between jumps; the upper bound of 1200 ticks is one
     * minute.
     */
    private static final ForgeConfigSpec.IntValue HOP_COOLDOWN_TICKS = BUILDER
            .comment("Ticks the player must wait between time jumps.")
            .defineInRange("hopCooldownTicks", 20, 0, 1200);

    /**
     * At the default of 2, two batteries restore 4 of the default 5 charges.
     */
    private static final ForgeConfigSpec.IntValue BATTERY_CHARGE = BUILDER
            .comment("Charge restored by one Chrono Battery.")
            .defineInRange("batteryCharge", 2, 1, 16);

    // --- Mobile freeze ----------------------------------------------------
    private static final ForgeConfigSpec.IntValue FREEZE_RADIUS = BUILDER
            .comment("Radius (blocks) of the Mobius Mobile chrono-freeze.")
            .defineInRange("freezeRadius", 8, 1, 32);

    /**
     * The default of 200 ticks holds entities for 10 seconds. The floor of 20 keeps the configured
     * value at one second or more.
     */
    private static final ForgeConfigSpec.IntValue FREEZE_DURATION_TICKS = BUILDER
            .comment("How long (ticks) the chrono-freeze holds entities still.")
            .defineInRange("freezeDurationTicks", 200, 20, 12000);

    /**
     * The default of 400 ticks is 20 seconds, twice the default freeze length.
     */
    private static final ForgeConfigSpec.IntValue FREEZE_COOLDOWN_TICKS = BUILDER
            .comment("Cooldown between chrono-freezes, in ticks.")
            .defineInRange("freezeCooldownTicks", 400, 0, 12000);

    /**
     * Uses the same 0 to 16 range as hopCost, and 0 makes freezes cost nothing.
     */
    private static final ForgeConfigSpec.IntValue FREEZE_COST = BUILDER
            .comment("Charge consumed by one chrono-freeze.")
            .defineInRange("freezeCost", 2, 0, 16);

    private static final ForgeConfigSpec.BooleanValue FREEZE_REQUIRES_REACTOR = BUILDER
            .comment("Require a powered Arc Reactor within freezeRadius for the mobile's abilities.",
                    "Disable to let the mobile run on its own battery.")
            .define("freezeRequiresReactor", true);

    private static final ForgeConfigSpec.IntValue REACTOR_RANGE = BUILDER
            .comment("How far (blocks) a player may be from an Arc Reactor for it to power their mobile.")
            .defineInRange("reactorRange", 12, 1, 64);

    // --- Nausea -----------------------------------------------------------
    private static final ForgeConfigSpec.DoubleValue NAUSEA_CHANCE = BUILDER
            .comment("Chance (0.0 - 1.0) that a time jump leaves you nauseous.")
            .defineInRange("nauseaChance", 0.3, 0.0, 1.0);

    /**
     * The default of 300 ticks is 15 seconds; 0 is allowed.
     */
    private static final ForgeConfigSpec.IntValue NAUSEA_DURATION_TICKS = BUILDER
            .comment("How long the nausea lasts after a jump, in ticks.")
            .defineInRange("nauseaDurationTicks", 300, 0, 24000);

    // --- Block timeline ---------------------------------------------------
    private static final ForgeConfigSpec.BooleanValue TIMELINE_BLOCKS = BUILDER
            .comment("Remember block changes per day so travelling back shows the world",
                    "as it was: builds you broke later are still there when you return.")
            .define("timelineBlocks", true);

    /**
     * The default of 40 ticks means a sweep every 2 seconds; 0 is within the allowed range.
     */
    private static final ForgeConfigSpec.IntValue TIMELINE_SWEEP_TICKS = BUILDER
            .comment("How often (in ticks) the world is checked for changes that no",
                    "place/break event reported - fire, decay, pistons, fluids.")
            .defineInRange("timelineSweepTicks", 40, 0, 1200);

    /**
     * 200000 entries at roughly 20 bytes each is about 4 MB, so the 2000000 ceiling comes to
     * around 40 MB.
     */
    private static final ForgeConfigSpec.IntValue TIMELINE_MAX_ENTRIES = BUILDER
            .comment("Safety cap on remembered block positions (0 = unlimited).",
                    "At roughly 20 bytes each, 200000 is a few megabytes.")
            .defineInRange("timelineMaxEntries", 200_000, 0, 2_000_000);

    private static final ForgeConfigSpec.IntValue TIMELINE_LOG_SIZE = BUILDER
            .comment("How many events the mobile keeps in its timeline log.")
            .defineInRange("timelineLogSize", 12, 1, 64);

    // --- Server feedback --------------------------------------------------
    private static final ForgeConfigSpec.BooleanValue ANNOUNCE_TIMELINE = BUILDER
            .comment("Broadcast time travel to the whole server in chat.")
            .define("announceTimeline", false);

    /**
     * Static initializers run in textual order, so building here, after every define, puts every
     * key into the spec. A define placed below this line would be left out of the spec.
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();

    // --- Snapshotted values read by gameplay code -------------------------
    public static boolean allowPruning;
    public static boolean allowTemporalHop;
    public static boolean shiftWorldTime;
    public static int travelAnimationTicks;
    public static int timeShiftHours;
    public static int tempadMaxCharge;
    public static int hopCost;
    public static int hopCooldownTicks;
    public static int batteryCharge;
    public static int freezeRadius;
    public static int freezeDurationTicks;
    public static int freezeCooldownTicks;
    public static int freezeCost;
    public static boolean freezeRequiresReactor;
    public static int reactorRange;
    /**
     * The only double among the snapshots. At the default of 0.3, about three jumps in ten leave
     * the player nauseous.
     */
    public static double nauseaChance;
    public static int nauseaDurationTicks;
    public static boolean timelineBlocks;
    public static int timelineSweepTicks;
    public static int timelineMaxEntries;
    public static int timelineLogSize;
    public static boolean announceTimeline;

    /**
     * Listens for ModConfigEvent itself, so both the loading and reloading subclasses reach it.
     * Every spec value is copied in a single pass.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Each get() returns the value after the spec has checked it, so the range bounds declared
        // above hold for these fields.
        allowPruning = ALLOW_PRUNING.get();
        allowTemporalHop = ALLOW_TEMPORAL_HOP.get();
        shiftWorldTime = SHIFT_WORLD_TIME.get();
        travelAnimationTicks = TRAVEL_ANIMATION_TICKS.get();
        timeShiftHours = TIME_SHIFT_HOURS.get();
        tempadMaxCharge = TEMPAD_MAX_CHARGE.get();
        hopCost = HOP_COST.get();
        hopCooldownTicks = HOP_COOLDOWN_TICKS.get();
        batteryCharge = BATTERY_CHARGE.get();
        freezeRadius = FREEZE_RADIUS.get();
        freezeDurationTicks = FREEZE_DURATION_TICKS.get();
        freezeCooldownTicks = FREEZE_COOLDOWN_TICKS.get();
        freezeCost = FREEZE_COST.get();
        freezeRequiresReactor = FREEZE_REQUIRES_REACTOR.get();
        reactorRange = REACTOR_RANGE.get();
        nauseaChance = NAUSEA_CHANCE.get();
        nauseaDurationTicks = NAUSEA_DURATION_TICKS.get();
        timelineBlocks = TIMELINE_BLOCKS.get();
        timelineSweepTicks = TIMELINE_SWEEP_TICKS.get();
        timelineMaxEntries = TIMELINE_MAX_ENTRIES.get();
        timelineLogSize = TIMELINE_LOG_SIZE.get();
        announceTimeline = ANNOUNCE_TIMELINE.get();
    }
}
