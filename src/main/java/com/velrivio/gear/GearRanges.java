package com.velrivio.gear;

import com.velrivio.VelriVio;
import com.velrivio.config.BKConfig;
import com.velrivio.weapon.WeaponEvents;
import com.velrivio.weapon.WeaponProfiles;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;

/**
 * Caps on the entry level of gear, read from the {@code gearRanges} and
 * {@code gearTierRanges} settings.
 * <p>
 * Resolution order, first match wins:
 * <ol>
 *   <li>exact item id ({@code minecraft:stick=0-20})</li>
 *   <li>item tag ({@code #c:tools/mace=...}); of several matching tags the lowest cap wins</li>
 *   <li>the weapon tier, via {@code gearTierRanges}</li>
 *   <li>mod namespace ({@code create:*=60-80})</li>
 *   <li>global fallback ({@code *=0-...})</li>
 *   <li>otherwise a cap of {@code maxGearLevel}</li>
 * </ol>
 * Tables are parsed once and cached; {@link #invalidate} drops the cache.
 */
public final class GearRanges {

    /** An upper bound on an item's entry level. */
    public record Cap(int max) {
        /** The level a piece with this cap enters at, before grid-snapping. */
        public int clamp(int level) {
            // Only an upper bound is applied; levels below the cap pass through unchanged.
            return Math.min(max, level);
        }
    }

    private record Tables(Map<ResourceLocation, Cap> byId, Map<ResourceLocation, Cap> byTag,
                          Map<String, Cap> byNamespace, Cap global, Map<String, Cap> byTier) {}

    /**
     * Volatile so a rebuilt table is seen by all threads. Two threads may both build it at once,
     * and the last write wins.
     */
    private static volatile Tables cache;

    private GearRanges() {}

    /** Drops the cached tables; call on config reload. */
    public static void invalidate() {
        cache = null;
    }

    private static Tables tables() {
        Tables built = cache;
        if (built != null) return built;

        Map<ResourceLocation, Cap> byId = new LinkedHashMap<>();
        Map<ResourceLocation, Cap> byTag = new LinkedHashMap<>();
        Map<String, Cap> byNamespace = new LinkedHashMap<>();
        Cap global = null;
        int cap = BKConfig.COMMON.maxGearLevel.get();

        for (String raw : BKConfig.COMMON.gearRanges.get()) {
            if (raw == null) continue;
            String entry = raw.trim();
            if (entry.isEmpty()) continue;

            int split = entry.indexOf('=');
            // A split at 0 means the key is empty, and a split at the end means there is no value
            // after '='.
            if (split <= 0 || split == entry.length() - 1) {
                VelriVio.LOGGER.warn("Ignoring gear range without a 'thing=min-max' value: {}", entry);
                continue;
            }
            String key = entry.substring(0, split).trim();
            Cap range = parseCap(entry.substring(split + 1).trim(), cap);
            if (range == null || key.isEmpty()) {
                VelriVio.LOGGER.warn("Ignoring malformed gear range: {}", entry);
                continue;
            }

            if (key.equals("*")) {
                global = range;
            } else if (key.endsWith(":*")) {
                // Only the namespace before ":*" is kept; for example, "create:*" is stored as
                // "create".
                byNamespace.put(key.substring(0, key.length() - 2), range);
            } else if (key.startsWith("#")) {
                ResourceLocation id = ResourceLocation.tryParse(key.substring(1));
                if (id == null) {
                    VelriVio.LOGGER.warn("Ignoring gear range with an unparseable id: {}", key);
                    continue;
                }
                // Later entries with the same key replace earlier ones in every table.
                byTag.put(id, range);
            } else {
                ResourceLocation id = ResourceLocation.tryParse(key);
                if (id == null) {
                    VelriVio.LOGGER.warn("Ignoring gear range with an unparseable id: {}", key);
                    continue;
                }
                byId.put(id, range);
            }
        }

        // Ranges keyed by weapon tier id.
        Map<String, Cap> byTier = new LinkedHashMap<>();
        for (String raw : BKConfig.COMMON.gearTierRanges.get()) {
            if (raw == null) continue;
            String entry = raw.trim();
            int split = entry.indexOf('=');
            // Tier entries that have no '=' or no value are skipped without a warning, unlike gear
            // range entries.
            if (split <= 0 || split == entry.length() - 1) continue;
            Cap range = parseCap(entry.substring(split + 1).trim(), cap);
            if (range == null) {
                VelriVio.LOGGER.warn("Ignoring malformed gear tier range: {}", entry);
                continue;
            }
            // Tier keys are lower-cased with the ROOT locale, so lookups by tier id must also be
            // lower-case.
            byTier.put(entry.substring(0, split).trim().toLowerCase(Locale.ROOT), range);
        }

        built = new Tables(byId, byTag, byNamespace, global, byTier);
        cache = built;
        return built;
    }

    /** Parses "40-75" (or a bare "60"); the larger bound is kept and clamped to 0..cap. */
    static Cap parseCap(String text, int cap) {
        try {
            // The search starts after a leading '-' so a negative lower bound parses; for example,
            // "-5-20" gives 20, and "40-75" gives 75.
            int dash = text.indexOf('-', text.startsWith("-") ? 1 : 0);
            int max = dash < 0
                    ? Integer.parseInt(text.trim())
                    : Math.max(Integer.parseInt(text.substring(0, dash).trim()),
                    Integer.parseInt(text.substring(dash + 1).trim()));
            // A negative maximum becomes 0 and anything above maxGearLevel becomes maxGearLevel.
            return new Cap(Math.max(0, Math.min(cap, max)));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * The entry cap for a piece of gear, resolved in the order listed on this class.
     * An item with no matching rule gets a cap of {@code maxGearLevel}.
     */
    public static Cap rangeFor(ItemStack stack) {
        Tables tables = tables();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null) {
            Cap exact = tables.byId().get(id);
            if (exact != null) return exact;
        }
        Cap fromTag = null;
        // Each tag's TagKey is recreated for every lookup; the lowest cap among matching tags
        // wins, whatever order the tags were configured in.
        for (var tag : tables.byTag().entrySet()) {
            if (stack.is(TagKey.create(Registries.ITEM, tag.getKey()))
                    && (fromTag == null || tag.getValue().max() < fromTag.max())) {
                fromTag = tag.getValue();
            }
        }
        if (fromTag != null) return fromTag;
        Cap fromTier = tierRange(stack, tables);
        if (fromTier != null) return fromTier;
        if (id != null) {
            Cap namespace = tables.byNamespace().get(id.getNamespace());
            if (namespace != null) return namespace;
        }
        if (tables.global() != null) return tables.global();
        return new Cap(BKConfig.COMMON.maxGearLevel.get());
    }

    /**
     * The range for the item's weapon tier, or {@code null} when there are no tier
     * ranges, weapons are disabled, or the item is neither ranged nor deals more than
     * 1 damage.
     */
    private static Cap tierRange(ItemStack stack, Tables tables) {
        if (tables.byTier().isEmpty() || !BKConfig.COMMON.weaponsEnabled.get()) return null;
        boolean rangedShape = stack.getItem() instanceof ProjectileWeaponItem
                || WeaponProfiles.isGun(stack);
        double damage = WeaponEvents.weaponDamage(stack);
        // Melee items dealing 1 damage or less get no tier cap and fall through to the namespace
        // rules.
        if (damage <= 1.0 && !rangedShape) return null;
        var profile = WeaponProfiles.of(
                stack, damage, WeaponEvents.weaponSpeed(stack));
        return tables.byTier().get(profile.tier().id());
    }
}
