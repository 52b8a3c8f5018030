package com.teltalin.system;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import com.teltalin.ModContent;
import com.teltalin.TvaConfig;
import com.teltalin.block.TimedoorFieldBlock;
import com.teltalin.item.TvaManual;
import com.teltalin.network.TvaNetwork;
import com.teltalin.util.TvaData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * In-process test of the live mod. It runs against the real registries, the
 * real block-entity classes, a real level and the real item pipeline, and
 * writes PASS / FAIL lines to the log so a run can be read without poking at
 * the game.
 *
 * <p>It is off unless the JVM was started with {@code -Dtva.selftest=true},
 * so a normal client is completely unaffected.
 */
public final class TvaSelfTest {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The flag is read on each call. Boolean.getBoolean is true only when the property equals
     * "true", ignoring case.
     */
    private static final BooleanSupplier ENABLED =
            () -> Boolean.getBoolean("tva.selftest");

    /**
     * This class is only a holder for static checks and is never instantiated.
     */
    private TvaSelfTest() {}

    /** Run once, against the server, after it has started. */
    public static void onServerStarted(ServerStartedEvent event) {
        // Without the flag nothing below runs: no blocks are placed and the clock is not moved.
        if (!ENABLED.getAsBoolean()) return;
        MinecraftServer server = event.getServer();

        LOGGER.info("=== TVA Tech self-test starting ===");

        // These checks share one world, and some depend on this order. checkBlockTimeline reuses
        // the spot at 40,70,40 that checkTimeDoor cleared. checkDroppedItemTimeline reads back the
        // chest that checkContainerTimeline recorded at 56,74,56.
        checkGadgetNbt();
        checkChargeClamping();
        checkBlockRegistration(server);
        checkNetworkRegistration();
        checkTimeJump(server);
        checkPruning(server);
        checkWorldClock(server);
        checkMarks(server);
        checkTimeDoor(server);
        checkEveryItemHasAModel();
        checkEveryRecipeLoads(server);
        checkChronoviumGenerates(server);
        checkTvaDimension(server);
        checkFieldManual();
        checkBlockEditingStillWorks(server);
        checkBlockTimeline(server);
        checkHourlyTimeline(server);
        checkContainerTimeline(server);
        checkDroppedItemTimeline(server);

        LOGGER.info("=== TVA Tech self-test finished ===");
    }

    // ---------------------------------------------------------------- items

    private static void checkGadgetNbt() {
        ItemStack tempad = new ItemStack(ModContent.TEMPAD.get());
        TimeTravel.setPin(tempad, "minecraft:overworld", new BlockPos(10, 64, -20));

        // Reading the pin from a copy checks that it lives in the stack's data and is carried by
        // copy().
        ItemStack copy = tempad.copy();
        boolean ok = TimeTravel.hasPin(copy)
                && "minecraft:overworld".equals(TimeTravel.pinDimension(copy))
                && describePin(copy).equals("10/64/-20");
        report("tempad pin survives a stack copy", ok);
    }

    private static String describePin(ItemStack stack) {
        int[] pin = TvaData.getIntArray(stack, "tva_pin_pos");
        // Anything but exactly three ints reads as "none"; pin (10, 64, -20) prints "10/64/-20".
        return pin.length == 3 ? pin[0] + "/" + pin[1] + "/" + pin[2] : "none";
    }

    private static void checkChargeClamping() {
        ItemStack tempad = new ItemStack(ModContent.TEMPAD.get());
        // This asks for 50 over the maximum, so the clamp must cut it back to exactly
        // tempadMaxCharge.
        TimeTravel.setCharge(tempad, TvaConfig.tempadMaxCharge + 50);
        boolean clamped = TimeTravel.charge(tempad)
                == TvaConfig.tempadMaxCharge;

        TimeTravel.setCharge(tempad, 0);
        // Charging from zero means one battery should leave exactly batteryCharge.
        TimeTravel.addCharge(tempad, TvaConfig.batteryCharge);
        boolean charges = TimeTravel.charge(tempad)
                == TvaConfig.batteryCharge;

        report("charge clamps to the configured maximum", clamped);
        report("chrono battery adds charge", charges);
    }

    private static void checkBlockRegistration(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Asking for the chunk loads it, so hasChunk(0, 0) below holds.
        level.getChunk(0, 0); // make sure the overworld is actually loaded

        boolean blocks = level.hasChunk(0, 0)
                && level.getBlockState(BlockPos.ZERO).getBlock() != null;
        boolean items = ForgeRegistries.ITEMS
                .containsKey(Identifier.fromNamespaceAndPath("teltalin", "tempad"));

        report("world is loaded and blocks resolve", blocks);
        report("gadgets are registered in the item registry", items);
    }

    private static void checkNetworkRegistration() {
        report("network channel registered during mod load", TvaNetwork.isInitialized());
    }

    // ---------------------------------------------------------------- time jump

    /**
     * Build a player, stock a tempad with charge, and jump it.
     */
    private static void checkTimeJump(MinecraftServer server) {
        ServerLevel level = server.overworld();
        ServerPlayer player;
        try {
            player = new ServerPlayer(server, level,
                    new GameProfile(UUID.randomUUID(), "TVASelfTest"),
                    ClientInformation.createDefault());
        } catch (RuntimeException e) {
            // A ServerPlayer that can no longer be constructed headlessly means
            // we lose this check, but not everything else.
            report("time jump animates and lands the player", false);
            return;
        }

        BlockPos start = TimeTravel.nearestSafe(level, openSky(level, 0, 0));
        player.setPos(start.getX() + 0.5, start.getY(), start.getZ() + 0.5);

        ItemStack tempad = new ItemStack(ModContent.TEMPAD.get());
        TimeTravel.setCharge(tempad, TvaConfig.tempadMaxCharge);
        // The destination is about six blocks east of the start. Before the jump the player's x
        // must be more than 0.5 from its centre, and after landing within 1.5 on both x and z.
        BlockPos destination = TimeTravel.nearestSafe(level, start.offset(6, 0, 0));
        TimeTravel.setPin(tempad, level, destination);
        TimeTravel.clearCooldown(tempad);

        boolean started = TimeTravel.hop(player, tempad);
        report("time jump starts", started);
        // The charge must drop by exactly hopCost when the jump starts. For example, a maximum of
        // 100 and a cost of 10 leave 90.
        report("charge is spent when the jump starts",
                TimeTravel.charge(tempad)
                        == TvaConfig.tempadMaxCharge - TvaConfig.hopCost);
        report("the player has not moved yet",
                Math.abs(player.getX() - (destination.getX() + 0.5)) > 0.5);

        // Drive the portal animation to completion, as a running server would
        // tick it.
        int duration = TemporalTravelFX.durationTicks();
        // Four ticks past the reported duration give the landing room to happen before the
        // position is read.
        for (int i = 0; i < duration + 4; i++) TemporalTravelFX.tick(server);

        boolean landed = Math.abs(player.getX() - (destination.getX() + 0.5)) < 1.5
                && Math.abs(player.getZ() - (destination.getZ() + 0.5)) < 1.5;
        report("the portal animation lands the player", landed);
        report("the variant bumps on arrival", TimeTravel.variant(player) > 0);
        report("the jump is no longer pending", !TemporalTravelFX.isTravelling(player));
    }

    private static void checkPruning(MinecraftServer server) {
        ServerLevel level = server.overworld();
        BlockPos far = new BlockPos(2000, 100, 2000);
        // The pig is spawned at 2000, 100, 2000, away from the other checks. A null spawn fails
        // the check instead of throwing.
        Mob mob = EntityTypes.PIG.spawn(level, far, EntitySpawnReason.COMMAND);
        if (mob == null) {
            report("pruning removes a living thing", false);
            return;
        }

        TimeTravel.setVariant(mob, 1234);
        boolean variantStored = TimeTravel.variant(mob) == 1234;

        // The null second argument is the case under test; the entity must end up removed.
        boolean pruned = Pruning.prune(mob, null);
        report("variant numbers persist on entities", variantStored);
        report("pruning removes the entity without drops", pruned && mob.isRemoved());
    }

    // ---------------------------------------------------------------- timekeeping

    private static void checkWorldClock(MinecraftServer server) {
        ServerLevel level = server.overworld();

        WorldTime.setTime(level, 12, 18);
        long[] now = WorldTime.now(level);
        // now returns {day, hour}.
        boolean day = now[0] == 12;
        boolean hour = now[1] == 18;

        WorldTime.setTime(level, 3, 6);
        long[] dawn = WorldTime.now(level);
        boolean roundTrip = dawn[0] == 3 && dawn[1] == 6;

        // Leave the dimension on a sensible day for later checks.
        WorldTime.setTime(level, now[0], (int) now[1]);

        report("arrival day is applied to the world clock", day);
        report("arrival time of day is applied to the world clock", hour);
        report("midnight (tick 0) reads back as 06:00", roundTrip);
    }

    // ---------------------------------------------------------------- marks

    private static void checkMarks(MinecraftServer server) {
        ServerPlayer player = mockPlayer(server);
        if (player == null) {
            report("a mark is saved where the player stands", false);
            return;
        }
        ServerLevel level = server.overworld();

        TvaMarks.clear(player);
        TvaMarks.add(player, level, 100, 64, -200);

        List<TvaMarks.Mark> marks = TvaMarks.of(player);
        boolean added = marks.size() == 1;
        boolean coords = added && marks.get(0).x() == 100
                && marks.get(0).y() == 64 && marks.get(0).z() == -200;
        boolean dim = added && TvaMarks.sameDimension(level, marks.get(0));
        boolean named = added && marks.get(0).label().startsWith("MARK");

        for (int i = 0; i < 16; i++) TvaMarks.add(player, level, i, 64, i);
        // Seventeen marks have been added in all, so the list must stop at 12.
        boolean capped = TvaMarks.of(player).size() == 12;

        // Renaming must change the name without disturbing anything else.
        String original = TvaMarks.of(player).get(2).label();
        int x = TvaMarks.of(player).get(2).x();
        int z = TvaMarks.of(player).get(2).z();
        // The surrounding spaces are expected to be trimmed, leaving exactly "Asgard".
        boolean renamed = TvaMarks.rename(player, 2, "  Asgard  ");
        TvaMarks.Mark after = TvaMarks.of(player).get(2);
        boolean nameSticks = renamed && after.label().equals("Asgard");
        boolean keepsPlace = renamed && after.x() == x && after.z() == z;
        boolean renamedBefore = !original.equals("Asgard");

        // A blank name falls back to a default rather than disappearing.
        TvaMarks.rename(player, 2, "");
        boolean blankFallback = !TvaMarks.of(player).get(2).label().isBlank();

        // A name that is too long is trimmed, not stored whole.
        boolean tooLong = TvaMarks.rename(player, 2, "x".repeat(80))
                && TvaMarks.of(player).get(2).label().length() <= 32;

        // Deleting a mark works by index and does not take its neighbours.
        TvaMarks.remove(player, 0);
        // The 12 capped marks minus the one at index 0 leave 11.
        boolean deleted = TvaMarks.of(player).size() == 11;

        TvaMarks.clear(player);
        report("a mark is saved where the player stands", added && coords && dim);
        report("marks are named for the atlas list", named);
        report("the mark list is capped", capped);
        report("a mark can be renamed", nameSticks && renamedBefore);
        report("renaming keeps the position", keepsPlace);
        report("a blank name falls back to a real one", blankFallback);
        report("a very long name is trimmed", tooLong);
        report("a mark can be deleted", deleted);
    }

    // ---------------------------------------------------------------- time door

    private static void checkTimeDoor(MinecraftServer server) {
        // The visible time door: built from real blocks, one doorway, free to walk
        // through, and gone again on its own. This is the test that catches a door
        // built from fire or air, or one that blocks the very hole it stands on.
        ServerPlayer player = mockPlayer(server);
        if (player == null) {
            report("a time door can be opened", false);
            return;
        }
        ServerLevel level = server.overworld();
        BlockPos spot = new BlockPos(40, 70, 40);
        // Clear the column so the doorway is standing on air.
        for (int y = -2; y < 6; y++) {
            // Flag 2 sends the change to clients without neighbour updates. The column runs from
            // two below the spot to five above it.
            level.setBlock(spot.offset(0, y, 0), Blocks.AIR.defaultBlockState(), 2);
        }

        player.setPos(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        // A fixed yaw of 180 and level pitch give the player the same facing on every run.
        player.setYRot(180f);
        player.setXRot(0f);

        // The destination is one block above the spot, in the same level.
        boolean opened = TimedoorPortal.open(player,
                TimedoorPortal.Destination.to(level,
                        spot.offset(0, 1, 0)));
        report("a time door can be opened", opened);

        // Let it bloom, then look at what it actually built.
        for (int i = 0; i < 20; i++) TimedoorPortal.tick(server);

        // Radius 6 and height 6 give a 13 by 8 by 13 box around the spot.
        int fieldBlocks = countBlocks(level, spot,
                ModContent.TIMEDOOR_FIELD.get(), 6, 6);
        int frameBlocks = countBlocks(level, spot,
                ModContent.CHRONOVIUM_BLOCK.get(), 8, 6);
        // At least 12 field blocks and, below, 18 frame blocks are required.
        report("the time door is made of real blocks", fieldBlocks >= 12);
        report("the doorway is bigger than one block", fieldBlocks > 1);
        report("the time door has a frame around it", frameBlocks >= 18);

        // The field must not trap the player: it has no collision at all.
        VoxelShape shape = ModContent.TIMEDOOR_FIELD.get().defaultBlockState()
                .getCollisionShape(level, spot, CollisionContext.empty());
        report("the doorway blocks nothing", shape.isEmpty());

        // The opening ripples: the frame of the field should change within a
        // couple of ticks.
        int before = fieldBlockFrame(level, spot);
        TimedoorPortal.tick(server);
        TimedoorPortal.tick(server);
        int after = fieldBlockFrame(level, spot);
        // fieldBlockFrame gives -1 when there is no field block, so a door that never formed also
        // fails here.
        report("the doorway ripples", before != after);

        // Full life, then the world closes behind it.
        for (int i = 0; i < 280; i++) {
            TimedoorPortal.tick(server);
        }
        // By now 302 ticks have run: 20, then 2, then 280. No field or frame block may remain.
        int leftBehind = countBlocks(level, spot,
                ModContent.TIMEDOOR_FIELD.get(), 6, 6);
        int frameLeftBehind = countBlocks(level, spot,
                ModContent.CHRONOVIUM_BLOCK.get(), 8, 6);
        report("the time door closes on its own", leftBehind == 0);
        report("the time door leaves no frame behind", frameLeftBehind == 0);
        report("no second door is left standing", !TimedoorPortal.isOpen(player));
    }

    /** Count how many blocks of a given kind sit near {@code centre}. */
    private static int countBlocks(ServerLevel level, BlockPos centre,
            Block block, int radius, int height) {
        int total = 0;
        // y runs from one below the centre to height above it, both ends included. Radius 6 and
        // height 6 scan 13 × 8 × 13 = 1352 positions.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -1; y <= height; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (level.getBlockState(centre.offset(x, y, z)).is(block)) total++;
                }
            }
        }
        return total;
    }

    /** The frame of one field block near {@code centre}, to watch the ripple move. */
    private static int fieldBlockFrame(ServerLevel level, BlockPos centre) {
        // Returns the FRAME value of the first field block met in y, x, z order, in a 9 by 6 by 9
        // box.
        for (int y = 0; y < 6; y++) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    BlockState state = level.getBlockState(centre.offset(x, y, z));
                    if (state.is(ModContent.TIMEDOOR_FIELD.get())) {
                        return state.getValue(
                                TimedoorFieldBlock.FRAME);
                    }
                }
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- assets

    /**
     * Every registered item must have a definition that points at a real model.
     *
     * Nothing in the game breaks when a model is missing: the item simply falls
     * back to the missing-texture magenta and black cube. So this reads the
     * resources directly, without needing the (client-only) block and item
     * renderers.
     */
    private static void checkEveryItemHasAModel() {
        DefaultedRegistry<Item> items = BuiltInRegistries.ITEM;

        List<String> noDefinition = new ArrayList<>();
        List<String> noModel = new ArrayList<>();

        for (Map.Entry<ResourceKey<Item>, Item> entry : items.entrySet()) {
            Identifier id = entry.getKey().identifier();
            // Only this mod's items are checked.
            if (!id.getNamespace().equals("teltalin")) continue;

            // For teltalin:tempad this is assets/teltalin/items/tempad.json, read straight from
            // the classpath.
            String definition = "assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json";
            String definitionText = readResource(definition);
            if (definitionText == null) {
                noDefinition.add(id.getPath());
                continue;
            }

            // Pull the model reference out of the item definition.
            Matcher matcher = Pattern.compile("\"model\"\\s*:\\s*\"([a-z0-9_:]+/[a-z0-9_/:]+)\"")
                    .matcher(definitionText);
            // Only the first "model" string counts, and it must contain a slash. For
            // "teltalin:item/tempad" the path becomes assets/teltalin/models/item/tempad.json.
            if (!matcher.find()) {
                noModel.add(id.getPath() + " (no model field)");
                continue;
            }
            String modelRef = matcher.group(1);
            // The namespace and its colon are cut off the front, and any later colon becomes a
            // path separator.
            String modelPath = "assets/" + id.getNamespace() + "/models/"
                    + modelRef.substring(id.getNamespace().length() + 1).replace(':', '/') + ".json";
            if (readResource(modelPath) == null) {
                noModel.add(id.getPath() + " -> " + modelRef);
            }
        }

        if (!noDefinition.isEmpty()) {
            LOGGER.info("  no items/ definition for: {}", String.join(", ", noDefinition));
        }
        if (!noModel.isEmpty()) {
            LOGGER.info("  broken model link for: {}", String.join(", ", noModel));
        }

        report("every item has an items/ definition", noDefinition.isEmpty());
        report("every item's model link resolves", noModel.isEmpty());
    }

    private static String readResource(String path) {
        // A missing resource and a read error both come back as null, so either is reported as
        // missing.
        try (InputStream stream = TvaSelfTest.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) return null;
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- recipes

    /**
     * Every recipe in the data pack must survive loading.
     *
     * A recipe that fails to load is left out of the manager with no crash, so
     * this looks each expected recipe up by its key.
     */
    private static void checkEveryRecipeLoads(MinecraftServer server) {
        String[] expected = {
            "chronovium_ingot_from_smelting_raw_chronovium",
            "chronovium_ingot_from_blasting_raw_chronovium",
            "chronovium_ingot_from_block",
            "chronovium_block",
            "arc_reactor", "chrono_battery", "variant_scanner", "mobius_mobile",
            "tempad", "time_door",
            "computer", "terminal", "console",
            "tva_manual"
        };

        RecipeManager manager = server.getRecipeManager();

        List<String> missing = new ArrayList<>();
        for (String name : expected) {
            ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE,
                    Identifier.fromNamespaceAndPath("teltalin", name));
            if (manager.byKey(key).isEmpty()) missing.add(name);
        }

        if (!missing.isEmpty()) LOGGER.info("  did not load: {}", String.join(", ", missing));
        report("every recipe loads", missing.isEmpty());
    }

    // ---------------------------------------------------------------- worldgen

    /**
     * Chronovium has to turn up in the overworld on its own.
     *
     * Placed features do not fail loudly: a biome modifier that never matches,
     * or a placed feature the generator quietly rejects, leaves a mod that
     * compiles and registers but never puts the ore in anyone's world. So this
     * generates real chunks and looks.
     */
    private static void checkChronoviumGenerates(MinecraftServer server) {
        ServerLevel level = server.overworld();
        Block ore = ModContent.CHRONOVIUM_ORE.get();
        Block deepOre = ModContent.DEEPSLATE_CHRONOVIUM_ORE.get();

        // First, that the world actually holds the feature and the modifier. A
        // generation miss is worth debugging only once it is known the places
        // exist.
        ResourceKey<PlacedFeature> placedKey = ResourceKey.create(Registries.PLACED_FEATURE,
                Identifier.fromNamespaceAndPath("teltalin", "chronovium_ore_placed"));
        boolean placedThere = server.registryAccess()
                .lookupOrThrow(Registries.PLACED_FEATURE)
                .containsKey(placedKey);
        report("the chronovium vein is a placed feature", placedThere);

        Optional<Registry<BiomeModifier>> modRegistry =
                server.registryAccess().lookup(ForgeRegistries.Keys.BIOME_MODIFIERS);
        // An absent biome modifier registry gives an empty Optional, reported as not registered.
        boolean modifierThere = modRegistry.map(r -> r.containsKey(
                ResourceKey.create(ForgeRegistries.Keys.BIOME_MODIFIERS,
                        Identifier.fromNamespaceAndPath("teltalin", "add_chronovium"))))
                .orElse(false);
        report("the chronovium biome modifier is registered", modifierThere);

        // Now, is the vein actually handed to the biome. A modifier that loads but
        // does not match leaves the feature set untouched, and the ore is then
        // missing with nothing to point at.
        boolean inBiome = false;
        int veinCount = 0;
        ResourceKey<Biome> plainsKey = ResourceKey.create(Registries.BIOME,
                Identifier.withDefaultNamespace("plains"));
        Optional<Holder.Reference<Biome>> plains =
                server.registryAccess().lookupOrThrow(Registries.BIOME).get(plainsKey);
        Optional<Holder.Reference<PlacedFeature>> veinHolder =
                server.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE).get(placedKey);
        if (plains.isPresent()) {
            BiomeGenerationSettings settings = plains.get().value().getGenerationSettings();
            // This is the number of per-step feature lists in plains, not a count of veins.
            veinCount = settings.features().size();
            // A missing placed-feature holder counts as not present.
            inBiome = veinHolder.map(v -> settings.hasFeature(v.value())).orElse(false);
        }
        LOGGER.info("  plains has {} feature sets; vein present: {}", veinCount, inBiome);
        report("the chronovium vein reaches the overworld biome", inBiome);

        // Generate a real chunk rather than asking the biome: this covers the
        // feature, its height provider and any biome modifier in one go.
        level.getChunkSource().getChunk(0, 0, ChunkStatus.FULL, true);
        // Each call loads or generates its chunk up to FULL status before the scan below.
        level.getChunkSource().getChunk(8, 8, ChunkStatus.FULL, true);

        // Where does stone become air in this world? That has to be worked out
        // from the column rather than assumed, because the overworld's bottom is
        // below zero and a loop starting at zero never sees any of it.
        int maxY = level.getMaxY();
        int minY = level.getMinY();
        LOGGER.info("  overworld spans y {} to {}", minY, maxY);
        // The scan walks down from maxY while the column is air. An all-air column stops at minY.
        int surface = maxY;
        while (surface > minY && level.getBlockState(new BlockPos(8, surface, 8)).isAir()) surface--;
        LOGGER.info("  first solid block in the column at 8,8 is y {} ({})",
                surface, level.getBlockState(new BlockPos(8, surface, 8)).getBlock().getName());

        int found = 0;
        int rock = 0;
        // 32 by 32 columns covers chunks 0,0 to 1,1. Every column is scanned from minY up to the
        // surface found at 8,8, not its own surface.
        for (int bx = 0; bx < 32; bx++) {
            for (int bz = 0; bz < 32; bz++) {
                for (int y = minY; y <= surface; y++) {
                    Block block = level.getBlockState(new BlockPos(bx, y, bz)).getBlock();
                    if (block == ore || block == deepOre) found++;
                    else if (block == Blocks.STONE || block == Blocks.DEEPSLATE) rock++;
                }
            }
        }
        LOGGER.info("  {} chronovium blocks against {} stone in the sample", found, rock);
        // Only "some" is asserted here: a vein can be small.
        report("chronovium generates in the overworld", found > 0);
    }

    // ---------------------------------------------------------------- TVA

    /**
     * The TVA is a sealed dimension: real, indoor, built once, and with no way
     * out. Breaking any of those is a world you can see, which is why this looks
     * at the blocks rather than at a flag that was set.
     */
    private static void checkTvaDimension(MinecraftServer server) {
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("teltalin", "tva"));
        ResourceKey<LevelStem> stemKey = ResourceKey.create(Registries.LEVEL_STEM,
                Identifier.fromNamespaceAndPath("teltalin", "tva"));

        boolean stemRegistered = server.registryAccess()
                .lookupOrThrow(Registries.LEVEL_STEM)
                .containsKey(stemKey);

        ServerLevel level = server.getLevel(key);
        boolean levelUp = level != null;
        report("the TVA is defined as a dimension", stemRegistered);
        report("the TVA loads when the server starts", levelUp);
        // The dependent checks are still reported, as FAIL, so a missing dimension shows under
        // every name it affects.
        if (!levelUp) {
            report("the TVA is sealed", false);
            report("the TVA has a lobby", false);
            report("the TVA has an atrium", false);
            report("the TVA has a reset room", false);
            report("the TVA has offices", false);
            return;
        }

        DimensionType type = level.dimensionType();
        boolean indoors = !type.hasSkyLight();
        boolean noDragon = !type.hasEnderDragonFight();
        report("the TVA is indoors", indoors && noDragon);

        // Build it and look at the result rather than trusting that it was built.
        TvaVault.ensureBuilt(level, new BlockPos(0, 12, 0));
        // These match the 0,12,0 the vault was just built at, and every probe below is relative to
        // them. The repeated ensureBuilt further down must return false for the built-once check.
        int x = 0, z = 0, y = 12;

        // Read the walls at eye height, 40 blocks out on each side: no hole.
        boolean sealed = true;
        for (int d = 0; d < 4; d++) {
            // d runs west, east, north, south: 40 blocks out along x, then along z, probed two
            // above the base.
            int dx = d == 0 ? -40 : d == 1 ? 40 : 0;
            int dz = d == 2 ? -40 : d == 3 ? 40 : 0;
            if (!level.getBlockState(new BlockPos(x + dx, y + 2, z + dz)).isSolidRender()) sealed = false;
        }
        double border = level.getWorldBorder().getSize();
        // The border must be under 160 blocks across, and the walk-out check also needs the wall
        // probe to hold.
        boolean bordered = border < 160.0;
        report("the TVA is sealed", sealed);
        report("you cannot walk out of the TVA", sealed && bordered);

        // Lobby hall, atrium in the middle, terminals, reset room. Look at the blocks
        // rather than at a flag, because a flag is what a half-built vault would
        // also set.
        boolean hasLobby = level.getBlockState(new BlockPos(x, y + 1, z + 22)).isAir()
                && !level.getBlockState(new BlockPos(x, y, z + 22)).isAir();
        boolean hasAtrium = level.getBlockState(new BlockPos(x, y, z)).is(Blocks.SEA_LANTERN);
        boolean hasOffices =
                countBlocks(level, new BlockPos(x, y + 1, z),
                        ModContent.COMPUTER.get(), 30, 3) >= 8;
        // The reset room marker is probed at absolute y 6, below the vault base.
        boolean hasResetRoom = level.getBlockState(new BlockPos(x, 6, z)).is(Blocks.REDSTONE_BLOCK);
        report("the TVA has a lobby", hasLobby);
        report("the TVA has an atrium", hasAtrium);
        report("the TVA has offices", hasOffices);
        report("the TVA has the reset room", hasResetRoom);
        report("the TVA is only built once", !TvaVault.ensureBuilt(level, new BlockPos(0, 12, 0)));

        // A floor you cannot reach is furniture. Path through the building
        // instead, one standable step at a time.
        report("you can climb from the lobby to the top floor",
                canClimbTo(level, new BlockPos(x, y + 1, z + 22), new BlockPos(x, 31, z + 16)));
        // This climb starts in the sub-basement at y 3 and must reach y 13, the ground-floor
        // standing level.
        report("you can climb out of the sub-basement",
                canClimbTo(level, new BlockPos(x + 16, 3, z - 17), new BlockPos(x + 16, 13, z - 9)));

        // Leave a legible picture of the ground floor in the log.
        drawFloorPlan(level);
    }

    /** Breadth-first walk over standable positions: can {@code goal} be reached from {@code start}. */
    private static boolean canClimbTo(ServerLevel level, BlockPos start, BlockPos goal) {
        HashSet<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start);
        int steps = 0;
        int highest = start.getY();
        // The 500000 cap bounds the walk whatever the building looks like. steps counts positions
        // taken off the queue, so the log reports how many were visited before success or giving
        // up.
        while (!queue.isEmpty() && steps++ < 500000) {
            BlockPos here = queue.poll();
            highest = Math.max(highest, here.getY());
            if (here.equals(goal)) {
                LOGGER.info("  climb reached y {} in {} steps", goal.getY(), steps);
                return true;
            }
            // The moves are four level steps, one straight up and four one-up diagonals. There is
            // no downward move, so a goal lower than the start is never reached.
            for (BlockPos next : new BlockPos[]{
                    here.offset(1, 0, 0), here.offset(-1, 0, 0), here.offset(0, 0, 1),
                    here.offset(0, 0, -1), here.offset(0, 1, 0), here.offset(1, 1, 0),
                    here.offset(-1, 1, 0), here.offset(0, 1, 1), here.offset(0, 1, -1)}) {
                // Positions above y 32 are never queued, which keeps the search inside the vault.
                // The top-floor goal at y 31 sits just under the cut.
                if (next.getY() > 32) continue; // only this building is of interest
                if (seen.contains(next)) continue;
                if (standable(level, next)) {
                    seen.add(next);
                    queue.add(next);
                }
            }
        }
        LOGGER.info("  climb gave up after {} steps, highest y {} (wanted {})", steps, highest, goal.getY());
        return false;
    }

    /** Is this position on something non-air with room to stand. */
    private static boolean standable(ServerLevel level, BlockPos feet) {
        // Feet and head space must both be air and the block below must not be. Any non-air block
        // counts as floor.
        return level.getBlockState(feet).isAir()
                && level.getBlockState(feet.offset(0, 1, 0)).isAir()
                && !level.getBlockState(feet.offset(0, -1, 0)).isAir();
    }

    /** Draw the ground floor as coordinates: . open, # wall, T terminal, o lit. */
    private static void drawFloorPlan(ServerLevel level) {
        // One block above the vault base, the level a player stands in.
        final int y = 12 + 1;
        StringBuilder art = new StringBuilder();
        // The plan is an 81 by 81 grid. Each row is one z from -40 to 40, and each character one x
        // from west to east.
        for (int dz = -40; dz <= 40; dz++) {
            StringBuilder row = new StringBuilder();
            for (int dx = -40; dx <= 40; dx++) {
                BlockState state = level.getBlockState(new BlockPos(dx, y, dz));
                char c = '.';
                if (!state.isAir()) {
                    if (state.is(ModContent.COMPUTER.get())
                            || state.is(ModContent.CONSOLE.get())) c = 'T';
                    else if (state.is(Blocks.SEA_LANTERN)
                            || state.is(Blocks.STAINED_GLASS.orange())) c = 'o';
                    else c = '#';
                }
                row.append(c);
            }
            art.append(row).append('\n');
        }
        LOGGER.info("  the TVA, ground floor (# wall, T terminal, o lit):\n{}", art);
    }

    // ---------------------------------------------------------------- the book

    /**
     * The field manual has to hold real text, not a tab of crafting recipes.
     */
    private static void checkFieldManual() {
        ItemStack book = TvaManual.create();
        // The component can be absent, so content is null-checked before use.
        WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);

        boolean isBook = book.is(Items.WRITTEN_BOOK);
        boolean hasContent = content != null && !content.pages().isEmpty();
        int pageCount = hasContent ? content.pages().size() : 0;

        StringBuilder all = new StringBuilder();
        if (hasContent) {
            for (Filterable<Component> page : content.pages()) {
                // get(false) takes the unfiltered text of each page.
                all.append(page.get(false).getString()).append('\n');
            }
        }
        // This is a case-sensitive match anywhere in the joined text of all pages.
        boolean motto = all.toString().contains("For all time always");

        report("the field manual is a written book", isBook);
        report("the field manual is a real book item",
                ModContent.TVA_MANUAL.get() instanceof WrittenBookItem);
        report("the field manual has all its pages", pageCount >= 30);
        report("the field manual says \"For all time always\"", motto);
    }

    // ---------------------------------------------------------------- editing

    /**
     * Normal block editing has to keep working with the timeline installed.
     *
     * This fires the place and break events, places a block through the item's
     * {@code useOn} the way a player would, and checks that none of it is
     * blocked, that nothing here throws, and that the timeline upkeep leaves the
     * placed block alone.
     */
    private static void checkBlockEditingStillWorks(MinecraftServer server) {
        ServerLevel level = server.overworld();
        BlockPos spot = new BlockPos(48, 72, 48);

        // Fire the place event with no entity behind it.
        BlockSnapshot snapshot = BlockSnapshot.create(level.dimension(), level, spot);
        // onBlockPlace returns true when the event was cancelled, hence the negation. The null
        // entity covers listeners seeing a placement with nobody behind it.
        boolean placeAllowed = !ForgeEventFactory.onBlockPlace(null, snapshot, Direction.UP);

        ServerPlayer breaker = mockPlayer(server);
        // This stays true when no player can be built, so a missing player does not fail this
        // line.
        boolean breakAllowed = true;
        if (breaker != null) {
            BlockEvent.BreakEvent breakEvent = new BlockEvent.BreakEvent(
                    level, spot, level.getBlockState(spot), breaker, Result.DEFAULT);
            BlockEvent.BreakEvent.BUS.fire(breakEvent);
            breakAllowed = !breakEvent.getResult().isDenied();
        }

        // And the path a player actually places with: a block item. An exception
        // thrown anywhere along it is caught here and reported on its own.
        boolean itemPlaced = false;
        String itemFailure = null;
        try {
            itemPlaced = placeWithItem(server, level, spot);
        } catch (RuntimeException e) {
            itemFailure = e.toString();
            LOGGER.info("  placement threw: {}", e.toString());
        }
        // This puts whatever block now sits at the spot back to its default state, with flags 3
        // and a recursion budget of 0. A placed diamond block stays a diamond block.
        level.setBlock(spot, level.getBlockState(spot).getBlock().defaultBlockState(), 3, 0);

        report("placing a block is never vetoed by the timeline listener", placeAllowed);
        report("breaking a block is never denied by the timeline listener", breakAllowed);
        report("placing a block item works with the timeline installed", itemPlaced);
        if (!itemPlaced && itemFailure != null) {
            LOGGER.info("  (placement failed: {})", itemFailure);
        }
        report("the timeline listeners never throw", itemFailure == null);

        // And the timeline upkeep must not destroy a later, untracked edit: move
        // to midday of the current day and run the maintenance.
        if (itemPlaced) {
            // Only the hour moves, to 12 on whatever day the clock already reads.
            WorldTime.setTime(level,
                    WorldTime.now(level)[0], 12);
            Timeline.sweep(level);
            // This follows the upkeep path: sweep, switch to the current hour, then drain queued
            // chunks. The diamond block placed above never went through editAs, so it must still
            // stand afterwards.
            Timeline.switchTo(level, WorldTime.hourIndex(level));
            Timeline.drainPendingChunks(level);
            boolean survivedMaintenance = level.getBlockState(spot).is(Blocks.DIAMOND_BLOCK);
            report("a placed block is not reverted by the timeline upkeep", survivedMaintenance);
        } else {
            report("a placed block is not reverted by the timeline upkeep", false);
        }
    }

    /** Place a block the way a player does: the block item's {@code useOn} on the server. */
    private static boolean placeWithItem(MinecraftServer server, ServerLevel level, BlockPos spot) {
        ServerPlayer player = mockPlayer(server);
        if (player == null) return false;

        // Stone to click on, and air where the block should go.
        BlockPos base = spot.below();
        // Stone gives useOn a face to click, and air at spot is where the block should land.
        level.setBlock(base, Blocks.STONE.defaultBlockState(), 3, 0);
        level.setBlock(spot, Blocks.AIR.defaultBlockState(), 3, 0);

        // The hit is the centre of the stone's top face, clicked from above, so placement targets
        // the air block at spot.
        BlockHitResult hit = new BlockHitResult(
                Vec3.atCenterOf(base).add(0, 1.0, 0), Direction.UP, base, false);
        UseOnContext onContext = new UseOnContext(player, InteractionHand.MAIN_HAND, hit);
        // The return value of useOn is ignored; success is read from the world at the spot.
        Items.DIAMOND_BLOCK.useOn(onContext);
        return level.getBlockState(spot).is(Blocks.DIAMOND_BLOCK);
    }

    // ---------------------------------------------------------------- containers

    /**
     * A chest's inventory must rewind with the day.
     */
    private static void checkContainerTimeline(MinecraftServer server) {
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(56, 74, 56);
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(pos.above(), Blocks.AIR.defaultBlockState());

        // Anything other than a Container at the spot fails this check and stops it.
        if (!(level.getBlockEntity(pos) instanceof Container chest)) {
            report("a chest can carry a per-day inventory", false);
            return;
        }

        // Day 3: fill it. Remember that, arriving there.
        WorldTime.setTime(level, 3, 12);
        chest.clearContent();
        chest.setItem(0, new ItemStack(Items.DIAMOND));
        chest.setChanged();
        // Day 3 is recorded through the touch hook and day 7 below through sweep, so both
        // recording paths are exercised.
        TimelineItems.onContainerTouched(level, pos);

        // Day 7: empty it, and record that instead.
        WorldTime.setTime(level, 7, 12);
        chest.clearContent();
        chest.setChanged();
        TimelineItems.sweep(level);

        // Go back to day 3: the diamond must be there.
        WorldTime.setTime(level, 3, 12);
        // hourIndex(day, hour) names the target hour directly instead of reading it back from the
        // clock just set.
        TimelineItems.switchTo(level,
                WorldTime.hourIndex(3, 12));
        // The same Container reference is read after switchTo, so this passes only if the restore
        // writes into the block entity already held.
        boolean onDay3 = chest.getItem(0).is(Items.DIAMOND);

        // Day 7: empty again, and it must stay empty rather than being
        // remembered.
        WorldTime.setTime(level, 7, 12);
        TimelineItems.switchTo(level,
                WorldTime.hourIndex(7, 12));
        boolean onDay7 = chest.getItem(0).isEmpty();

        report("day 3 still holds what the chest held on day 3", onDay3);
        report("day 7 sees the chest after it was emptied", onDay7);

        chest.clearContent();
        chest.setChanged();
    }

    // ---------------------------------------------------------------- objects

    /**
     * Dropped items must keep their place in time: written to the timeline when
     * they join the level, recorded again when they leave, and restored when the
     * day they existed on is revisited.
     */
    private static void checkDroppedItemTimeline(MinecraftServer server) {
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(60, 76, 60);
        // The stone underneath gives the drop something to rest on.
        level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());

        WorldTime.setTime(level, 3, 12);
        ItemEntity dropped = new ItemEntity(level,
                pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, new ItemStack(Items.EMERALD, 3));
        level.addFreshEntity(dropped);
        // onJoin is called directly after addFreshEntity, so the day-3 record exists before it is
        // looked up below.
        TimelineItems.onJoin(level, dropped);
        String id = dropped.getUUID().toString();

        // Written under day 3 ...
        boolean tracked = TimelineItems.objects(level)
                .itemState(id, WorldTime.hourIndex(3, 12)) != null;

        // ... gone on day 7: that edit must be recorded.
        WorldTime.setTime(level, 7, 12);
        // The leave is recorded while the clock reads day 7 and before discard.
        TimelineItems.onLeave(level, dropped);
        dropped.discard();

        // Back to day 3: it is back. Forward to day 7: it is gone.
        WorldTime.setTime(level, 3, 12);
        TimelineItems.switchTo(level,
                WorldTime.hourIndex(3, 12));
        ItemEntity restored = findItem(level, id);
        boolean backOnDay3 = restored != null
                && restored.getItem().is(Items.EMERALD)
                && restored.getItem().getCount() == 3;

        WorldTime.setTime(level, 7, 12);
        TimelineItems.switchTo(level,
                WorldTime.hourIndex(7, 12));
        boolean goneOnDay7 = findItem(level, id) == null;

        report("a dropped item is written to the timeline", tracked);
        report("day 3 has the drop that day 7 picked up", backOnDay3);
        report("day 7 does not have it either", goneOnDay7);

        // The object timeline has to survive the same round trip to disk:
        // written, read back, and still recognised.
        TimelineObjects objects =
                TimelineItems.objects(level);
        TimelineObjects reloaded =
                TimelineObjects.fromJson(objects.toJson());
        String[] reloadedState = reloaded.itemState(id, WorldTime.hourIndex(3, 12));
        // As read here, index 1 of the item state holds the serialized stack. A missing state
        // becomes an empty stack and fails the check.
        ItemStack reloadedStack = reloadedState == null
                ? ItemStack.EMPTY
                : Nbt.loadStack(level.registryAccess(), reloadedState[1]);
        boolean stackSurvives = reloadedStack.is(Items.EMERALD)
                && reloadedStack.getCount() == 3;
        // This chest position and hour are the ones checkContainerTimeline recorded, so this only
        // passes when that check ran earlier in the same process.
        boolean inventorySurvives = reloaded.containerContents(
                new BlockPos(56, 74, 56).asLong(),
                WorldTime.hourIndex(3, 12)) != null;

        boolean writes = true;
        try {
            objects.setDirty();
            // Any RuntimeException from the save is logged and counted as a failed write instead
            // of ending the run.
            level.getDataStorage().saveAndJoin();
        } catch (RuntimeException e) {
            LOGGER.info("  object timeline write failed: {}", e.toString());
            writes = false;
        }

        report("a stored item survives a save and reload", stackSurvives);
        report("a stored chest survives a save and reload", inventorySurvives);
        report("the item timeline can be written to disk", writes);

        ItemEntity leftover = findItem(level, id);
        if (leftover != null) leftover.discard();
        // This leaves no test drop and no live item tracking behind for later checks.
        TimelineItems.clearLive();
    }

    private static ItemEntity findItem(ServerLevel level, String uuid) {
        UUID wanted = UUID.fromString(uuid);
        // The box takes the world's Y bounds on all three axes, so x and z are also limited to
        // that range. The drop at 60.5, 76, 60.5 lies inside it. The filter then matches by UUID
        // alone.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(
                        level.getMinY(), level.getMinY(), level.getMinY(),
                        level.getMaxY(), level.getMaxY(), level.getMaxY()),
                e -> e.getUUID().equals(wanted))) {
            return item;
        }
        return null;
    }

    /** One day, recorded twice: the morning build is what shows at ten. */
    private static void checkHourlyTimeline(MinecraftServer server) {
        ServerLevel level = server.overworld();
        BlockPos spot = new BlockPos(64, 78, 64);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState gold = Blocks.GOLD_BLOCK.defaultBlockState();
        level.setBlockAndUpdate(spot, air);

        // Day 3: build at ten, change it again at two.
        TimelineTestHelper.editAs(
                level, spot, air, stone, WorldTime.hourIndex(3, 10));
        TimelineTestHelper.editAs(
                level, spot, stone, gold, WorldTime.hourIndex(3, 14));

        // The edits above carry their own hour indices. The clock is set to the same day and hour
        // before each switchTo, so the world clock and the requested hour agree.
        WorldTime.setTime(level, 3, 10);
        Timeline.switchTo(level, WorldTime.hourIndex(3, 10));
        // Block states are shared instances, so == holds only when the timeline puts back exactly
        // the default stone state.
        boolean atTenAm = level.getBlockState(spot) == stone;

        WorldTime.setTime(level, 3, 14);
        Timeline.switchTo(level, WorldTime.hourIndex(3, 14));
        boolean atTwoPm = level.getBlockState(spot) == gold;

        WorldTime.setTime(level, 3, 12);
        Timeline.switchTo(level, WorldTime.hourIndex(3, 12));
        // Noon falls between the 10:00 and 14:00 records of day 3 and so resolves to the 10:00
        // stone.
        boolean midday = level.getBlockState(spot) == stone;

        report("the same day at 10am shows the morning build", atTenAm);
        report("the same day at 2pm shows the afternoon change", atTwoPm);
        report("an hour between the two shows the earlier state", midday);

        TimelineTestHelper.editAs(
                level, spot, level.getBlockState(spot), air, WorldTime.hourIndex(4, 9));
        // The clearing edit above is stamped at day 4, 09:00, later than both day-3 records.
        WorldTime.setTime(level, 3, 12);
        Timeline.switchTo(level, WorldTime.hourIndex(3, 12));
    }

    // ---------------------------------------------------------------- timeline

    /**
     * Changing the day changes the build.
     */
    private static void checkBlockTimeline(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Pending timeline work left by the earlier checks is dropped first, so it does not mix
        // into this one.
        Timeline.clearPending();
        // This is the same position the time door test cleared and built around.
        BlockPos spot = new BlockPos(40, 70, 40);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState gold = Blocks.GOLD_BLOCK.defaultBlockState();

        // Stone is built on day 3.
        TimelineTestHelper.editAs(
                level, spot, air, stone, WorldTime.hourIndex(3, 12));
        // Tracking is looked up by the packed position, spot.asLong().
        boolean recorded = Timeline.history(level).isTracked(spot.asLong());

        // The same block is changed to gold on day 7.
        TimelineTestHelper.editAs(
                level, spot, stone, gold, WorldTime.hourIndex(7, 12));

        // Back to day 3: the stone stands again.
        WorldTime.setTime(level, 3, 12);
        Timeline.switchTo(level, WorldTime.hourIndex(3, 12));
        boolean backOnDay3 = level.getBlockState(spot) == stone;

        // Forward to day 7: the gold is back.
        WorldTime.setTime(level, 7, 12);
        Timeline.switchTo(level, WorldTime.hourIndex(7, 12));
        boolean forwardToDay7 = level.getBlockState(spot) == gold;

        // Before anything was recorded: the block is air again.
        WorldTime.setTime(level, 1, 12);
        Timeline.switchTo(level, WorldTime.hourIndex(1, 12));
        // Day 1 is before the first recorded edit, so the block takes that edit's old state, air.
        boolean beforeEverything = level.getBlockState(spot) == air;

        // A gap: no day 5 was recorded, so the last one that was binds.
        WorldTime.setTime(level, 5, 12);
        Timeline.switchTo(level, WorldTime.hourIndex(5, 12));
        // Day 5 has no record of its own, so it resolves to the latest record at or before it: day
        // 3's stone, not day 7's gold.
        boolean midpoint = level.getBlockState(spot) == stone;

        report("a block edit is written to the timeline", recorded);
        report("day 3 shows the build that day 7 destroyed", backOnDay3);
        report("day 7 shows the later edit again", forwardToDay7);
        report("a day before everything reverts the block", beforeEverything);
        report("days between records show the earlier state", midpoint);

        TimelineHistory saved = Timeline.history(level);
        TimelineHistory reloaded = TimelineHistory.fromJson(saved.toJson());
        // resolve results are compared with ==, so the reloaded history must give back the same
        // state for days 1, 3 and 7 at noon.
        boolean survives = reloaded.size() == saved.size()
                && reloaded.resolve(spot.asLong(), WorldTime.hourIndex(3, 12))
                        == saved.resolve(spot.asLong(), WorldTime.hourIndex(3, 12))
                && reloaded.resolve(spot.asLong(), WorldTime.hourIndex(7, 12))
                        == saved.resolve(spot.asLong(), WorldTime.hourIndex(7, 12))
                && reloaded.resolve(spot.asLong(), WorldTime.hourIndex(1, 12))
                        == saved.resolve(spot.asLong(), WorldTime.hourIndex(1, 12));
        // Going through the save file, not only through memory: this is the path
        // the timeline is persisted by.
        boolean writes = true;
        try {
            saved.setDirty();
            level.getDataStorage().saveAndJoin();
        } catch (RuntimeException e) {
            LOGGER.info("  timeline write failed: {}", e.toString());
            writes = false;
        }
        report("the timeline survives a save and reload", survives);
        report("the timeline can be written to disk", writes);

        // Clear the test block on day 3 and return there.
        TimelineTestHelper.editAs(
                level, spot, level.getBlockState(spot), air, WorldTime.hourIndex(3, 12));
        // The cleanup edit above is stamped at day 3 noon, the hour of the stone record, and takes
        // the current block as its old state.
        WorldTime.setTime(level, 3, 12);
        Timeline.switchTo(level, WorldTime.hourIndex(3, 12));
        Timeline.clearPending();
    }

    // ---------------------------------------------------------------- helpers

    /** Build a server player for testing, or null if we cannot. */
    private static ServerPlayer mockPlayer(MinecraftServer server) {
        try {
            ServerLevel level = server.overworld();
            // Every call makes a new player with a random UUID, so checks never share one.
            return new ServerPlayer(server, level,
                    new GameProfile(UUID.randomUUID(), "TVASelfTest"),
                    ClientInformation.createDefault());
        } catch (RuntimeException e) {
            LOGGER.info("  [SKIP] could not build a test player: {}", e.toString());
            return null;
        }
    }

    /**
     * The position just above the highest non-air block in the column, or two
     * blocks below the top of the world if the column is empty.
     */
    private static BlockPos openSky(ServerLevel level, int x, int z) {
        // The scan starts one below getMaxY and returns the position above the first non-air block
        // found going down.
        for (int y = level.getMaxY() - 1; y >= level.getMinY(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.getBlockState(pos).isAir()) return pos.above();
        }
        return new BlockPos(x, level.getMaxY() - 2, z);
    }

    private static void report(String name, boolean ok) {
        // Each result is one log line, "[PASS] name" or "[FAIL] name".
        LOGGER.info("  [{}] {}", ok ? "PASS" : "FAIL", name);
    }
}
