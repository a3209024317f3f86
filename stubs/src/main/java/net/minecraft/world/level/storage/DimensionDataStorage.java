// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, read from and written to <name>.dat files.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    /** A null folder keeps the data in memory only. */
    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) {
            return data;
        }
        T fresh = factory.constructor().get();
        set(name, fresh);
        return fresh;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached == null && !cache.containsKey(name)) {
            CompoundTag tag = read(name);
            cached = tag == null ? null : factory.deserializer().apply(tag.getCompound("data"), registries);
            cache.put(name, cached);
        }
        return (T) cached;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }

    private CompoundTag read(String name) {
        if (dataFolder == null || !Files.isRegularFile(file(name))) {
            return null;
        }
        try {
            return NbtIo.readCompressed(file(name));
        } catch (IOException e) {
            // A read failure throws here, unlike Minecraft, which logs the error and treats the
            // data as absent.
            throw new UncheckedIOException("Could not read saved data " + name, e);
        }
    }

    /** The tag a piece of saved data is stored as: its own tag under "data". */
    public CompoundTag saveTag(String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            return null;
        }
        CompoundTag tag = new CompoundTag();
        // No DataVersion is stored beside the data, and reading applies no data fixing, unlike
        // Minecraft.
        tag.put("data", data.save(new CompoundTag(), registries));
        return tag;
    }

    /** Writes every changed piece of data to its file and marks it clean. */
    public void save() {
        if (dataFolder == null) {
            return;
        }
        try {
            Files.createDirectories(dataFolder);
            for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
                SavedData data = entry.getValue();
                if (data != null && data.isDirty()) {
                    NbtIo.writeCompressed(saveTag(entry.getKey()), file(entry.getKey()));
                    data.setDirty(false);
                }
            }
        } catch (IOException e) {
            // A write failure throws here and ends the loop, unlike Minecraft, which logs each
            // failed file.
            throw new UncheckedIOException("Could not write saved data to " + dataFolder, e);
        }
    }
}
