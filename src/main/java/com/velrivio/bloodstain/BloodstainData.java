/*
 * Persists, per player UUID, one bloodstain record (marker entity UUID, dimension id, rune count)
 * and one last standing spot (dimension id, packed block position) in world saved data. Both maps
 * live in a single instance kept on the overworld, so every dimension reaches the same data
 * through get. Each change calls setDirty so the game writes it on the next save. save turns each
 * map into a list of Owner/Value rows, and load reads those rows back.
 */
package com.velrivio.bloodstain;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class BloodstainData extends SavedData {
    private final Map<UUID, CompoundTag> stains = new HashMap<>();
    private final Map<UUID, CompoundTag> safePositions = new HashMap<>();

    public static BloodstainData get(ServerLevel level) {
        // Always uses the overworld's storage, whatever level is passed, so a stain dropped in one
        // dimension is found when queried from another.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new Factory<>(BloodstainData::new, (tag, provider) -> BloodstainData.load(tag)), "bk_levels_bloodstains");
    }

    @Nullable
    public CompoundTag stain(UUID player) { return stains.get(player); }
    @Nullable
    public CompoundTag safe(UUID player) { return safePositions.get(player); }

    public void rememberSafe(UUID player, String dimension, long position) {
        CompoundTag current = safePositions.get(player);
        // Skips both the write and the dirty flag when the same spot in the same dimension is
        // already stored, since this can be called again and again while the player stands still.
        if (current != null && current.getLong("Pos") == position && current.getString("Dim").equals(dimension)) return;
        CompoundTag tag = new CompoundTag();
        tag.putString("Dim", dimension);
        tag.putLong("Pos", position);
        safePositions.put(player, tag);
        setDirty();
    }

    public void replace(UUID player, UUID entity, String dimension, long runes) {
        // A zero or negative amount removes any existing stain instead of recording an empty one.
        if (runes <= 0L) {
            clear(player);
            return;
        }
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Marker", entity);
        tag.putString("Dim", dimension);
        tag.putLong("Runes", runes);
        // Overwrites any earlier stain for the player, so each player has at most one.
        stains.put(player, tag);
        setDirty();
    }

    public boolean active(UUID player, UUID entity) {
        CompoundTag tag = stains.get(player);
        // Matches the recorded marker UUID against the given entity, so an older marker entity
        // still in the world no longer counts as active.
        return tag != null && tag.hasUUID("Marker") && tag.getUUID("Marker").equals(entity);
    }

    public long claim(UUID player, UUID entity) {
        if (!active(player, entity)) return 0L;
        // remove cannot return null here because active has just confirmed that the entry exists.
        long runes = stains.remove(player).getLong("Runes");
        setDirty();
        // Clamped so a negative stored count never reaches the caller.
        return Math.max(0L, runes);
    }

    public void clear(UUID player) {
        if (stains.remove(player) != null) setDirty();
    }

    public static BloodstainData load(CompoundTag tag) {
        BloodstainData data = new BloodstainData();
        read(tag, "Stains", data.stains);
        read(tag, "Safe", data.safePositions);
        return data;
    }

    private static void read(CompoundTag tag, String key, Map<UUID, CompoundTag> target) {
        ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
        for (Tag raw : list) {
            // The cast holds because getList was asked for compound elements only. Rows without an
            // Owner UUID are dropped without notice.
            CompoundTag entry = (CompoundTag) raw;
            if (entry.hasUUID("Owner")) target.put(entry.getUUID("Owner"), entry.getCompound("Value").copy());
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) { return save(tag); }

    public CompoundTag save(CompoundTag tag) {
        write(tag, "Stains", stains);
        write(tag, "Safe", safePositions);
        return tag;
    }

    private static void write(CompoundTag tag, String key, Map<UUID, CompoundTag> source) {
        ListTag list = new ListTag();
        source.forEach((player, value) -> {
            CompoundTag row = new CompoundTag();
            row.putUUID("Owner", player);
            // Values are copied so the written tag shares no nested tags with the live maps.
            row.put("Value", value.copy());
            list.add(row);
        });
        tag.put(key, list);
    }
}
