// Stand-in of the host (Minecraft): a level of blocks and entities. Chunks load on demand, and
// setBlock with flag 1 notifies neighbours (Forge's NeighborNotifyEvent).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * Chunks are made and generated synchronously on first access through getChunk, each firing
 * ChunkEvent.Load; blocks and entities sit in plain maps.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
            net.minecraft.resources.Identifier.withDefaultNamespace("overworld"));
    protected final ResourceKey<Level> dimension;
    protected final DimensionType dimensionType;
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    /** Set while a player's placement runs: block changes are kept as snapshots, their notifications held. */
    public List<BlockSnapshot> capturedBlockSnapshots;

    protected Level(ResourceKey<Level> dimension, DimensionType type) {
        this.dimension = dimension;
        this.dimensionType = type;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public DimensionType dimensionType() { return dimensionType; }

    /**
     * Always false here; in the game the value depends on the side the level runs on.
     */
    public boolean isClientSide() { return false; }

    public int getMinY() { return dimensionType.minY(); }

    public int getMaxY() { return dimensionType.minY() + dimensionType.height() - 1; }

    public WorldBorder getWorldBorder() { return border; }

    public abstract long getGameTime();

    // ---- chunks ----

    /** Lays out a new chunk's blocks. */
    protected abstract void generate(LevelChunk chunk);

    public LevelChunk getChunk(int x, int z) {
        long key = new ChunkPos(x, z).toLong();
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(new ChunkPos(x, z), getMinY(), dimensionType.height());
            chunks.put(key, chunk);
            generate(chunk);
            ChunkEvent.Load.BUS.fire(new ChunkEvent.Load(chunk, this));
        }
        return chunk;
    }

    public boolean hasChunk(int x, int z) { return chunks.containsKey(new ChunkPos(x, z).toLong()); }

    public boolean isLoaded(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }

    private boolean outside(BlockPos pos) { return pos.getY() < getMinY() || pos.getY() > getMaxY(); }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (outside(pos)) return Blocks.AIR.defaultBlockState();
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (outside(pos)) return null;
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntities().get(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /**
     * The recursion limit passed on is not used by setBlock below.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (outside(pos)) return false;
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = chunk.getBlockState(pos.getX(), pos.getY(), pos.getZ());
        if (old == state) return false;
        if (capturedBlockSnapshots != null) capturedBlockSnapshots.add(BlockSnapshot.create(dimension, this, pos));
        chunk.setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
        if (old.getBlock() != state.getBlock()) {
            chunk.getBlockEntities().remove(pos);
            BlockEntity be = state.getBlock().newBlockEntity(pos, state);
            if (be != null) chunk.getBlockEntities().put(pos, be);
        }
        // Flag 2 (UPDATE_CLIENTS) has no effect here, and while snapshots are captured no
        // notification fires from this method.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0 && capturedBlockSnapshots == null) updateNeighbors(pos);
        return true;
    }

    /** Tells the neighbours of a changed block. */
    public void updateNeighbors(BlockPos pos) {
        // Only the Forge event fires here; the game also updates the adjacent blocks when the
        // event is not cancelled.
        BlockEvent.NeighborNotifyEvent.BUS.fire(new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos)));
    }

    /**
     * Empty here, as is playSound below; the game sends the change to watching clients and plays
     * the sound.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // ---- entities ----

    /** Adds a new entity; fires EntityJoinLevelEvent. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        EntityJoinLevelEvent.BUS.fire(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    /** Called by an entity that was removed; fires EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getUUID()) != null) EntityLeaveLevelEvent.BUS.fire(new EntityLeaveLevelEvent(entity, this));
    }

    public Entity getEntity(UUID id) { return entities.get(id); }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e != except && e.getBoundingBox().intersects(area) && filter.test(e)) found.add(e);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : getEntities(null, area, type::isInstance)) {
            if (filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }
}
