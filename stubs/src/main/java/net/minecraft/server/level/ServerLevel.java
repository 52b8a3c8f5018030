// Stand-in of the host (Minecraft): a server level. Its generator lays the dimension's flat layers
// and, in the overworld, scatters the placed ore features the biome holds (a plain uniform scatter).
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final LevelStem stem;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelStem stem, Path dataFolder) {
        super(dimension, stem.type());
        this.server = server;
        this.stem = stem;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer getServer() { return server; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public ServerClockManager clockManager() { return server.clockManager(); }

    public long getOverworldClockTime() {
        return server.clockManager().getTotalTicks(registryAccess().get(WorldClocks.OVERWORLD).orElseThrow());
    }

    @Override
    public long getGameTime() { return server.getGameTime(); }

    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) list.add(p);
        return list;
    }

    /** Adds an entity that keeps its UUID; refused when one with that UUID is already here. */
    public boolean addWithUUID(Entity entity) { return addFreshEntity(entity); }

    /** Particles are not drawn; returns how many would be sent. */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        return count;
    }

    /** The y above the highest non-air block of a column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored here, whereas the host reads the chosen heightmap, and
        // some types skip leaves or blocks that do not block motion.
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        return getMinY();
    }

    @Override
    protected void generate(LevelChunk chunk) {
        int bx = chunk.getPos().x() << 4, bz = chunk.getPos().z() << 4;
        List<BlockState> layers = stem.layers();
        for (int i = 0; i < layers.size(); i++) {
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) chunk.setBlockState(bx + x, getMinY() + i, bz + z, layers.get(i));
        }
        if (!stem.overworldFeatures()) return;
        // The scatter is seeded only from the chunk position and the dimension id, whereas the
        // host's decoration seed also takes in the world seed.
        Random random = new Random(chunk.getPos().toLong() * 31 + dimension.identifier().hashCode());
        for (List<PlacedFeature> step : server.overworldBiome().getGenerationSettings().features()) {
            for (PlacedFeature f : step) {
                for (int n = 0; n < f.count(); n++) {
                    int x = bx + random.nextInt(16), z = bz + random.nextInt(16);
                    int y = f.minY() + random.nextInt(Math.max(1, f.maxY() - f.minY() + 1));
                    for (int i = 0; i < f.size(); i++) {
                        int px = x + random.nextInt(3) - 1, py = y + random.nextInt(3) - 1, pz = z + random.nextInt(3) - 1;
                        // A block that falls outside this chunk is dropped, whereas the host lets
                        // a feature write into the neighbouring chunks.
                        if ((px >> 4) != chunk.getPos().x() || (pz >> 4) != chunk.getPos().z()) continue;
                        if (py < getMinY() || py > getMaxY()) continue;
                        Block here = chunk.getBlockState(px, py, pz).getBlock();
                        for (Map.Entry<Block, BlockState> t : f.targets().entrySet()) {
                            // A target matches one exact block here, not the host's rule tests
                            // such as block tags.
                            if (t.getKey() == here) chunk.setBlockState(px, py, pz, t.getValue());
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() { return "ServerLevel[" + dimension.identifier() + "]"; }
}
