// Stand-in of the host (Minecraft server): levels from the overworld and the mods' dimension files,
// worldgen data (placed features, biome modifiers), recipes, block loot tables, the clock, players and the tick loop.
package net.minecraft.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.DataResources;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.loot.LootTables;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private static final List<String> STEPS = List.of("raw_generation", "lakes", "local_modifications",
            "underground_structures", "surface_structures", "strongholds", "underground_ores",
            "underground_decoration", "fluid_springs", "vegetal_decoration", "top_layer_modification");
    /**
     * Each tag stands for one block here; Minecraft's stone_ore_replaceables also holds granite,
     * diorite and andesite, and deepslate_ore_replaceables also holds tuff.
     */
    private static final Map<String, Block> ORE_TAGS = Map.of("minecraft:stone_ore_replaceables", Blocks.STONE,
            "minecraft:deepslate_ore_replaceables", Blocks.DEEPSLATE);

    private final Path worldDir;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final ServerClockManager clocks = new ServerClockManager();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RecipeManager recipes;
    private final LootTables lootTables = new LootTables();
    private final Biome plains;
    private int tickCount;
    private long gameTime;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        registryAccess.add(new Registry<>(Registries.WORLD_CLOCK)).register(WorldClocks.OVERWORLD.identifier(), new WorldClock("overworld"));
        // Only plains and the_void are registered, unlike Minecraft's full biome list.
        Registry<Biome> biomes = registryAccess.add(new Registry<>(Registries.BIOME));
        plains = biomes.register(Identifier.withDefaultNamespace("plains"), new Biome(Set.of("minecraft:is_overworld")));
        biomes.register(Identifier.withDefaultNamespace("the_void"), new Biome(Set.of()));
        loadWorldgen();
        recipes = RecipeManager.load();
        loadLevels();
        readLevelData();
    }

    // ---- data ----

    private void loadWorldgen() {
        Map<Identifier, JsonObject> configured = DataResources.list("worldgen/configured_feature");
        Registry<PlacedFeature> placed = registryAccess.add(new Registry<>(Registries.PLACED_FEATURE));
        for (Map.Entry<Identifier, JsonObject> e : DataResources.list("worldgen/placed_feature").entrySet()) {
            try {
                placed.register(e.getKey(), placedFeature(e.getValue(), configured));
            } catch (RuntimeException ex) {
                LOGGER.warn("Placed feature {} did not load: {}", e.getKey(), ex.toString());
            }
        }
        Registry<BiomeModifier> modifiers = registryAccess.add(new Registry<>(ForgeRegistries.Keys.BIOME_MODIFIERS));
        for (Map.Entry<Identifier, JsonObject> e : DataResources.list("forge/biome_modifier").entrySet()) {
            JsonObject json = e.getValue();
            // Only forge:add_features modifiers are kept, and below only a '#'-prefixed tag
            // selects biomes; Forge also takes single biome ids and lists and has other modifier
            // types.
            if (!"forge:add_features".equals(json.get("type").getAsString())) continue;
            String biomes = json.get("biomes").getAsString();
            int step = STEPS.indexOf(json.get("step").getAsString());
            List<PlacedFeature> features = new ArrayList<>();
            JsonElement f = json.get("features");
            for (JsonElement id : f.isJsonArray() ? f.getAsJsonArray() : List.of(f)) {
                PlacedFeature feature = placed.getValue(Identifier.parse(id.getAsString()));
                if (feature != null) features.add(feature);
            }
            BiomeModifier modifier = biome -> {
                if (biomes.startsWith("#") && biome.is(biomes.substring(1))) features.forEach(p -> biome.getGenerationSettings().addFeature(step, p));
            };
            modifiers.register(e.getKey(), modifier);
            for (Map.Entry<ResourceKey<Biome>, Biome> b : registryAccess.<Biome>lookupOrThrow(Registries.BIOME).entrySet()) modifier.modify(b.getValue());
        }
    }

    private static PlacedFeature placedFeature(JsonObject json, Map<Identifier, JsonObject> configured) {
        JsonObject config = configured.get(Identifier.parse(json.get("feature").getAsString())).getAsJsonObject("config");
        Map<Block, BlockState> targets = new LinkedHashMap<>();
        for (JsonElement t : config.getAsJsonArray("targets")) {
            JsonObject target = t.getAsJsonObject().getAsJsonObject("target");
            Block from = target.has("tag") ? ORE_TAGS.get(target.get("tag").getAsString())
                    : BuiltInRegistries.BLOCK.getValue(Identifier.parse(target.get("block").getAsString()));
            Identifier to = Identifier.parse(t.getAsJsonObject().getAsJsonObject("state").get("Name").getAsString());
            if (from == null || !BuiltInRegistries.BLOCK.containsKey(to)) throw new IllegalArgumentException("unknown ore target " + t);
            targets.put(from, BuiltInRegistries.BLOCK.getValue(to).defaultBlockState());
        }
        int count = 1, min = -64, max = 320;
        // Only count and height_range placements are read, with absolute heights; other placement
        // modifiers, such as in_square or rarity_filter, are ignored, unlike Minecraft.
        for (JsonElement p : json.getAsJsonArray("placement")) {
            JsonObject placement = p.getAsJsonObject();
            String type = placement.get("type").getAsString();
            if (type.equals("minecraft:count")) count = placement.get("count").getAsInt();
            if (type.equals("minecraft:height_range")) {
                JsonObject h = placement.getAsJsonObject("height");
                min = h.getAsJsonObject("min_inclusive").get("absolute").getAsInt();
                max = h.getAsJsonObject("max_inclusive").get("absolute").getAsInt();
            }
        }
        return new PlacedFeature(targets, config.get("size").getAsInt(), count, min, max);
    }

    private void loadLevels() {
        Registry<LevelStem> stems = registryAccess.add(new Registry<>(Registries.LEVEL_STEM));
        Registry<DimensionType> types = registryAccess.add(new Registry<>(Registries.DIMENSION_TYPE));
        for (Map.Entry<Identifier, JsonObject> e : DataResources.list("dimension_type").entrySet()) {
            JsonObject j = e.getValue();
            types.register(e.getKey(), new DimensionType(j.get("has_skylight").getAsBoolean(),
                    j.has("has_ender_dragon_fight") && j.get("has_ender_dragon_fight").getAsBoolean(),
                    j.get("min_y").getAsInt(), j.get("height").getAsInt()));
        }
        // The overworld is a fixed flat column here: bedrock at y -64, 63 deepslate, 64 stone and
        // grass at y 64, 129 layers in all; Minecraft shapes it with noise.
        List<BlockState> flat = new ArrayList<>();
        flat.add(Blocks.BEDROCK.defaultBlockState());
        flat.addAll(Collections.nCopies(63, Blocks.DEEPSLATE.defaultBlockState()));
        flat.addAll(Collections.nCopies(64, Blocks.STONE.defaultBlockState()));
        flat.add(Blocks.GRASS_BLOCK.defaultBlockState());
        stems.register(Level.OVERWORLD.identifier(), new LevelStem(new DimensionType(true, false, -64, 384), flat, true));
        for (Map.Entry<Identifier, JsonObject> e : DataResources.list("dimension").entrySet()) {
            JsonObject generator = e.getValue().getAsJsonObject("generator");
            List<BlockState> layers = new ArrayList<>();
            // Generators other than minecraft:flat give an empty layer list here, where Minecraft
            // would run them.
            if ("minecraft:flat".equals(generator.get("type").getAsString())) {
                for (JsonElement l : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
                    Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(l.getAsJsonObject().get("block").getAsString()));
                    layers.addAll(Collections.nCopies(l.getAsJsonObject().get("height").getAsInt(), block.defaultBlockState()));
                }
            }
            DimensionType type = types.getValue(Identifier.parse(e.getValue().get("type").getAsString()));
            stems.register(e.getKey(), new LevelStem(type, layers, false));
        }
        for (Map.Entry<ResourceKey<LevelStem>, LevelStem> e : stems.entrySet()) {
            Identifier id = e.getKey().identifier();
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            Path data = key == Level.OVERWORLD ? worldDir.resolve("data")
                    : worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
            levels.put(key, new ServerLevel(this, key, e.getValue(), data));
        }
    }

    private Path levelDat() { return worldDir.resolve("level.dat"); }

    private void readLevelData() {
        if (!Files.exists(levelDat())) return;
        // level.dat is read and written uncompressed in NbtIo's own format with just two keys;
        // Minecraft's level.dat is gzip-compressed NBT.
        try (DataInputStream in = new DataInputStream(Files.newInputStream(levelDat()))) {
            CompoundTag tag = NbtIo.read(in);
            gameTime = tag.getLong("gameTime").orElse(0L);
            clocks.setTotalTicks(overworldClock(), tag.getLong("clock").orElse(0L));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + levelDat(), e);
        }
    }

    // ---- life cycle ----

    /** Builds the command tree, then announces the start. */
    public void start() {
        RegisterCommandsEvent.BUS.fire(new RegisterCommandsEvent(commands.getDispatcher()));
        ServerStartedEvent.BUS.fire(new ServerStartedEvent(this));
    }

    /** One tick: the clock and game time advance, chunks near players load, the tick events fire. */
    public void tickServer() {
        tickCount++;
        gameTime++;
        clocks.addTicks(overworldClock(), 1);
        for (ServerPlayer player : playerList.getPlayers()) {
            int cx = player.blockPosition().getX() >> 4, cz = player.blockPosition().getZ() >> 4;
            for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) player.level().getChunk(cx + x, cz + z);
        }
        TickEvent.ServerTickEvent.Post.BUS.fire(new TickEvent.ServerTickEvent.Post(this));
        // Players tick after ServerTickEvent.Post here; in Forge they tick while the levels tick,
        // before that event, and no Pre events are fired here.
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            player.tick();
            TickEvent.PlayerTickEvent.Post.BUS.fire(new TickEvent.PlayerTickEvent.Post(player));
        }
    }

    /** Saves every level's dirty data and the clock. */
    public void stop() {
        for (ServerLevel level : levels.values()) level.getDataStorage().saveAndJoin();
        CompoundTag tag = new CompoundTag();
        tag.putLong("gameTime", gameTime);
        tag.putLong("clock", clocks.getTotalTicks(overworldClock()));
        try {
            Files.createDirectories(worldDir);
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(levelDat()))) {
                NbtIo.write(tag, out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + levelDat(), e);
        }
    }

    // ---- access ----

    private Holder<WorldClock> overworldClock() { return registryAccess.get(WorldClocks.OVERWORLD).orElseThrow(); }

    public RegistryAccess registryAccess() { return registryAccess; }

    public ServerClockManager clockManager() { return clocks; }

    public RecipeManager getRecipeManager() { return recipes; }

    public LootTables getLootTables() { return lootTables; }

    public Commands getCommands() { return commands; }

    public PlayerList getPlayerList() { return playerList; }

    public Biome overworldBiome() { return plains; }

    public int getTickCount() { return tickCount; }

    public long getGameTime() { return gameTime; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public void sendSystemMessage(Component message) { LOGGER.info(message.getString()); }
}
