package com.velrivio.level;

import com.velrivio.stat.Stat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Per-player level data, saved to and loaded from NBT. Stat arrays are indexed by Stat ordinal,
 * but they are saved under each stat's id.
 */
public class LevelData implements INBTSerializable<CompoundTag> {

    /**
     * Lookup used to encode and decode stash items. The no-argument serializeNBT and
     * deserializeNBT, and copyFrom, all use whatever is set here, and it stays EMPTY until one of
     * the provider overloads runs, or copyFrom takes the other object's.
     */
    public HolderLookup.Provider registries = RegistryAccess.EMPTY;

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider lookup) {
        // Stored before delegating, so the stash pages are encoded with this lookup.
        this.registries = lookup;
        return this.serializeNBT();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider lookup, CompoundTag tag) {
        // Stored before delegating, so the stash pages are decoded with this lookup.
        this.registries = lookup;
        this.deserializeNBT(tag);
    }

    private int level = 1;
    private long runes = 0;
    private int statPoints = 0;

    /** Chosen starting class id; empty until one is set. */
    private String startingClass = "";

    /** The class's starting stats, stored when the class is set. */
    private final int[] classBase = new int[Stat.VALUES.length];

    /** The selected starting class id; empty until chosen. */
    public String startingClass() {
        return startingClass;
    }

    /** Starting value for a stat, or the fallback while no class is chosen. */
    public int classBase(Stat stat, int fallback) {
        // The stored values only count once a class id is set. With an empty id the caller's
        // fallback is returned instead.
        return startingClass.isEmpty() ? fallback : classBase[stat.ordinal()];
    }

    /** Stores the class choice; the id, the stat count and each stat's 1..99 range are validated here. */
    public void setStartingClass(String id, int[] values) {
        if (id == null || id.isBlank() || values.length != classBase.length) {
            throw new IllegalArgumentException("Invalid starting class");
        }
        // Every check runs before any field changes, so a rejected call keeps the previous class
        // and stats.
        for (int value : values) {
            if (value < 1 || value > 99) {
                throw new IllegalArgumentException("Invalid starting stat");
            }
        }
        startingClass = id;
        // Copied into the field, so later writes to the caller's array don't change the stored
        // stats.
        System.arraycopy(values, 0, classBase, 0, values.length);
    }
    private int championLevel = 0;
    private boolean adoptedVanillaLevel = false;

    /** Whether the class stone has been handed out to this character. */
    private boolean classStoneReceived = false;

    public boolean hasReceivedClassStone() {
        return classStoneReceived;
    }

    public void markClassStoneReceived() {
        classStoneReceived = true;
    }

    /**
     * Points spent per stat, indexed by ordinal; never negative.
     */
    private final int[] allocated = new int[Stat.VALUES.length];

    /** Graces discovered and not forgotten, in the order discovered. */
    private final List<GlobalPos> discoveredGraces = new ArrayList<>();
    /**
     * Kept as a raw tag with a "Dim" string and a "Pos" long, and parsed again on every read.
     */
    private CompoundTag lastRestedGrace;

    /** Slots per stash page. */
    public static final int STASH_PAGE_SIZE = 54;

    /** Where the player last rested, or null if unset or the dimension id is unreadable. */
    public GlobalPos getLastRestedGrace() {
        if (lastRestedGrace == null) return null;
        // tryParse gives null for a malformed id, so an unreadable dimension returns null rather
        // than throwing.
        ResourceLocation dimension = ResourceLocation.tryParse(lastRestedGrace.getString("Dim"));
        return dimension == null ? null : GlobalPos.of(
                ResourceKey.create(Registries.DIMENSION, dimension),
                BlockPos.of(lastRestedGrace.getLong("Pos")));
    }

    public void setLastRestedGrace(GlobalPos pos) {
        // Replaces any earlier value.
        lastRestedGrace = new CompoundTag();
        lastRestedGrace.putString("Dim", pos.dimension().location().toString());
        lastRestedGrace.putLong("Pos", pos.pos().asLong());
    }

    /** Stash pages in order. */
    private final List<SimpleContainer> stashPages = new ArrayList<>();


    private int offence = 0;
    private int defence = 0;
    private boolean overLevelled = false;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        // Level never drops below 1.
        this.level = Math.max(1, level);
    }

    public long getRunes() {
        return runes;
    }

    public void setRunes(long runes) {
        // Runes never go below 0.
        this.runes = Math.max(0, runes);
    }

    public void addRunes(long amount) {
        // Saturates rather than wrapping. For example, runes at Long.MAX_VALUE - 10 plus 50 stays
        // at Long.MAX_VALUE. A negative amount floors at 0: 30 plus -50 gives 0.
        setRunes(amount > 0 && amount > Long.MAX_VALUE - runes ? Long.MAX_VALUE : runes + amount);
    }

    public int getChampionLevel() {
        return championLevel;
    }

    public void setChampionLevel(int championLevel) {
        // Never negative.
        this.championLevel = Math.max(0, championLevel);
    }

    /** @return true if this is a new discovery rather than an existing entry. */
    public boolean discoverGrace(GlobalPos pos) {
        // The linear contains check means this path never adds a duplicate.
        if (discoveredGraces.contains(pos)) return false;
        discoveredGraces.add(pos);
        return true;
    }

    public void forgetGrace(GlobalPos pos) {
        // Removes the matching entry; does nothing if it is absent.
        discoveredGraces.remove(pos);
    }

    public List<GlobalPos> getDiscoveredGraces() {
        // Read-only view that reflects later discoveries and forgets.
        return Collections.unmodifiableList(discoveredGraces);
    }

    /** The page container, growing the page list as needed. */
    public SimpleContainer getStashPage(int page) {
        while (stashPages.size() <= page) stashPages.add(new SimpleContainer(STASH_PAGE_SIZE));
        // Asking for page 3 on an empty list creates pages 0 to 3, 54 slots each. A negative page
        // throws IndexOutOfBoundsException.
        return stashPages.get(page);
    }

    public int getAllocated(Stat stat) {
        return allocated[stat.ordinal()];
    }

    public void setAllocated(Stat stat, int value) {
        // Negative values are stored as 0.
        allocated[stat.ordinal()] = Math.max(0, value);
    }

    /** @return the sum of every allocation - points the player has spent. */
    public int totalAllocated() {
        int total = 0;
        for (int value : allocated) total += value;
        return total;
    }

    /** Clears every allocation. @return how many points were freed. */
    public int clearAllocations() {
        // The total is read before clearing, so the refund matches what was just spent.
        int refund = totalAllocated();
        Arrays.fill(allocated, 0);
        return refund;
    }

    public boolean hasAdoptedVanillaLevel() {
        return adoptedVanillaLevel;
    }

    public void markVanillaLevelAdopted() {
        adoptedVanillaLevel = true;
    }

    public int getStatPoints() {
        return statPoints;
    }

    public void setStatPoints(int statPoints) {
        // Floors at zero; adding -5 to 3 points gives 0.
        this.statPoints = Math.max(0, statPoints);
    }

    public void addStatPoints(int delta) {
        setStatPoints(statPoints + delta);
    }

    public int getOffence() {
        return offence;
    }

    public int getDefence() {
        return defence;
    }

    public boolean isOverLevelled() {
        return overLevelled;
    }

    /** @return true if anything changed, so the caller knows to sync. */
    public boolean setDerived(int offence, int defence, boolean overLevelled) {
        // Returns false when nothing changed, so the caller can skip a sync.
        if (offence == this.offence && defence == this.defence && overLevelled == this.overLevelled) {
            return false;
        }
        this.offence = offence;
        this.defence = defence;
        this.overLevelled = overLevelled;
        return true;
    }

    /**
     * Copies by value. The arrays and the rested-grace tag are copied, and stash pages are rebuilt
     * through a tag round trip with this object's registries (the other object's while this one's
     * are still EMPTY), so no container is shared with the other object.
     */
    public void copyFrom(LevelData other) {
        if (registries == RegistryAccess.EMPTY) registries = other.registries;
        this.level = other.level;
        this.startingClass = other.startingClass;
        System.arraycopy(other.classBase, 0, this.classBase, 0, this.classBase.length);
        this.runes = other.runes;
        this.statPoints = other.statPoints;
        this.championLevel = other.championLevel;
        this.adoptedVanillaLevel = other.adoptedVanillaLevel;
        this.classStoneReceived = other.classStoneReceived;
        System.arraycopy(other.allocated, 0, this.allocated, 0, this.allocated.length);
        this.discoveredGraces.clear();
        this.lastRestedGrace = other.lastRestedGrace == null ? null : other.lastRestedGrace.copy();
        this.discoveredGraces.addAll(other.discoveredGraces);
        // Cleared first; getStashPage then regrows the list to the other object's page count.
        this.stashPages.clear();
        for (int i = 0; i < other.stashPages.size(); i++) {
            getStashPage(i).fromTag(other.stashPages.get(i).createTag(registries), registries);
        }
        this.offence = other.offence;
        this.defence = other.defence;
        this.overLevelled = other.overLevelled;
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Level", level);
        tag.putString("StartingClass", startingClass);
        CompoundTag classStats = new CompoundTag();
        for (Stat stat : Stat.VALUES) {
            // Keyed by stat id, not ordinal, so reordering Stat keeps saved values. Renaming an id
            // loses them.
            classStats.putInt(stat.id(), classBase[stat.ordinal()]);
        }
        tag.put("ClassBase", classStats);
        tag.putLong("Runes", runes);
        tag.putInt("StatPoints", statPoints);
        tag.putInt("ChampionLevel", championLevel);
        tag.putBoolean("AdoptedVanillaLevel", adoptedVanillaLevel);
        tag.putBoolean("ClassStoneReceived", classStoneReceived);
        CompoundTag stats = new CompoundTag();
        for (Stat stat : Stat.VALUES) {
            stats.putInt(stat.id(), allocated[stat.ordinal()]);
        }
        tag.put("Stats", stats);
        ListTag graces = new ListTag();
        for (GlobalPos pos : discoveredGraces) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Dim", pos.dimension().location().toString());
            entry.putLong("Pos", pos.pos().asLong());
            graces.add(entry);
        }
        tag.put("Graces", graces);
        // Omitted when the player has never rested.
        if (lastRestedGrace != null) tag.put("LastRestedGrace", lastRestedGrace.copy());
        ListTag pages = new ListTag();
        for (SimpleContainer page : stashPages) {
            CompoundTag entry = new CompoundTag();
            entry.put("Items", page.createTag(registries));
            pages.add(entry);
        }
        tag.put("StashPages", pages);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // A missing key reads as 0, so an absent level loads as 1.
        level = Math.max(1, tag.getInt("Level"));
        startingClass = tag.getString("StartingClass");
        CompoundTag startingStats = tag.getCompound("ClassBase");
        for (Stat stat : Stat.VALUES) {
            int value = startingStats.getInt(stat.id());
            // A saved 0 becomes 1 and a saved 150 becomes 99; either one also clears the class.
            classBase[stat.ordinal()] = Math.max(1, Math.min(99, value));
            // An out-of-range saved base stat invalidates the saved class choice.
            if (value < 1 || value > 99) startingClass = "";
        }
        runes = Math.max(0, tag.getLong("Runes"));
        statPoints = Math.max(0, tag.getInt("StatPoints"));
        championLevel = Math.max(0, tag.getInt("ChampionLevel"));
        adoptedVanillaLevel = tag.getBoolean("AdoptedVanillaLevel");
        classStoneReceived = tag.getBoolean("ClassStoneReceived");
        CompoundTag stats = tag.getCompound("Stats");
        for (Stat stat : Stat.VALUES) {
            allocated[stat.ordinal()] = Math.max(0, stats.getInt(stat.id()));
        }
        discoveredGraces.clear();
        // Reset first, so a tag without this key doesn't keep the previous value.
        lastRestedGrace = null;
        if (tag.contains("LastRestedGrace", Tag.TAG_COMPOUND)) {
            CompoundTag saved = tag.getCompound("LastRestedGrace");
            ResourceLocation dimension = ResourceLocation.tryParse(saved.getString("Dim"));
            // Kept only if "Dim" parses and "Pos" is a long; otherwise it stays null.
            if (dimension != null && saved.contains("Pos", Tag.TAG_LONG)) {
                lastRestedGrace = saved.copy();
            }
        }
        // The type filter gives an empty list when the key is missing or holds other tags, so
        // every element read here is a CompoundTag.
        for (Tag raw : tag.getList("Graces", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) raw;
            ResourceLocation dimension = ResourceLocation.tryParse(entry.getString("Dim"));
            // Entries with an unreadable dimension are dropped. This loop does not check for
            // duplicates.
            if (dimension == null) continue;
            ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, dimension);
            discoveredGraces.add(GlobalPos.of(dimensionKey, BlockPos.of(entry.getLong("Pos"))));
        }
        // Cleared before rebuilding, so the page count matches the saved list.
        stashPages.clear();
        ListTag pages = tag.getList("StashPages", Tag.TAG_COMPOUND);
        for (int i = 0; i < pages.size(); i++) {
            getStashPage(i).fromTag(pages.getCompound(i).getList("Items", Tag.TAG_COMPOUND), registries);
        }
        // Migrate the pre-pages single 27-slot stash into page 0.
        if (tag.contains("Stash")) {
            // The old stash had 27 slots, which map onto slots 0 to 26 of page 0.
            SimpleContainer legacy = new SimpleContainer(27);
            legacy.fromTag(tag.getList("Stash", Tag.TAG_COMPOUND), registries);
            SimpleContainer first = getStashPage(0);
            for (int i = 0; i < legacy.getContainerSize(); i++) {
                // Only non-empty old slots are written, replacing whatever page 0 held at that
                // index.
                if (!legacy.getItem(i).isEmpty()) first.setItem(i, legacy.getItem(i));
            }
        }
    }
}
