package com.velrivio.weapon;

import com.velrivio.stat.Stat;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Per-stat bonuses above a baseline plus a weapon scaling profile.
 *
 * <p>{@link Profile} maps stats to {@link Grade}s, with per-class defaults from {@link #defaultFor}.
 * A piece with an empty profile contributes nothing.
 */
public final class Scaling {
    private Scaling() {
    }

    /**
     * Letter grades in ladder order: S is the strongest, D the weakest.
     * Enum order is the strength order, so {@link #weaker}, {@link #stronger} and {@link #units}
     * are pure ordinal arithmetic.
     */
    public enum Grade {
        /**
         * Effectiveness feeds only perPoint(), e.g. S gives 0.0075 per point. weaker, stronger and
         * units use the ordinal, so reordering these constants changes all three.
         */
        S(1.5),
        A(1.25),
        B(1.0),
        C(0.75),
        D(0.5);

        private final double effectiveness;

        Grade(double effectiveness) {
            this.effectiveness = effectiveness;
        }

        /** Bonus damage multiplier per invested stat point. */
        public double perPoint() {
            return 0.005 * effectiveness;
        }

        /** The next lower grade (D → D). */
        public Grade weaker() {
            return this == D ? D : values()[ordinal() + 1];
        }

        /** The next higher grade (S → S) — the upgrade direction of {@link #weaker()}. */
        public Grade stronger() {
            return this == S ? S : values()[ordinal() - 1];
        }

        /** Stat-point units: S spends 6, D spends 2 (each step one unit below the last). */
        public int units() {
            // S 6, A 5, B 4, C 3, D 2.
            return 6 - ordinal();
        }

        /** Case-insensitive parse ({@code "s"} or {@code "S"}), {@code null} when unknown. */
        public static Grade byId(String id) {
            if (id == null) {
                return null;
            }
            for (Grade grade : values()) {
                // Trimmed and compared ignoring case against the constant names.
                if (grade.name().equalsIgnoreCase(id.trim())) {
                    return grade;
                }
            }
            return null;
        }
    }

    /**
     * Weapon bonus from {@code stats} points above {@code baseline}; the grade's rate drops one
     * step past 40, 60 and 80.
     */
    public static double weaponStatBonus(double stats, int baseline, Grade grade) {
        if (!Double.isFinite(stats) || stats <= 0.0) {
            return 0.0;
        }
        // A negative baseline counts as 0. The bonus is the area between baseline and baseline +
        // stats, so the same points earn less the higher they start.
        double before = Math.max(0, baseline);
        double after = before + stats;
        // Example: 50 points over baseline 10 at B gives area(60) - area(10) = 0.275 - 0.05 =
        // 0.225.
        return weaponArea(after, grade) - weaponArea(before, grade);
    }

    private static double weaponArea(double points, Grade grade) {
        return Math.min(points, 40.0) * weaponRate(grade, 0)
                + Math.min(Math.max(points - 40.0, 0.0), 20.0) * weaponRate(grade, 1)
                + Math.min(Math.max(points - 60.0, 0.0), 20.0) * weaponRate(grade, 2)
                + Math.max(points - 80.0, 0.0) * weaponRate(grade, 3);
    }

    private static double weaponRate(Grade grade, int drop) {
        // Each band loses one unit, floored at 0: D earns 0.0025, then 0.00125, then nothing past
        // 60 points.
        return Math.max(0, grade.units() - drop) * 0.00125;
    }

    /**
     * Chunks: 0-40 full, 41-60 half, 61-80 quarter, 81+ one tenth.
     */
    public static double damagePoints(double stats, int baseline) {
        if (!Double.isFinite(stats) || stats <= 0.0) {
            return 0.0;
        }
        double before = Math.max(0, baseline);
        double after = before + stats;
        // Example: 40 points over baseline 10 gives area(50) - area(10) = 45 - 10 = 35.
        return area(after) - area(before);
    }

    /** Area under the piecewise damage ramp up to {@code points}. */
    private static double area(double points) {
        return Math.min(points, 40.0)
                + Math.min(Math.max(points - 40.0, 0.0), 20.0) * 0.5
                + Math.min(Math.max(points - 60.0, 0.0), 20.0) * 0.25
                + Math.max(points - 80.0, 0.0) * 0.1;
    }

    /** Multiplies a displayed Strength value by {@code multiplier} (at least 1) when the offhand is empty. */
    public static int damageStat(int displayed, boolean multiply, boolean emptyOffhand, double multiplier) {
        if (!multiply || !emptyOffhand || !Double.isFinite(multiplier)) {
            return displayed;
        }
        // A negative display counts as 0 and a multiplier below 1 as 1. A non-finite multiplier
        // returns the value unchanged earlier.
        return (int) Math.min(Integer.MAX_VALUE, Math.floor(Math.max(0, displayed) * Math.max(1.0, multiplier)));
    }

    /** A weapon's grade profile: stat → {@link Grade}. Empty == not scalable. */
    public record Profile(Map<Stat, Grade> grades) {
        public Profile {
            // The EnumMap copy gives every profile Stat-order iteration, which toString and the
            // tie-breaks in strongest rely on.
            Map<Stat, Grade> ordered = new EnumMap<>(Stat.class);
            ordered.putAll(grades);
            grades = Collections.unmodifiableMap(ordered);
        }

        public static final Profile NONE = new Profile(new EnumMap<>(Stat.class));

        /** Damage multiplier for the supplied raw weapon stats at the default baseline of 10. */
        public double multiplier(Map<Stat, Integer> stats) {
            return multiplier(stats, 10);
        }

        public double multiplier(Map<Stat, Integer> stats, int baseline) {
            double bonus = 0.0;
            for (Map.Entry<Stat, Grade> entry : grades.entrySet()) {
                int value = stats.getOrDefault(entry.getKey(), 0);
                // Missing, zero or negative stats add no bonus.
                if (value > 0) {
                    bonus += weaponStatBonus(value, baseline, entry.getValue());
                }
            }
            return 1.0 + bonus;
        }

        /** Profile plus one more stat at {@code grade}, re-fit to the scaling budget. */
        public Profile plus(Stat stat, Grade grade) {
            Map<Stat, Grade> next = copy();
            next.put(stat, grade);
            // The added stat acts as primary, so slack flows to it first and over-budget cuts hit
            // the other stats first.
            return balance(next, stat);
        }

        private Map<Stat, Grade> copy() {
            Map<Stat, Grade> next = new EnumMap<>(Stat.class);
            next.putAll(grades);
            return next;
        }

        /** The fixed stat-point budget a profile of {@code count} stats must fit (see {@link #balance}). */
        public static int budget(int count) {
            // 0 gives 0, 1 gives 6, 2 gives 8, 3 gives 9, 4 gives 10, 6 gives 12, 7 gives 14; from
            // 6 stats on, it is two per stat.
            return count < 2 ? count * 6 : Math.max(count * 2, 8 + count - 2);
        }

        /** Points this profile spends against its {@link #budget}. */
        public int units() {
            return grades.values().stream().mapToInt(Grade::units).sum();
        }

        /** This profile re-fit into its budget: downgraded down to it or upgraded up to it (the
         *  spare points landing on the primary stat first). Profiles with fewer than two stats
         *  come back unchanged, as themselves. */
        public Profile balanced() {
            return grades.size() < 2 ? this : balance(copy(), primaryStat());
        }

        private static Profile balance(Map<Stat, Grade> next, Stat primary) {
            int budget = budget(next.size());
            // Over budget: shift the most-scaling stat (off-primary first) downward.
            while (sum(next) > budget) {
                Stat stat = strongest(next, primary, false);
                if (stat == null) {
                    stat = strongest(next, null, false);
                }
                if (stat == null) {
                    break;
                }
                next.put(stat, next.get(stat).weaker());
            }
            // Slack: shift it into the primary stat, then the strongest grade below S.
            while (sum(next) < budget) {
                Stat stat;
                if (primary != null && next.get(primary) != Grade.S) {
                    stat = primary;
                } else {
                    stat = strongest(next, null, true);
                }
                if (stat == null) {
                    break;
                }
                next.put(stat, next.get(stat).stronger());
            }
            return new Profile(next);
        }

        private static int sum(Map<Stat, Grade> grades) {
            return grades.values().stream().mapToInt(Grade::units).sum();
        }

        /** The stat with the strongest grade (earliest in canonical order on ties), other than
         *  {@code exclude}, skipping grades already at the wall: S when {@code forUpgrading}, else D. */
        private static Stat strongest(Map<Stat, Grade> grades, Stat exclude, boolean forUpgrading) {
            Stat chosen = null;
            for (Stat stat : Stat.VALUES) {
                Grade grade = grades.get(stat);
                if (stat == exclude || grade == null) {
                    continue;
                }
                if (grade == (forUpgrading ? Grade.S : Grade.D)) {
                    continue;
                }
                // Strictly greater keeps the earliest stat in Stat.VALUES on ties.
                if (chosen == null || grade.units() > grades.get(chosen).units()) {
                    chosen = stat;
                }
            }
            return chosen;
        }

        /**
         * This profile shifted up to four grades, one rung at a time, toward {@code stat}: each
         * positive step raises the target's grade and lowers the strongest other stat; each negative
         * step lowers the target's grade and raises the strongest other stat below S. The flow is
         * conserved, and the drift stops when a stat would pass S or D. A profile without the stat
         * comes back unchanged.
         */
        public Profile drift(Stat stat, int steps) {
            Map<Stat, Grade> next = copy();
            if (!next.containsKey(stat)) {
                return this;
            }
            // At most four steps; the long cast keeps Math.abs from overflowing on
            // Integer.MIN_VALUE.
            for (int i = 0; i < Math.min(4L, Math.abs((long) steps)); i++) {
                Stat increase = steps >= 0 ? stat : strongest(next, stat, true);
                Stat decrease = steps >= 0 ? strongest(next, stat, false) : stat;
                if (increase == null || decrease == null) {
                    break;
                }
                // Stops before the target is pushed past S or D; the other side already skips
                // stats at the wall.
                if (next.get(increase) == Grade.S || next.get(decrease) == Grade.D) {
                    break;
                }
                next.put(increase, next.get(increase).stronger());
                next.put(decrease, next.get(decrease).weaker());
            }
            return new Profile(next);
        }

        /** The stat that dominates this profile. */
        public Stat primaryStat() {
            // Null for an empty profile. strongest skips D, so an all-D profile takes its first
            // stat, as a tie would.
            Stat strongest = strongest(grades, null, false);
            return strongest != null || grades.isEmpty() ? strongest : grades.keySet().iterator().next();
        }

        /** This profile with {@code stat} at B added, re-fit to the scaling budget. */
        public Profile plus(Stat stat) {
            return plus(stat, Grade.B);
        }

        public boolean isEmpty() {
            return grades.isEmpty();
        }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder();
            for (Map.Entry<Stat, Grade> entry : grades.entrySet()) {
                if (out.length() > 0) {
                    out.append(',');
                }
                // Writes lower-case short names such as "str:A", which parse reads back through
                // statOf.
                out.append(entry.getKey().shortName().toLowerCase(Locale.ROOT))
                        .append(':').append(entry.getValue().name());
            }
            return out.toString();
        }

        /** Parses {@code "str:D,int:B"}; an empty/blank string is the empty profile. Bad tokens skipped. */
        public static Profile parse(String value) {
            Map<Stat, Grade> grades = new EnumMap<>(Stat.class);
            if (value == null || value.isBlank()) {
                return new Profile(grades);
            }
            for (String token : value.split(",")) {
                // Tokens without exactly one colon are skipped; a repeated stat keeps its last
                // grade.
                String[] parts = token.split(":");
                if (parts.length != 2) {
                    continue;
                }
                Stat stat = statOf(parts[0].trim());
                Grade grade = Grade.byId(parts[1]);
                if (stat != null && grade != null) {
                    grades.put(stat, grade);
                }
            }
            return new Profile(grades);
        }
    }

    /** A stat by {@link Stat#byId}, or else by its short name ({@code str}, ...) ignoring case. */
    public static Stat statOf(String token) {
        Stat byId = Stat.byId(token);
        if (byId != null) {
            return byId;
        }
        for (Stat stat : Stat.VALUES) {
            if (stat.shortName().equalsIgnoreCase(token)) {
                return stat;
            }
        }
        return null;
    }

    /** The default grade profile for a weapon class. */
    public static Profile defaultFor(WeaponClass weaponClass) {
        return switch (weaponClass) {
            case GREATSWORD, MACE, HALBERD ->
                    of(Stat.STRENGTH, Grade.A, Stat.DEXTERITY, Grade.C);
            case COLOSSAL ->
                    of(Stat.STRENGTH, Grade.S, Stat.DEXTERITY, Grade.D);
            case GREATAXE, GREATHAMMER ->
                    of(Stat.STRENGTH, Grade.S, Stat.DEXTERITY, Grade.D);
            case AXE, HAMMER ->
                    of(Stat.STRENGTH, Grade.A, Stat.DEXTERITY, Grade.C);
            case SWORD, SPEAR ->
                    of(Stat.STRENGTH, Grade.B, Stat.DEXTERITY, Grade.B);
            case DAGGER, KATANA, RAPIER, SCYTHE, FIST, WHIP ->
                    of(Stat.STRENGTH, Grade.C, Stat.DEXTERITY, Grade.A);
            case BOW, CROSSBOW ->
                    of(Stat.STRENGTH, Grade.C, Stat.DEXTERITY, Grade.A);
            // D + D + A spends 9 units, exactly budget(3), so plus adds Intelligence without
            // re-grading anything.
            case STAFF ->
                    of(Stat.STRENGTH, Grade.D, Stat.DEXTERITY, Grade.D).plus(Stat.INTELLIGENCE, Grade.A);
            case SEAL ->
                    of(Stat.STRENGTH, Grade.D, Stat.DEXTERITY, Grade.D).plus(Stat.FAITH, Grade.A);
            // With no default branch, a new WeaponClass constant must get a case here. The gun's 9
            // units match budget(3) without balancing.
            case GUN -> forGun();
        };
    }

    /**
     * Gun profile: Arcane at A, Dexterity and Strength at D.
     */
    public static Profile forGun() {
        Map<Stat, Grade> grades = new EnumMap<>(Stat.class);
        grades.put(Stat.ARCANE, Grade.A);
        grades.put(Stat.DEXTERITY, Grade.D);
        grades.put(Stat.STRENGTH, Grade.D);
        return new Profile(grades);
    }

    /**
     * Builds a profile from two stats at the given grades.
     */
    public static Profile of(Stat first, Grade firstGrade, Stat second, Grade secondGrade) {
        Map<Stat, Grade> grades = new EnumMap<>(Stat.class);
        grades.put(first, firstGrade);
        grades.put(second, secondGrade);
        return new Profile(grades);
    }

    /** The magical schools, in insertion order, mapped to the stat that scales each. */
    public static final Map<String, Stat> SCHOOLS = schools();

    private static Map<String, Stat> schools() {
        // Insertion order is the order callers see when iterating SCHOOLS.
        Map<String, Stat> schools = new LinkedHashMap<>();
        schools.put("ice", Stat.INTELLIGENCE);
        schools.put("ender", Stat.INTELLIGENCE);
        schools.put("lightning", Stat.INTELLIGENCE);
        schools.put("fire", Stat.FAITH);
        schools.put("holy", Stat.FAITH);
        schools.put("nature", Stat.FAITH);
        schools.put("blood", Stat.ARCANE);
        schools.put("evocation", Stat.ARCANE);
        schools.put("eldritch", Stat.ARCANE);
        return schools;
    }

    /** The stat scaling a school, or {@code null} for an unknown school id. */
    public static Stat schoolStat(String school) {
        // Trimmed and lower-cased first, so " Fire " finds FAITH.
        return school == null ? null : SCHOOLS.get(school.trim().toLowerCase(Locale.ROOT));
    }
}
