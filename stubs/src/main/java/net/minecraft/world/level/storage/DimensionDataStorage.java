// Stand-in of the host (Minecraft): a level's saved data, read from and written to its data folder.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Data is read on first request and written synchronously on save.
 */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    private Path file(Identifier id) { return folder.resolve(id.getNamespace()).resolve(id.getPath() + ".dat"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData data = cache.get(type.id());
        if (data == null) {
            Path file = file(type.id());
            if (Files.exists(file)) {
                try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                    data = type.codec().decode(NbtIo.read(in).get("data"));
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + file, e);
                }
            } else {
                data = type.constructor().get();
            }
            cache.put(type.id(), data);
            types.put(type.id(), type);
        }
        return (T) data;
    }

    /** Writes every dirty entry. */
    public void saveAndJoin() {
        for (Map.Entry<Identifier, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            // No data version is stored beside the data, unlike the game's saved files.
            root.put("data", encode(types.get(e.getKey()), e.getValue()));
            Path file = file(e.getKey());
            try {
                Files.createDirectories(file.getParent());
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
                    NbtIo.write(root, out);
                }
            } catch (IOException ex) {
                throw new IllegalStateException("cannot write " + file, ex);
            }
            e.getValue().setDirty(false);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> net.minecraft.nbt.Tag encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encode((T) data);
    }
}
