package com.velrivio.spell;

import com.velrivio.config.BKConfig;
import com.velrivio.stat.Stat;
import com.velrivio.weapon.Scaling;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.resources.ResourceLocation;

/**
 * Spell rules: caster-level requirements and the stat-based damage multiplier. {@link Values} snapshots
 * the common-config spell tables.
 */
public final class SpellRules {

    /** Pre-parsed spell tables; cached until {@link #invalidate()} is called. */
    public record Values(boolean enabled,
                         boolean gateScrolls,
                         List<? extends Integer> rarityBase,
                         int perCastLevel,
                         int cap,
                         Scaling.Grade defaultGrade,
                         Map<String, Scaling.Grade> schoolGrades,
                         Map<String, Stat> schoolStats,
                         Map<ResourceLocation, Integer> requirements) {}

    /**
     * Volatile so a Values built on one thread is seen whole by others. Two threads may parse at
     * once; the last write wins, which is harmless while the config is unchanged.
     */
    private static volatile Values cached;

    private SpellRules() {}

    /**
     * Effective caster-level requirement of a spell: its rarity's base (clamped to the table) plus the
     * per-cast-level growth, capped at {@code cap}. Returns 0 if the base is unset or the result falls
     * below {@code floor}.
     */
    public static int requirement(int rarity, int castLevel, List<? extends Integer> base, int perLevel, int floor, int cap) {
        // An empty table means no rarity has a requirement.
        if (base.isEmpty()) {
            return 0;
        }
        // Out-of-range rarities are clamped. Example: base [0, 10, 20, 30], rarity 5, castLevel 3,
        // perLevel 5 gives start 30 and req 40, then capped at cap.
        int index = Math.max(0, Math.min(rarity, base.size() - 1));
        int start = base.get(index);
        // A non-positive base marks that rarity as unrestricted.
        if (start <= 0) {
            return 0;
        }
        // castLevel 1 or below adds no growth.
        int req = start + perLevel * Math.max(0, castLevel - 1);
        // A result under floor becomes 0, not floor.
        return req < floor ? 0 : Math.min(req, cap);
    }

    /** Spell damage multiplier from one governing stat at the default 10-point baseline. */
    public static double multiplier(int effectivePoints, Scaling.Grade grade) {
        return multiplier(effectivePoints, grade, 10);
    }

    /** Spell damage multiplier from one governing stat and its configured baseline. */
    public static double multiplier(int effectivePoints, Scaling.Grade grade, int baseline) {
        // Zero or negative points give the neutral 1.0 without consulting Scaling.
        if (effectivePoints <= 0) {
            return 1.0D;
        }
        return 1.0D + Scaling.damagePoints(effectivePoints, baseline) * grade.perPoint();
    }

    /** Governing stats for a school path. Ender and fire are fixed; other schools follow config. */
    public static List<Stat> scalingStats(String schoolPath, Stat configuredStat) {
        // A null path becomes "", so it falls through to the configured stat.
        String school = schoolPath == null ? "" : schoolPath.toLowerCase(Locale.ROOT);
        if (school.equals("ender")) {
            return List.of(Stat.INTELLIGENCE);
        }
        if (school.equals("fire")) {
            return List.of(Stat.FAITH, Stat.INTELLIGENCE);
        }
        return configuredStat == null ? List.of() : List.of(configuredStat);
    }

    /** Governing stats for a school. A null school means no stat scaling. */
    public static List<Stat> scalingStatsFor(ResourceLocation school) {
        return school == null
                ? List.of()
                : scalingStats(school.getPath(), statFor(school));
    }

    /** Multiplier gained from the distinct scaling stats; duplicates are ignored. */
    public static double damageMultiplier(List<Stat> stats, ToIntFunction<Stat> points, Scaling.Grade grade, int baseline) {
        // Bonuses add rather than compound: two stats at 1.2 each give 1.4, not 1.44. An empty
        // list gives 1.0.
        double bonus = 0.0D;
        EnumSet<Stat> seen = EnumSet.noneOf(Stat.class);
        for (Stat stat : stats) {
            if (seen.add(stat)) {
                bonus += multiplier(points.applyAsInt(stat), grade, baseline) - 1.0D;
            }
        }
        return 1.0D + bonus;
    }

    // -------- grade/stat resolution ------------

    public static Values values() {
        Values v = cached;
        if (v != null) {
            return v;
        }
        BKConfig.Common c = BKConfig.COMMON;

        Map<String, Scaling.Grade> grades = new LinkedHashMap<>();
        // Entries are "key=value". A split limit of 2 keeps any further '=' in the value. Entries
        // without '=' or with an unknown grade are skipped, and a later duplicate key overwrites
        // an earlier one.
        for (String entry : c.spellSchoolGrades.get()) {
            String[] parts = entry.split("=", 2);
            if (parts.length != 2) {
                continue;
            }
            Scaling.Grade grade = Scaling.Grade.byId(parts[1]);
            if (grade != null) {
                grades.put(key(parts[0]), grade);
            }
        }

        Map<String, Stat> stats = new LinkedHashMap<>();
        for (String entry : c.spellSchoolStats.get()) {
            String[] parts = entry.split("=", 2);
            if (parts.length != 2) {
                continue;
            }
            Stat stat = Scaling.statOf(parts[1].trim());
            if (stat != null) {
                stats.put(key(parts[0]), stat);
            }
        }

        Map<ResourceLocation, Integer> requirements = new LinkedHashMap<>();
        for (String entry : c.spellRequirements.get()) {
            String[] parts = entry.split("=", 2);
            if (parts.length != 2) {
                continue;
            }
            // Invalid ids (tryParse gives null) and non-integer values are both dropped silently.
            ResourceLocation id = ResourceLocation.tryParse(parts[0].trim());
            try {
                if (id != null) {
                    requirements.put(id, Integer.parseInt(parts[1].trim()));
                }
            } catch (NumberFormatException ignored) {
                // malformed requirement -> skipped
            }
        }

        // An unrecognised default grade falls back to A.
        Scaling.Grade defaultGrade = Scaling.Grade.byId(c.spellDefaultGrade.get());
        v = new Values(c.spellsEnabled.get(), c.spellGateScrolls.get(), c.spellRarityBase.get(),
                c.spellPerCastLevel.get(), c.spellRequirementCap.get(),
                defaultGrade == null ? Scaling.Grade.A : defaultGrade, grades, stats, requirements);
        cached = v;
        return v;
    }

    /** Drops the memo so the next read re-parses the config. */
    public static void invalidate() {
        // Callers already holding a Values keep the old snapshot; only later values() calls
        // re-parse.
        cached = null;
    }

    private static String key(String raw) {
        return raw.trim().toLowerCase(Locale.ROOT);
    }

    public static Stat statFor(ResourceLocation school) {
        if (school == null) {
            return null;
        }
        Values v = values();
        // Lookup order is full "namespace:path" key, then bare path, then Scaling's built-in
        // default. The result may still be null.
        Stat stat = v.schoolStats().get(school.toString());
        if (stat == null) {
            stat = v.schoolStats().get(school.getPath());
        }
        if (stat == null) {
            stat = Scaling.schoolStat(school.getPath());
        }
        return stat;
    }

    /**
     * school must not be null: unlike statFor there is no null guard, and toString() would throw.
     */
    public static Scaling.Grade gradeFor(ResourceLocation school) {
        Values v = values();
        Scaling.Grade grade = v.schoolGrades().get(school.toString());
        if (grade == null) {
            grade = v.schoolGrades().get(school.getPath());
        }
        return grade == null ? v.defaultGrade() : grade;
    }
}
