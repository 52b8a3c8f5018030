// Stand-in of the host (Minecraft): a server level's chunk source.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) { this.level = level; }

    /**
     * The status is ignored here; the host returns the chunk at that status.
     */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return load || level.hasChunk(x, z) ? level.getChunk(x, z) : null;
    }

    public boolean hasChunk(int x, int z) { return level.hasChunk(x, z); }
}
