/*
 * Resolves an item stack's combat profile (class, tier, stat scaling, stat requirements and
 * damage) from configuration overrides, with fallbacks based on the item's name and swing speed.
 * The configuration string lists are parsed once into an Overrides snapshot held in a volatile
 * field. Resolved profiles are memoised per ProfileKey in a concurrent map, and invalidate clears
 * both. `of` checks the memo and otherwise calls compute. compute takes each part from the
 * overrides when present, and otherwise derives it through classify, the tier helpers,
 * schoolsFromName, applyAffinity, the drift helpers and autoRequirements.
 */
package com.velrivio.weapon;

import com.velrivio.VelriVio;
import com.velrivio.compat.EpicWeaponCompat;
import com.velrivio.config.BKConfig;
import com.velrivio.stat.Stat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;

/**
 * Profile resolution and every machine-readable data override.
 */
public final class WeaponProfiles {
    /**
     * Static helpers only, so there are no instances.
     */
    private WeaponProfiles() {
    }

    /** The complete answer for one item. */
    public record Profile(WeaponClass weaponClass, WeaponTier tier, Scaling.Profile scaling,
                          Map<Stat, Integer> requirements, double damage) {
        /** Keep only the useful part of an equipment demand. */
        public Profile {
            // The convenience constructor delegates here, so every Profile holds requirements
            // filtered by meaningfulOnly.
            requirements = EquipmentRequirements.meaningfulOnly(requirements);
        }

        /** Convenience constructor deriving {@code damage} from the tier and class. */
        public Profile(WeaponClass weaponClass, WeaponTier tier, Scaling.Profile scaling,
                       Map<Stat, Integer> requirements) {
            // Uses the tier's damage for the class and ignores the item's native damage, unlike
            // compute, which may keep the base damage.
            this(weaponClass, tier, scaling, requirements, tier.damageFor(weaponClass));
        }
    }

    // --- Data cache -------------------------------------------------------

    /** Parsed configuration overrides, cached until {@link #invalidate()}. */
    private record Overrides(Map<ResourceLocation, WeaponClass> classes,
                             Map<ResourceLocation, WeaponTier> tiers,
                             Map<ResourceLocation, Scaling.Profile> scalings,
                             Map<ResourceLocation, Map<Stat, Integer>> requirements,
                             Map<ResourceLocation, Stat> schools,
                             Map<ResourceLocation, Double> requirementDps) {
    }

    /**
     * Null means not yet parsed. The field is volatile so a snapshot published by one thread is
     * seen by others. Two threads racing on a null cache may both parse, and the last write wins.
     */
    private static volatile Overrides cache;

    /** Forces the overrides to be re-read. */
    public static void invalidate() {
        // The field is nulled before the profile memo is cleared. `of` compares this field with
        // the snapshot it used, so a profile built during a reload is not kept.
        cache = null;
        dropProfileCache();
    }

    private static Overrides overrides() {
        // Read once into a local so the null check and the return use the same snapshot.
        Overrides current = cache;
        if (current != null) return current;

        Map<ResourceLocation, WeaponClass> classes = new LinkedHashMap<>();
        Map<ResourceLocation, WeaponTier> tiers = new LinkedHashMap<>();
        Map<ResourceLocation, Scaling.Profile> scalings = new LinkedHashMap<>();
        Map<ResourceLocation, Map<Stat, Integer>> requirements = new LinkedHashMap<>();
        Map<ResourceLocation, Stat> schools = new LinkedHashMap<>();
        Map<ResourceLocation, Double> requirementDps = new LinkedHashMap<>();

        // Entries look like "id=class:tier". A single value with no colon is looked up both as a
        // class and as a tier, so "id=sword" may set a class, a tier or both.
        for (String raw : BKConfig.COMMON.weaponTiers.get()) {
            String[] halves = split(raw);
            if (halves == null) continue;
            ResourceLocation id = ResourceLocation.tryParse(halves[0]);
            if (id == null) continue;
            String[] parts = halves[1].split(":", -1);
            WeaponClass weaponClass = WeaponClass.byId(parts[0]);
            WeaponTier tier = parts.length > 1 ? WeaponTier.byId(parts[1]) : WeaponTier.byId(parts[0]);
            // The class is stored before the legacy check, so a legacy entry still contributes its
            // class.
            if (weaponClass != null) classes.put(id, weaponClass);
            // Legacy material-tier entries keep only their class.
            if (PhysicalRequirements.legacyMaterialTier(raw)) tier = null;
            if (tier != null) tiers.put(id, tier);
            // A legacy entry whose value names no class also lands here, because its tier was
            // nulled above.
            if (weaponClass == null && tier == null) {
                VelriVio.LOGGER.warn("Ignoring weapon entry naming neither a class nor a tier: {}", raw);
            }
        }

        for (String raw : BKConfig.COMMON.weaponScalings.get()) {
            String[] halves = split(raw);
            if (halves == null) continue;
            ResourceLocation id = ResourceLocation.tryParse(halves[0]);
            if (id == null) continue;
            // Stored scalings are always the balanced form. The warning only reports when
            // balancing changed the requested grades.
            Scaling.Profile requested = Scaling.Profile.parse(halves[1]);
            Scaling.Profile balanced = requested.balanced();
            if (!requested.equals(balanced)) {
                VelriVio.LOGGER.warn("Weapon scaling {} normalized to the shared grade budget: {} -> {}",
                        id, requested, balanced);
            }
            scalings.put(id, balanced);
        }

        // When legacyOverrides flags the whole list, none of its entries are read, and every item
        // falls back to generated requirements in compute.
        for (String raw : PhysicalRequirements.legacyOverrides(BKConfig.COMMON.weaponRequirements.get())
                ? List.<String>of() : BKConfig.COMMON.weaponRequirements.get()) {
            String[] halves = split(raw);
            if (halves == null) continue;
            ResourceLocation id = ResourceLocation.tryParse(halves[0]);
            if (id == null) continue;
            // A later entry for the same id replaces an earlier one, as in every loop here. An
            // entry whose pairs all fail to parse still stores an empty map, and compute treats
            // that as an override, so nothing is generated for that item.
            requirements.put(id, parseRequirements(halves[1]));
        }

        for (String raw : BKConfig.COMMON.weaponSchools.get()) {
            String[] halves = split(raw);
            if (halves == null) continue;
            ResourceLocation id = ResourceLocation.tryParse(halves[0]);
            // An unparsable id or an unknown school drops the entry without a warning.
            Stat stat = Scaling.schoolStat(halves[1]);
            if (id != null && stat != null) schools.put(id, stat);
        }

        for (String raw : BKConfig.COMMON.weaponRequirementDps.get()) {
            String[] halves = split(raw);
            if (halves == null) continue;
            ResourceLocation id = ResourceLocation.tryParse(halves[0]);
            try {
                // NaN, infinite and negative values are dropped silently; only text that fails to
                // parse is logged.
                double dps = Double.parseDouble(halves[1]);
                if (id != null && Double.isFinite(dps) && dps >= 0) requirementDps.put(id, dps);
            } catch (NumberFormatException malformed) {
                VelriVio.LOGGER.warn("Ignoring non-numeric weapon requirement DPS: {}", raw);
            }
        }

        // The maps are built locally and published only once fully filled, so readers never see a
        // half-built snapshot.
        current = new Overrides(classes, tiers, scalings, requirements, schools, requirementDps);
        cache = current;
        return current;
    }

    /** Splits {@code key=value}; returns {@code null} when either side is missing. */
    private static String[] split(String raw) {
        // Example: " a = b " gives {"a","b"}, and "a=b=c" gives {"a","b=c"} because only the first
        // '=' splits. "=b" and "a=" both return null.
        if (raw == null) return null;
        String entry = raw.trim();
        int at = entry.indexOf('=');
        if (at <= 0 || at == entry.length() - 1) return null;
        return new String[] {entry.substring(0, at).trim(), entry.substring(at + 1).trim()};
    }

    /** Parses {@code strength:31,dexterity:13} style requirement lists. */
    static Map<Stat, Integer> parseRequirements(String text) {
        // EnumMap keeps the result in Stat declaration order.
        Map<Stat, Integer> result = new EnumMap<>(Stat.class);
        // Example: "strength:31,dexterity:13" gives two entries if statOf knows both names. A part
        // without exactly one colon, or with an unknown stat, is skipped silently. A repeated stat
        // keeps its last value.
        for (String part : text.split(",")) {
            String[] halves = part.split(":");
            if (halves.length != 2) continue;
            Stat stat = Scaling.statOf(halves[0].trim());
            if (stat == null) continue;
            try {
                // Negative numbers parse and are kept here; only non-integers are logged.
                result.put(stat, Integer.parseInt(halves[1].trim()));
            } catch (NumberFormatException malformed) {
                VelriVio.LOGGER.warn("Ignoring weapon requirement that is not a number: {}", part);
            }
        }
        return result;
    }

    // --- Resolution -------------------------------------------------------

    /** A weapon's profile depends only on these values, so it is computed at most once per shape. */
    private record ProfileKey(Item item, double damage, double speed, String category) {
    }

    /**
     * Holds at most about 4096 shapes, enforced in `of`. Values stay valid until dropProfileCache
     * runs on invalidate.
     */
    private static final java.util.concurrent.ConcurrentHashMap<ProfileKey, Profile> CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * A generated magical requirement is kept only when it reaches floorBase plus this margin. For
     * example, with floorBase 10 it must be at least 15.
     */
    public static final int REQUIREMENT_FLOOR = 5;

    /** Empties the profile cache; called when the configuration reloads. */
    static void dropProfileCache() {
        CACHE.clear();
    }

    /**
     * Resolves a stack's profile.
     *
     * @param stack            the weapon
     * @param baseDamage       its base attack damage
     * @param baseAttackSpeed  its base attack speed
     */
    public static Profile of(ItemStack stack, double baseDamage, double baseAttackSpeed) {
        // The compat category is part of the key because classification reads it.
        ProfileKey shape = new ProfileKey(stack.getItem(), baseDamage, baseAttackSpeed, EpicWeaponCompat.category(stack));
        // A hit returns without touching the overrides snapshot at all.
        Profile cached = CACHE.get(shape);
        if (cached != null) return cached;
        // The snapshot captured before computing is what the reload check compares against;
        // compute reads the overrides again itself.
        Overrides from = overrides();
        Profile computed = compute(stack, baseDamage, baseAttackSpeed);
        // Bound the cache even against a pathological stream of distinct shapes.
        if (CACHE.size() < 4096) {
            // The two-argument remove only deletes this exact value, so an entry another thread
            // stored meanwhile is left alone. Once the map is full, new shapes are computed on
            // every call and never stored.
            CACHE.put(shape, computed);
            // A reload during the compute drops the profile computed from the old overrides.
            if (cache != from) CACHE.remove(shape, computed);
        }
        return computed;
    }

    private static Profile compute(ItemStack stack, double baseDamage, double baseAttackSpeed) {
        Overrides overrides = overrides();
        // The id may be null, so every override lookup below is guarded.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());

        WeaponClass weaponClass = id == null ? null : overrides.classes().get(id);
        // The uchigatana resolves as a katana even when configured as a sword.
        if (weaponClass == WeaponClass.SWORD && id != null && id.toString().equals("er_animations:uchigatana")) {
            // Only an explicitly configured SWORD is swapped. Without a configured class, classify
            // already maps this id through isKatana.
            weaponClass = WeaponClass.KATANA;
        }
        if (weaponClass == null) weaponClass = classify(stack, baseAttackSpeed);

        WeaponTier tier = id == null ? null : overrides.tiers().get(id);
        if (tier == null) {
            // Ranged weapons take the configured default tier instead of one derived from damage.
            tier = weaponClass.isRanged()
                    ? WeaponTier.byId(BKConfig.COMMON.rangedDefaultTier.get())
                    : WeaponTier.fromDamage(weaponClass, baseDamage);
            // The fallback applies when either the configured default or the damage-derived lookup
            // yields null.
            if (tier == null) tier = WeaponTier.NETHERITE;
        }

        // Some items keep their native damage; the rest deal their tier's damage.
        double combatDamage = PhysicalRequirements.keepsNativeDamage(
                id == null ? null : id.toString(), overrides.tiers().containsKey(id))
                ? baseDamage
                : tier.damageFor(weaponClass);

        // A configured scaling is used as it stands. It skips the class default, schools, affinity
        // and automatic drift, and only the configured drift is applied after.
        Scaling.Profile scaling = id == null ? null : overrides.scalings().get(id);
        if (scaling == null) {
            scaling = Scaling.defaultFor(weaponClass);
            Stat school = id == null ? null : overrides.schools().get(id);
            if (school != null) {
                // An explicitly configured school suppresses every name-derived school hint.
                scaling = scaling.plus(school);
            } else {
                // A name may grant several schools, so a weapon naturally scales with more than one stat.
                for (Map.Entry<Stat, Scaling.Grade> schoolEntry : schoolsFromName(id).entrySet()) {
                    // Name-derived schools arrive longest hint first, each with its own grade.
                    scaling = scaling.plus(schoolEntry.getKey(), schoolEntry.getValue());
                }
            }
            // Affinity runs after schools, so its drift can act on a stat a school just added.
            scaling = applyAffinity(scaling, id);
            // Automatic drift is derived from the id and skipped when a drift is configured.
            if (id != null && BKConfig.COMMON.weaponAutoDrift.get() && !hasConfiguredDrift(id)) {
                // String.hashCode is fixed by the language, so the offset is stable per id and is
                // always -1, 0 or +1. For example, a hash of -4 gives floorMod 2, so +1, and a
                // hash of 7 gives 1, so 0.
                int variation = Math.floorMod(id.toString().hashCode(), 3) - 1;
                Stat primary = scaling.primaryStat();
                // A scaling with no primary stat gets no automatic drift.
                if (primary != null) scaling = scaling.drift(primary, variation);
            }
        }
        // Configured drift applies on top of any scaling.
        scaling = configuredDrift(scaling, id);

        // Configured requirements replace generation entirely, including the per-item adjustments
        // below.
        Map<Stat, Integer> requirements = id == null ? null : overrides.requirements().get(id);
        if (requirements == null) {
            // Requirements are generated unless disabled or the item is exempt.
            boolean automatic = BKConfig.COMMON.weaponRequirementsAuto.get() && !isExempt(id);
            // The DPS argument is, in order of preference: a configured DPS; for ranged classes,
            // PhysicalRequirements.dps at the base speed; otherwise combat damage times the
            // normalised speed. For example, 8 damage at a normalised 1.6 gives 12.8. The handling
            // class is the configured class when one exists, otherwise handlingClass may
            // substitute another. Disabling generation or exempting the item yields no
            // requirements.
            requirements = automatic
                    ? autoRequirements(weaponClass, tier, scaling,
                            BKConfig.COMMON.statBaseValue.get(),
                            BKConfig.COMMON.weaponRequirementCap.get(),
                            effectWeight(id),
                            overrides.requirementDps().getOrDefault(id, weaponClass.isRanged()
                                    ? PhysicalRequirements.dps(weaponClass, tier, baseAttackSpeed)
                                    : combatDamage * WeaponClass.normaliseSpeed(weaponClass, baseAttackSpeed)),
                            overrides.classes().containsKey(id) ? weaponClass : PhysicalRequirements.handlingClass(
                                    id == null ? null : id.toString(), weaponClass),
                            BKConfig.COMMON.weaponRequirementPointsPerDps.get())
                    : Map.of();
            // Claymores demand at least 13 Dexterity.
            if (automatic && id != null && id.getNamespace().equals("er_animations")
                    && (id.getPath().equals("claymore") || id.getPath().startsWith("claymore_"))) {
                // The copy leaves the generated map untouched. merge with max raises a lower or
                // missing Dexterity to 13 but keeps a higher one.
                Map<Stat, Integer> adjusted = new EnumMap<>(Stat.class);
                adjusted.putAll(requirements);
                adjusted.merge(Stat.DEXTERITY, 13, Math::max);
                requirements = adjusted;
            }
            if (automatic && id != null && id.toString().equals("er_animations:long_sword")) {
                Map<Stat, Integer> adjusted = new EnumMap<>(Stat.class);
                adjusted.putAll(requirements);
                // Unlike the claymore rule, this overwrites both stats with exactly 13 even if the
                // generated values were higher.
                adjusted.put(Stat.STRENGTH, 13);
                adjusted.put(Stat.DEXTERITY, 13);
                requirements = adjusted;
            }
            // This sword has no generated requirements.
            if (automatic && id != null && id.toString().equals("er_animations:lothric_knight_sword")) {
                // This check runs last, so it also discards anything the adjustments above
                // produced.
                requirements = Map.of();
            }
        }

        // The Profile constructor filters the requirements again through meaningfulOnly.
        return new Profile(weaponClass, tier, scaling, requirements, combatDamage);
    }

    /** Configured effect weight of a weapon, or {@code 0}. */
    private static double effectWeight(ResourceLocation id) {
        // Scans the list on every call, since weights are not cached in the overrides snapshot.
        if (id == null) return 0;
        String text = id.toString();
        for (String raw : BKConfig.COMMON.weaponEffects.get()) {
            String[] halves = split(raw);
            if (halves == null || !halves[0].equals(text)) continue;
            try {
                // The first matching entry that parses wins, so "id=4.5" yields 4.5. A non-numeric
                // match is logged and the scan moves on to later entries for the same id. Negative
                // weights are returned as written.
                return Double.parseDouble(halves[1]);
            } catch (NumberFormatException malformed) {
                VelriVio.LOGGER.warn("Ignoring weapon effect weight that is not a number: {}", raw);
            }
        }
        return 0;
    }

    /** Whether an item is deliberately exempt from generated requirements. */
    private static boolean isExempt(ResourceLocation id) {
        if (id == null) return false;
        String text = id.toString();
        // When the list is in the legacy format, no item is exempt.
        if (PhysicalRequirements.legacyExemptions(BKConfig.COMMON.weaponNoRequirements.get())) return false;
        for (String raw : BKConfig.COMMON.weaponNoRequirements.get()) {
            if (raw == null) continue;
            String entry = raw.trim();
            if (entry.isEmpty() || entry.startsWith("#")) continue;
            // "modid:*" exempts a whole namespace.
            if (entry.endsWith(":*")) {
                // For "mymod:*", the text before ":*" must equal the namespace exactly. Other
                // entries must equal the full id string.
                if (id.getNamespace().equals(entry.substring(0, entry.length() - 2))) return true;
                continue;
            }
            if (entry.equals(text)) return true;
        }
        return false;
    }

    /** Generated physical floors plus the abilities the item actually demands. */
    public static Map<Stat, Integer> autoRequirements(WeaponClass weaponClass, WeaponTier tier,
                                                      Scaling.Profile scaling) {
        // Uses the configured floor base and cap.
        return autoRequirements(weaponClass, tier, scaling,
                BKConfig.COMMON.statBaseValue.get(), BKConfig.COMMON.weaponRequirementCap.get());
    }

    /** Generated demand with no effect weight. */
    public static Map<Stat, Integer> autoRequirements(WeaponClass weaponClass, WeaponTier tier,
                                                      Scaling.Profile scaling, int floorBase, int cap) {
        // Zero effect weight.
        return autoRequirements(weaponClass, tier, scaling, floorBase, cap, 0);
    }

    /**
     * @param effectDps what the weapon's exceptional effects are worth; it raises only the magical demand.
     */
    public static Map<Stat, Integer> autoRequirements(WeaponClass weaponClass, WeaponTier tier,
                                                      Scaling.Profile scaling, int floorBase, int cap,
                                                      double effectDps) {
        // With no measured DPS, demand is taken at the class's canonical speed, the class handles
        // itself, and the default points per DPS apply.
        return autoRequirements(weaponClass, tier, scaling, floorBase, cap, effectDps,
                PhysicalRequirements.dps(weaponClass, tier, weaponClass.canonicalSpeed()), weaponClass, PhysicalRequirements.DEFAULT_POINTS_PER_DPS);
    }

    public static Map<Stat, Integer> autoRequirements(WeaponClass weaponClass, WeaponTier tier,
            Scaling.Profile scaling, int floorBase, int cap, double effectDps, double dps,
            WeaponClass handling, double pointsPerDps) {
        Map<Stat, Integer> requirements = new EnumMap<>(Stat.class);
        // Magical demand comes from the tier, the canonical DPS and the effects.
        double magicDemand = magicTierWeight(tier) + dpsDemand(weaponClass, tier) + effectDps;

        Scaling.Grade primary = null;
        for (Scaling.Grade grade : scaling.grades().values()) {
            // The primary is the grade with the lowest ordinal, the same ordering that
            // schoolsFromName uses to keep the better grade.
            if (primary == null || grade.ordinal() < primary.ordinal()) primary = grade;
        }
        // Physical handling owns Strength/Dexterity; the grade loop below skips them.
        requirements.putAll(PhysicalRequirements.of(handling, dps, cap, pointsPerDps));
        // With no grades at all, only the physical requirements remain, and they are not passed
        // through meaningfulOnly here.
        if (primary == null) return requirements;
        // Stats graded more than one ordinal step weaker than the primary get no requirement.
        for (Map.Entry<Stat, Scaling.Grade> entry : scaling.grades().entrySet()) {
            if (entry.getKey() == Stat.STRENGTH || entry.getKey() == Stat.DEXTERITY
                    || entry.getValue().ordinal() > primary.ordinal() + 1) continue;
            // Magical floors start at 8 and grow with the grade-weighted demand.
            int required = (int) Math.round(8.0 + magicDemand * gradeWeight(entry.getValue()));
            // Continuing the example: grade A gives 8 + 10 × 0.85 = 16.5, which rounds to 17 and
            // passes a floorBase of 10 (17 ≥ 15). Grade C gives 13 and is dropped. Kept values are
            // clamped to the cap.
            if (required >= floorBase + REQUIREMENT_FLOOR) requirements.put(entry.getKey(), Math.min(cap, required));
        }
        return EquipmentRequirements.meaningfulOnly(requirements);
    }

    /** Twice the canonical DPS above 9.6. */
    public static double dpsDemand(WeaponClass weaponClass, WeaponTier tier) {
        // Example: 8 damage at a canonical speed of 1.6 gives 12.8, so a demand of (12.8 − 9.6) ×
        // 2 = 6.4. DPS at or below 9.6 gives 0.
        double dps = tier.damageFor(weaponClass) * weaponClass.canonicalSpeed();
        return Math.max(0, dps - 9.6) * 2.0;
    }

    /** How much a weapon's material commands, on its own. */
    private static double magicTierWeight(WeaponTier tier) {
        // The switch has no default, so the compiler requires a case for every WeaponTier
        // constant; adding a tier means adding its weight here.
        return switch (tier) {
            case IRON -> 0;
            case DIAMOND -> 5;
            case NETHERITE -> 10;
            case MAGICAL_RUNIC -> 13;
            case RUNIC -> 16;
            case HEAVY_RUNIC -> 24;
            case LEGENDARY -> 28;
            case HEAVY_LEGENDARY -> 34;
        };
    }

    private static double gradeWeight(Scaling.Grade grade) {
        // Exhaustive like the tier switch, so every Grade constant needs a weight.
        return switch (grade) {
            case S -> 1.00;
            case A -> 0.85;
            case B -> 0.70;
            case C -> 0.50;
            case D -> 0.30;
        };
    }

    // --- Classification ---------------------------------------------------

    /**
     * Resolves a class, in order: gun names, the ranged item types, katana ids, the item's name,
     * the compat category, the configured greatsword names, then the swing speed.
     */
    static WeaponClass classify(ItemStack stack, double baseAttackSpeed) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // A null id becomes an empty path, so the name checks fail and resolution falls through to
        // the category and speed.
        String path = id == null ? "" : id.getPath().toLowerCase(Locale.ROOT);

        if (isGun(stack)) return WeaponClass.GUN;
        // CrossbowItem is a subtype of ProjectileWeaponItem, so it must be tested first or
        // crossbows would resolve as bows.
        if (stack.getItem() instanceof CrossbowItem) return WeaponClass.CROSSBOW;
        if (stack.getItem() instanceof ProjectileWeaponItem) return WeaponClass.BOW;

        if (isKatana(id)) return WeaponClass.KATANA;

        // classFromName turns ':' in the category into '_', so a namespaced category is split into
        // words like an id.
        String category = EpicWeaponCompat.category(stack);

        WeaponClass named = classFromName(path);
        if (named != null) return named;

        // The category is only consulted when the item's own name says nothing.
        if (isKatanaCategory(category)) return WeaponClass.KATANA;
        WeaponClass identified = classFromName(category);
        if (identified != null) return identified;

        // Greatsword-named items are told apart from colossal ones by speed.
        for (String hint : BKConfig.COMMON.greatswordNames.get()) {
            if (hint.isBlank()) continue;
            if (path.contains(hint.trim().toLowerCase(Locale.ROOT))) {
                // Uses an exact equality test: only a speed that normalises to the colossal
                // canonical speed becomes COLOSSAL.
                return WeaponClass.normaliseSpeed(WeaponClass.GREATSWORD, baseAttackSpeed)
                        == WeaponClass.COLOSSAL.canonicalSpeed() ? WeaponClass.COLOSSAL : WeaponClass.GREATSWORD;
            }
        }
        // With no name, category or hint match, the class comes from the raw attack speed alone.
        return WeaponClass.fromSpeed(baseAttackSpeed);
    }

    /** Whether an item id contains a katana-family word. */
    static boolean isKatana(ResourceLocation id) {
        // Matches whole underscore-separated words only: "katana_blade" matches, "katanaish" does
        // not.
        return id != null && Arrays.stream(id.getPath().split("_"))
                .anyMatch(part -> part.equals("katana") || part.equals("uchigatana")
                        || part.equals("tachi") || part.equals("nodachi") || part.equals("odachi"));
    }

    /** Whether a mod-provided weapon category names a katana or tachi. */
    static boolean isKatanaCategory(String category) {
        // Unlike classFromName, this comparison is case-sensitive. It accepts a bare name or a
        // namespaced suffix such as "mod:tachi".
        return category.equals("katana") || category.equals("tachi")
                || category.endsWith(":katana") || category.endsWith(":tachi");
    }

    static WeaponClass classFromName(String path) {
        // Example: "mod:spear" becomes "mod_spear" and splits into "mod" and "spear".
        path = path.toLowerCase(Locale.ROOT).replace(':', '_');
        if (Arrays.asList(path.split("_")).contains("colossal")) return WeaponClass.COLOSSAL;
        // Compounds are checked first so a great axe is not read as an ordinary axe.
        if (path.contains("great_axe") || path.contains("greataxe")) return WeaponClass.GREATAXE;
        // "sledge" matches anywhere in the path, not only as a whole word.
        if (path.contains("great_hammer") || path.contains("greathammer")
                || path.contains("sledge")) return WeaponClass.GREATHAMMER;
        // Words are scanned left to right and the first known one wins, so "spear_sword" is a
        // SPEAR. "great_sword" falls through to "sword" and gives SWORD, because there is no
        // compound check for it.
        for (String part : path.split("_")) {
            WeaponClass found = switch (part) {
                case "greatsword", "claymore" -> WeaponClass.GREATSWORD;
                case "katana", "uchigatana", "tachi", "nodachi", "odachi" -> WeaponClass.KATANA;
                case "sword", "longsword", "saber", "sabre", "scimitar" -> WeaponClass.SWORD;
                case "rapier", "estoc", "fleuret" -> WeaponClass.RAPIER;
                case "dagger", "knife", "dirk", "stiletto" -> WeaponClass.DAGGER;
                case "axe", "battleaxe", "cleaver" -> WeaponClass.AXE;
                case "mace", "club" -> WeaponClass.MACE;
                case "hammer", "warhammer", "maul" -> WeaponClass.HAMMER;
                case "spear", "pike", "lance", "trident" -> WeaponClass.SPEAR;
                case "halberd", "glaive", "polearm" -> WeaponClass.HALBERD;
                case "scythe", "sickle" -> WeaponClass.SCYTHE;
                case "fist", "glove", "gauntlet", "knuckle", "claw", "talon" -> WeaponClass.FIST;
                case "whip" -> WeaponClass.WHIP;
                case "staff", "wand", "scepter", "sceptre" -> WeaponClass.STAFF;
                case "seal", "talisman" -> WeaponClass.SEAL;
                case "crossbow" -> WeaponClass.CROSSBOW;
                case "colossal" -> WeaponClass.COLOSSAL;
                default -> null;
            };
            if (found != null) return found;
        }
        return null;
    }

    /** The first school a weapon's name hints at, if any. */
    static Stat schoolFromName(ResourceLocation id) {
        // Returns just the stat of the first entry.
        Object[] found = schoolAndGrade(id);
        return found == null ? null : (Stat) found[0];
    }

    /** The first school a weapon's name hints at, and the grade that name gives it. */
    static Object[] schoolAndGrade(ResourceLocation id) {
        Map<Stat, Scaling.Grade> found = schoolsFromName(id);
        // The first entry comes from the longest accepted hint. Its grade may already be the
        // better of several hints for that stat.
        return found.isEmpty() ? null : new Object[] {found.keySet().iterator().next(), found.values().iterator().next()};
    }

    /**
     * Every school a weapon's name hints at, and the best grade named for each.
     *
     * <p>Longer hints win over shorter ones that overlap them in the name.
     */
    static Map<Stat, Scaling.Grade> schoolsFromName(ResourceLocation id) {
        return schoolsFromName(id, BKConfig.COMMON.weaponSchoolNames.get());
    }

    static Map<Stat, Scaling.Grade> schoolsFromName(ResourceLocation id, List<? extends String> names) {
        Map<Stat, Scaling.Grade> found = new LinkedHashMap<>();
        // A null id yields an empty map, never null.
        if (id == null) return found;
        String path = id.getPath().toLowerCase(Locale.ROOT);
        // Overlapping matches are one written hint, not two.
        record Hint(int start, int length, Stat stat, Scaling.Grade grade) {
        }
        List<Hint> hints = new ArrayList<>();
        for (String raw : names) {
            String[] halves = split(raw);
            if (halves == null) continue;
            String name = halves[0].toLowerCase(Locale.ROOT);
            // The match is a plain substring at its first occurrence, not a whole-word match; both
            // sides are lowercased.
            int at = path.indexOf(name);
            if (at < 0) continue;
            // A value like "fire:A" names a school and an optional grade. An unknown school skips
            // the entry, and an unknown or missing grade falls back to B.
            String[] parts = halves[1].split(":", 2);
            Stat stat = Scaling.schoolStat(parts[0]);
            if (stat == null) continue;
            Scaling.Grade grade = parts.length > 1 ? Scaling.Grade.byId(parts[1]) : null;
            // A hint without a grade scales at B.
            hints.add(new Hint(at, name.length(), stat, grade == null ? Scaling.Grade.B : grade));
        }
        // List.sort is stable, so hints of equal length keep their configured order.
        hints.sort(java.util.Comparator.comparingInt(Hint::length).reversed());
        List<Hint> accepted = new ArrayList<>();
        for (Hint hint : hints) {
            // Spans are treated as half-open ranges. Example: in "frostfire_blade", "frostfire" at
            // [0,9) is accepted first, and "fire" at [5,9) overlaps it and is skipped.
            boolean covered = accepted.stream().anyMatch(other ->
                    hint.start() < other.start() + other.length()
                            && other.start() < hint.start() + hint.length());
            if (covered) continue;
            accepted.add(hint);
            // A stat named by two separate hints keeps the grade with the lower ordinal.
            found.merge(hint.stat(), hint.grade(), (a, b) -> a.ordinal() < b.ordinal() ? a : b);
        }
        return found;
    }

    static Scaling.Profile applyAffinity(Scaling.Profile scaling, ResourceLocation id) {
        if (id == null) return scaling;
        String path = id.getPath().toLowerCase(Locale.ROOT);
        // Only the first matching entry with a known stat applies. It drifts that stat by one
        // step; an unknown stat moves on to the next entry.
        for (String raw : BKConfig.COMMON.weaponAffinityNames.get()) {
            String[] halves = split(raw);
            // Katana names never act as affinity hints.
            if (halves == null || halves[0].equalsIgnoreCase("katana")
                    || halves[0].equalsIgnoreCase("uchigatana")) continue;
            if (!path.contains(halves[0].toLowerCase(Locale.ROOT))) continue;
            Stat toward = Scaling.statOf(halves[1]);
            if (toward == null) continue;
            return scaling.drift(toward, 1);
        }
        return scaling;
    }

    /**
     * Matches the full id exactly. "id=dexterity:2" drifts Dexterity by 2, and "id=dexterity" by
     * 1.
     */
    private static Scaling.Profile configuredDrift(Scaling.Profile scaling, ResourceLocation id) {
        if (id == null) return scaling;
        for (String raw : BKConfig.COMMON.weaponDrifts.get()) {
            String[] entry = split(raw);
            if (entry == null || !entry[0].equals(id.toString())) continue;
            String[] parts = entry[1].split(":", 2);
            Stat toward = Scaling.statOf(parts[0]);
            // An unknown stat ends the scan unchanged, while a non-numeric amount is logged and
            // later entries are still tried.
            if (toward == null) return scaling;
            try {
                return scaling.drift(toward, parts.length == 1 ? 1 : Integer.parseInt(parts[1]));
            } catch (NumberFormatException invalid) {
                VelriVio.LOGGER.warn("Invalid weapon drift: {}", raw);
            }
        }
        return scaling;
    }

    private static boolean hasConfiguredDrift(ResourceLocation id) {
        // Any entry keyed to the id counts, even one whose stat is unknown, so such an entry still
        // suppresses automatic drift.
        for (String raw : BKConfig.COMMON.weaponDrifts.get()) {
            String[] entry = split(raw);
            if (entry != null && entry[0].equals(id.toString())) return true;
        }
        return false;
    }

    /** Whether an item is one of the configured firearms. */
    public static boolean isGun(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String path = id == null ? "" : id.getPath().toLowerCase(Locale.ROOT);
        // Trimmed, lowercased hints are matched as substrings of the path. Blank hints are
        // skipped, and an empty path matches no hint.
        for (String hint : BKConfig.COMMON.gunNames.get()) {
            if (!hint.isBlank() && path.contains(hint.trim().toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }
}
