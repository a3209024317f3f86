/*
 * Holds per-level saved data: encounter rosters keyed by packed bonfire position, and a map from
 * string keys to bonfire positions. get returns the level's instance stored under a fixed name,
 * and load and save convert both maps to and from the "Rosters" and "Structures" NBT lists.
 * Callers edit rosters directly and must call setDirty so the change gets written.
 */
package com.velrivio.grace;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent bonfire encounter rosters and generation bookkeeping. */
public final class EncounterData extends SavedData {
    /**
     * This registry-aware overload delegates to the plain save and does not use the registries.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) { return save(tag); }
    /**
     * Package-private so BonfireEncounters edits roster tags in place; keys are BlockPos.asLong
     * values, and insertion order is kept when saving.
     */
    final Map<Long, CompoundTag> rosters = new LinkedHashMap<>();
    final Map<String, Long> structures = new LinkedHashMap<>();

    public boolean hasStructure(String key) { return structures.containsKey(key); }
    public void recordStructure(String key, long bonfire) { structures.put(key, bonfire); setDirty(); }

    /**
     * computeIfAbsent returns the cached instance, or loads it from storage, or creates an empty
     * one.
     */
    public static EncounterData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(EncounterData::new, (tag, registries) -> load(tag)), "bk_levels_encounters");
    }

    public static EncounterData load(CompoundTag tag) {
        EncounterData data = new EncounterData();
        for (Tag value : tag.getList("Rosters", Tag.TAG_COMPOUND)) {
            CompoundTag roster = (CompoundTag) value;
            // Each roster's key comes from its own "Bonfire" value; if two rosters share a value,
            // the later one replaces the earlier.
            data.rosters.put(roster.getLong("Bonfire"), roster.copy());
        }
        for (Tag value : tag.getList("Structures", Tag.TAG_COMPOUND)) {
            CompoundTag structure = (CompoundTag) value;
            data.structures.put(structure.getString("Key"), structure.getLong("Bonfire"));
        }
        return data;
    }

    public CompoundTag save(CompoundTag tag) {
        ListTag rosters = new ListTag();
        // Copies are written, so the saved tag does not share roster tags with the live map.
        this.rosters.values().forEach(roster -> rosters.add(roster.copy()));
        tag.put("Rosters", rosters);
        ListTag structures = new ListTag();
        this.structures.forEach((key, bonfire) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Key", key);
            entry.putLong("Bonfire", bonfire);
            structures.add(entry);
        });
        tag.put("Structures", structures);
        return tag;
    }
}
