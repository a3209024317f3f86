/*
 * Declares every tunable setting of the mod as one NeoForge ModConfigSpec, and gives a typed
 * handle for each one through the static COMMON object. The static block passes a fresh builder to
 * the Common constructor. The constructor walks the sections in a fixed order: it opens each with
 * push, defines its values with their comments, defaults and allowed ranges, and closes it with
 * pop. The builder then turns what was recorded into SPEC. Every key path depends on the push and
 * pop calls around it, so moving a define across one of them changes where the value is stored in
 * the file.
 */
package com.velrivio.config;

import com.velrivio.combat.DamageEvents;
import com.velrivio.level.RuneCurve;
import com.velrivio.level.SoulsProgression;
import com.velrivio.weapon.PhysicalRequirements;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Every tunable number of VelriVio, in one place.
 *
 * <p>The combat-gap tables are compact
 * {@code "firstLevel-lastLevel:valuePerLevel"} bands. Past the final band the
 * last value keeps applying until the matching max clamps it.
 */
public final class BKConfig {

    /**
     * The finished specification, built only after the Common constructor has recorded every
     * section and value. It carries each key path, default, comment and range or element check for
     * all the handles on COMMON.
     */
    public static final ModConfigSpec SPEC;
    /**
     * The one instance whose handles belong to SPEC. Both come out of the single configure call in
     * the static block, so each handle reads the value stored under its own path in that spec.
     */
    public static final Common COMMON;

    static {
        // configure gives a new builder to Common::new, lets the constructor record everything,
        // then builds the spec and returns the pair. Both static finals are assigned inside the
        // class initializer, so the first use of BKConfig runs the whole definition exactly once,
        // before either field can be seen.
        Pair<Common, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Common::new);
        COMMON = pair.getLeft();
        SPEC = pair.getRight();
    }

    /**
     * No instances are ever made; everything a caller needs is static.
     */
    private BKConfig() {}

    /** Priority of the combat-scaling damage listener. */
    public enum ScalingPriority {
        /**
         * The same five names, in the same order, as NeoForge's EventPriority. The priority
         * setting in the combat section stores one of them by its constant name, with LOWEST as
         * the default.
         */
        HIGHEST, HIGH, NORMAL, LOW, LOWEST
    }

    /**
     * Holds one public final handle per setting, and the constructor assigns every one of them.
     * The constructor has package access only, so outside com.velrivio.config the instance in
     * COMMON is the only way to reach these handles.
     */
    public static final class Common {

        // ---- player level -----------------------------------------------
        public final ModConfigSpec.IntValue maxPlayerLevel;
        public final ModConfigSpec.IntValue autoLevelInterval;
        /**
         * Stored in the file by the RuneCurve.Mode constant name. A name that matches no constant
         * fails the enum check.
         */
        public final ModConfigSpec.EnumValue<RuneCurve.Mode> curveMode;
        public final ModConfigSpec.DoubleValue firstLevelCost;
        public final ModConfigSpec.DoubleValue lastLevelCost;
        public final ModConfigSpec.DoubleValue curveExponent;
        public final ModConfigSpec.DoubleValue runeCostMultiplier;
        public final ModConfigSpec.DoubleValue runeGainMultiplier;

        // ---- champion levels --------------------------------------------
        public final ModConfigSpec.BooleanValue championLevelsEnabled;
        public final ModConfigSpec.IntValue championLevelCost;
        public final ModConfigSpec.IntValue championLevelMax;

        // ---- stats ------------------------------------------------------
        public final ModConfigSpec.IntValue statBaseValue;
        public final ModConfigSpec.IntValue statMaxValue;
        public final ModConfigSpec.DoubleValue healthPerVigor;
        public final ModConfigSpec.DoubleValue staminaPerEndurance;
        public final ModConfigSpec.DoubleValue manaPerMind;
        public final ModConfigSpec.BooleanValue mindManaEnabled;
        /**
         * Holds a registry id as text rather than a resolved attribute, so the setting can name an
         * attribute from a mod that is not loaded without anything failing at definition time.
         */
        public final ModConfigSpec.ConfigValue<String> mindManaAttribute;
        public final ModConfigSpec.IntValue respecFlatCost;
        public final ModConfigSpec.IntValue respecCostPerLevel;

        // ---- grace ------------------------------------------------------
        public final ModConfigSpec.DoubleValue graceInteractRange;
        public final ModConfigSpec.BooleanValue graceRestHeals;
        public final ModConfigSpec.BooleanValue graceRestRepairs;
        public final ModConfigSpec.BooleanValue graceRestSleeps;
        public final ModConfigSpec.BooleanValue graceRestSits;
        public final ModConfigSpec.IntValue stashPages;
        public final ModConfigSpec.BooleanValue starterGraceEnabled;
        public final ModConfigSpec.BooleanValue graceDestructible;
        public final ModConfigSpec.DoubleValue graceDestructibleHardness;
        public final ModConfigSpec.BooleanValue graceDestructibleDrops;
        public final ModConfigSpec.BooleanValue graceWorldgen;
        public final ModConfigSpec.IntValue graceSpacing;
        public final ModConfigSpec.IntValue graceSeparation;
        public final ModConfigSpec.IntValue graceBedRange;
        // ---- flask ------------------------------------------------------
        public final ModConfigSpec.BooleanValue flaskEnabled;
        public final ModConfigSpec.BooleanValue flaskDeferToRemnant;
        public final ModConfigSpec.IntValue flaskMaxCharges;
        public final ModConfigSpec.DoubleValue flaskHealFlat;
        public final ModConfigSpec.DoubleValue flaskHealPercent;
        public final ModConfigSpec.IntValue flaskHealCount;
        public final ModConfigSpec.IntValue flaskHealInterval;
        public final ModConfigSpec.IntValue flaskDrinkTicks;
        public final ModConfigSpec.IntValue flaskNourishment;
        public final ModConfigSpec.IntValue flaskRechargeTicks;
        public final ModConfigSpec.BooleanValue flaskRefillAtBonfire;
        public final ModConfigSpec.BooleanValue flaskRefillOnSleep;
        public final ModConfigSpec.BooleanValue flaskRefillOnDeath;
        public final ModConfigSpec.BooleanValue flaskGrantOnJoin;
        public final ModConfigSpec.BooleanValue flaskSoulbound;
        public final ModConfigSpec.BooleanValue flaskShowHud;
        public final ModConfigSpec.IntValue flaskHudOffsetX;
        public final ModConfigSpec.IntValue flaskHudOffsetY;

        // ---- cross-mod --------------------------------------------------
        public final ModConfigSpec.BooleanValue waystonesEnabled;
        public final ModConfigSpec.BooleanValue waystonesFromBonfire;
        public final ModConfigSpec.BooleanValue waystonesToBonfire;
        public final ModConfigSpec.DoubleValue waystonesRange;

        // ---- death ------------------------------------------------------
        public final ModConfigSpec.DoubleValue deathLossFraction;
        public final ModConfigSpec.BooleanValue deathDropsOrb;

        // ---- runes ------------------------------------------------------
        public final ModConfigSpec.IntValue flatXpCost;
        public final ModConfigSpec.BooleanValue flatCostEnchanting;
        public final ModConfigSpec.BooleanValue flatCostAnvil;
        // ---- X-to-rune stations -----------------------------------------
        public final ModConfigSpec.BooleanValue chargeLevelCosts;
        public final ModConfigSpec.IntValue levelChargeCost;

        // ---- mob level --------------------------------------------------
        public final ModConfigSpec.IntValue mobBaseLevel;
        public final ModConfigSpec.IntValue mobLevelCap;
        public final ModConfigSpec.IntValue mobLevelStep;
        public final ModConfigSpec.IntValue blocksPerMobLevel;
        public final ModConfigSpec.IntValue maxDistanceBonus;
        public final ModConfigSpec.IntValue daysPerMobLevel;
        public final ModConfigSpec.IntValue maxWorldAgeBonus;

        /** The three level tables and the per-entity minimums; their config comments explain the format. */
        public final ModConfigSpec.ConfigValue<List<? extends String>> dimensionLevels;
        public final ModConfigSpec.ConfigValue<List<? extends String>> biomeLevels;
        public final ModConfigSpec.ConfigValue<List<? extends String>> structureLevels;
        public final ModConfigSpec.ConfigValue<List<? extends String>> entityMinimums;

        // ---- combat scaling ---------------------------------------------
        public final ModConfigSpec.BooleanValue scalingEnabled;
        public final ModConfigSpec.EnumValue<DamageEvents.Phase> scalingPhase;
        public final ModConfigSpec.EnumValue<ScalingPriority> scalingPriority;

        /**
         * Each band list is paired with a clamp. The taken-above and dealt-below clamps accept
         * only zero or more, and the dealt-above and taken-below clamps accept only zero or less,
         * matching the signs of their default rates.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> takenAboveBands;
        public final ModConfigSpec.DoubleValue takenAboveMax;
        public final ModConfigSpec.ConfigValue<List<? extends String>> dealtAboveBands;
        public final ModConfigSpec.DoubleValue dealtAboveMax;
        public final ModConfigSpec.ConfigValue<List<? extends String>> takenBelowBands;
        public final ModConfigSpec.DoubleValue takenBelowMax;
        public final ModConfigSpec.ConfigValue<List<? extends String>> dealtBelowBands;
        public final ModConfigSpec.DoubleValue dealtBelowMax;
        /**
         * The sign of each PvP value is fixed by its range, not its name. The two "negative"
         * values accept only zero or more, and the two "positive" values accept only zero or less,
         * as their defaults show.
         */
        public final ModConfigSpec.DoubleValue pvpNegativePerLevel;
        public final ModConfigSpec.DoubleValue pvpNegativeMax;
        public final ModConfigSpec.DoubleValue pvpPositivePerLevel;
        public final ModConfigSpec.DoubleValue pvpPositiveMax;
        public final ModConfigSpec.IntValue rewardLevelsPerStep;
        public final ModConfigSpec.DoubleValue xpBonusPerStep;
        public final ModConfigSpec.DoubleValue xpBonusMax;

        // ---- gear -------------------------------------------------------
        public final ModConfigSpec.DoubleValue offenceGearWeight;
        public final ModConfigSpec.DoubleValue offencePlayerWeight;
        public final ModConfigSpec.DoubleValue defenceGearWeight;
        public final ModConfigSpec.DoubleValue defencePlayerWeight;
        public final ModConfigSpec.IntValue unlevelableOffset;
        /** Whether gear also gates on its level, or only on stats. Spec: off. */
        public final ModConfigSpec.BooleanValue gearLevelRequirements;
        public final ModConfigSpec.ConfigValue<List<? extends String>> gearRanges;
        public final ModConfigSpec.ConfigValue<List<? extends String>> gearTierRanges;
        public final ModConfigSpec.DoubleValue emptyOffhandStrength;
        public final ModConfigSpec.BooleanValue bloodstains;
        public final ModConfigSpec.BooleanValue encounterResets;
        public final ModConfigSpec.IntValue encounterRadius;
        public final ModConfigSpec.IntValue encounterMaxEnemies;
        public final ModConfigSpec.IntValue encounterCooldown;
        public final ModConfigSpec.BooleanValue structureBonfires;
        public final ModConfigSpec.BooleanValue smoothLevelScaling;
        public final ModConfigSpec.DoubleValue levelGapScale;
        public final ModConfigSpec.ConfigValue<List<? extends String>> resetExcludedEntities;
        public final ModConfigSpec.IntValue soulsReferenceLevel;
        public final ModConfigSpec.DoubleValue soulsXpPerRune;
        public final ModConfigSpec.ConfigValue<List<? extends String>> soulsRewardFactors;
        public final ModConfigSpec.IntValue soulsRewardLevel;
        public final ModConfigSpec.DoubleValue soulsRewardMultiplier;
        public final ModConfigSpec.DoubleValue soulsRewardExponent;

        // ---- weapons ----------------------------------------------------
        public final ModConfigSpec.BooleanValue weaponsEnabled;
        public final ModConfigSpec.BooleanValue weaponShowTooltip;
        public final ModConfigSpec.ConfigValue<List<? extends String>> weaponTiers;
        public final ModConfigSpec.ConfigValue<List<? extends String>> weaponScalings;
        public final ModConfigSpec.ConfigValue<List<? extends String>> weaponRequirements;
        public final ModConfigSpec.BooleanValue weaponRequirementsAuto;
        public final ModConfigSpec.IntValue weaponRequirementCap;
        public final ModConfigSpec.ConfigValue<List<? extends String>> weaponRequirementDps;
        public final ModConfigSpec.DoubleValue weaponRequirementPointsPerDps;
        public final ModConfigSpec.ConfigValue<List<? extends String>> weaponNoRequirements;
        public final ModConfigSpec.ConfigValue<List<? extends String>> weaponSchools;
        public final ModConfigSpec.ConfigValue<List<? extends String>> weaponSchoolNames;
        public final ModConfigSpec.ConfigValue<List<? extends String>> weaponAffinityNames;
        public final ModConfigSpec.BooleanValue weaponAutoDrift;
        public final ModConfigSpec.ConfigValue<List<? extends String>> weaponDrifts;
        public final ModConfigSpec.ConfigValue<List<? extends String>> weaponEffects;
        /**
         * Plain text, so any string passes the spec. Whether it names one of the tiers in the
         * weapons section is not checked here.
         */
        public final ModConfigSpec.ConfigValue<String> rangedDefaultTier;
        public final ModConfigSpec.DoubleValue unmetDamage;
        // ---- armour requirements ----------------------------------------
        public final ModConfigSpec.BooleanValue armorRequirements;
        public final ModConfigSpec.IntValue armorEnduranceMax;
        public final ModConfigSpec.DoubleValue armorHeavySetArmor;
        public final ModConfigSpec.DoubleValue armorKneeSetArmor;
        public final ModConfigSpec.DoubleValue armorKneeEndurance;
        public final ModConfigSpec.IntValue armorMagicMax;
        public final ModConfigSpec.IntValue armorRequirementFloor;
        public final ModConfigSpec.ConfigValue<List<? extends String>> greatswordNames;
        public final ModConfigSpec.ConfigValue<List<? extends String>> gunNames;
        public final ModConfigSpec.DoubleValue gearWeight;

        // ---- gear-level maths -------------------------------------------
        public final ModConfigSpec.DoubleValue playerLevelWeight;
        public final ModConfigSpec.IntValue gearLevelStep;
        public final ModConfigSpec.IntValue maxGearLevel;
        public final ModConfigSpec.IntValue staleGearWindow;
        public final ModConfigSpec.IntValue defaultGearOffset;
        public final ModConfigSpec.IntValue defaultGearMax;
        public final ModConfigSpec.IntValue overLevelForcedOffset;
        public final ModConfigSpec.IntValue overLevelSlowness;
        public final ModConfigSpec.IntValue overLevelWeakness;
        public final ModConfigSpec.BooleanValue vanillaGearIsLevelable;

        // ---- upgrading --------------------------------------------------
        public final ModConfigSpec.ConfigValue<List<? extends Integer>> armorStoneCosts;
        public final ModConfigSpec.ConfigValue<List<? extends Integer>> weaponStoneCosts;
        public final ModConfigSpec.IntValue tier4Cost;
        public final ModConfigSpec.IntValue stonesPerTierUp;
        public final ModConfigSpec.BooleanValue salvageEnabled;
        public final ModConfigSpec.BooleanValue salvageCompactsTiers;

        // ---- ore · upgrading by grace -------------------------------------------
        public final ModConfigSpec.BooleanValue generateOres;
        public final ModConfigSpec.IntValue ironBaselineCount;
        /**
         * Here the element check is instanceof Double. A whole number written without a decimal
         * point, such as 1, does not pass it, so rarities must be written with a decimal point, as
         * in 1.0.
         */
        public final ModConfigSpec.ConfigValue<List<? extends Double>> oreRarities;
        public final ModConfigSpec.ConfigValue<List<? extends Integer>> oreRingDistances;
        public final ModConfigSpec.ConfigValue<List<? extends Integer>> xpPerStoneTier;
        public final ModConfigSpec.BooleanValue upgradeAtGraceOnly;
        public final ModConfigSpec.IntValue topTierCost;

        // ---- display ----------------------------------------------------
        public final ModConfigSpec.BooleanValue showHud;
        public final ModConfigSpec.IntValue hudOffsetX;
        public final ModConfigSpec.IntValue hudOffsetY;
        public final ModConfigSpec.IntValue hudPromptTicks;
        public final ModConfigSpec.BooleanValue showMobLevels;
        public final ModConfigSpec.BooleanValue mobLevelsOnlyWhenLookedAt;
        public final ModConfigSpec.BooleanValue mobLevelsThroughWalls;
        public final ModConfigSpec.DoubleValue mobLevelDistance;

        // ---- blacklists -------------------------------------------------
        public final ModConfigSpec.ConfigValue<List<? extends String>> blacklistedEntities;
        public final ModConfigSpec.ConfigValue<List<? extends String>> blacklistedItems;
        public final ModConfigSpec.ConfigValue<List<? extends String>> blacklistedMods;

        // ---- spells · Iron's Spellbooks requirements ---------------------
        public final ModConfigSpec.BooleanValue spellsEnabled;
        public final ModConfigSpec.ConfigValue<List<? extends Integer>> spellRarityBase;
        public final ModConfigSpec.IntValue spellPerCastLevel;
        public final ModConfigSpec.IntValue spellRequirementCap;
        public final ModConfigSpec.BooleanValue spellGateScrolls;
        public final ModConfigSpec.ConfigValue<String> spellDefaultGrade;
        public final ModConfigSpec.ConfigValue<List<? extends String>> spellSchoolGrades;
        public final ModConfigSpec.ConfigValue<List<? extends String>> spellSchoolStats;
        public final ModConfigSpec.ConfigValue<List<? extends String>> spellRequirements;

        // ---- damage rebalance -------------------------------------------
        public final ModConfigSpec.BooleanValue damageEnabled;
        public final ModConfigSpec.BooleanValue additiveDamageCategories;
        public final ModConfigSpec.DoubleValue armorConstant;
        public final ModConfigSpec.DoubleValue armorCap;
        public final ModConfigSpec.DoubleValue armorDrCap;
        public final ModConfigSpec.DoubleValue toughnessPerPoint;
        public final ModConfigSpec.DoubleValue toughnessPointCap;
        public final ModConfigSpec.DoubleValue toughnessMaxFraction;
        public final ModConfigSpec.DoubleValue resistancePerLevel;
        public final ModConfigSpec.IntValue resistanceImmunityAt;
        public final ModConfigSpec.DoubleValue lightArmorAt;
        public final ModConfigSpec.DoubleValue heavyArmorAt;
        public final ModConfigSpec.DoubleValue lightArmorMaxBonus;
        public final ModConfigSpec.DoubleValue heavyArmorPenalty;
        public final ModConfigSpec.BooleanValue lightArmorPlayersOnly;
        public final ModConfigSpec.DoubleValue sharpnessFlatPerLevel;
        public final ModConfigSpec.DoubleValue sharpnessPercentPerLevel;
        public final ModConfigSpec.DoubleValue strengthPercentPerLevel;
        public final ModConfigSpec.DoubleValue protectionArmorPerLevel;
        public final ModConfigSpec.DoubleValue toughPerLevel;
        public final ModConfigSpec.DoubleValue heartyPercentPerLevel;
        public final ModConfigSpec.DoubleValue skilledPercentPerLevel;
        public final ModConfigSpec.IntValue maxEnchantments;

        /**
         * Defines the sections in this order: player, stats, grace, flask, waystones, death,
         * costs, mob (with levels nested inside), combat, fighting_up, gear (with weights and
         * weapons nested inside), upgrade, ore, display, blacklist, damage, spells and souls. Each
         * b.comment attaches to the next push or define. Each top-level push is closed before the
         * next one opens, so a short key such as enabled, levelStep, requirements or hudOffsetX
         * can appear in several sections without clashing. File keys often differ from field
         * names, for example baseValue for statBaseValue.
         */
        Common(ModConfigSpec.Builder b) {
            // Attached by the push that follows, so this text heads the whole player table rather
            // than any one value.
            b.comment(
                "Player level. XP is a currency ('runes') banked on the player; levels are",
                "BOUGHT from that bank and are never lost.",
                "",
                "The curve is deliberately NEAR-FLAT. Souls games can charge a steep price per",
                "level because soul income climbs with it; here mobs pay flat vanilla XP and only",
                "the fighting-up multiplier moves it (0.5x to 4x). Against flat income a steep",
                "curve simply stalls, so the price rises just enough that the back half of the",
                "ladder is the long half.",
                "",
                "With the defaults the first level costs 100 and the hundredth 2,000, with",
                "adjacent levels near-identical all the way up - 103,950 XP for the whole climb",
                "to the cap. Champion levels then continue past it at a flat price and carry the",
                "long tail: the cap plus ~48 champion levels is where ~200,000 XP of total",
                "progression lands."
            ).push("player");

            // Range 10 to 713; the SOULS reference and reward levels at the end of the constructor
            // share the same upper bound. The default cap of 100 is a multiple of the default
            // milestone interval of 10, so the cap is itself a milestone.
            maxPlayerLevel = b.comment(
                "Hard cap on player level. Past this you earn CHAMPION levels instead:",
                "they keep granting stat points but never raise the level itself, so all",
                "the combat scaling stops widening at the cap.")
                .defineInRange("maxPlayerLevel", 100, 10, 713);

            // With the default 10, levels 10, 20, 30 and so on are milestones. A value of 1 makes
            // every level a milestone, so every level the bank can cover would buy itself. The
            // range stops at 100 even though maxPlayerLevel can go much higher.
            autoLevelInterval = b.comment(
                "Milestone interval. Every Nth level buys itself automatically the moment",
                "the bank can afford the whole climb to it; the levels in between must be",
                "bought deliberately at a Site of Grace (or /velrivio levelup until then).",
                "Milestones are also the 'checkpoint' the gear rules key off.")
                .defineInRange("autoLevelInterval", 10, 1, 100);

            // Only firstLevelCost, lastLevelCost and curveExponent are marked LINEAR only. They
            // are still defined and written under ELDEN_RING, but by their own descriptions that
            // mode does not read them.
            curveMode = b.comment(
                        "LINEAR     - near-flat, calibrated to this mod's flat XP income (default).",
                        "ELDEN_RING - Elden Ring's own formula. Authentic, but it charges 673 for",
                        "             the first level and 302,625 for the last, and puts 89% of the",
                        "             journey after level 100. Only sensible with a big",
                        "             runeGainMultiplier and mob-scaled XP.")
                .defineEnum("curveMode", RuneCurve.Mode.LINEAR);

            firstLevelCost = b.comment("LINEAR only: what the FIRST level purchase costs.")
                .defineInRange("firstLevelCost", 100.0, 1.0, 10_000_000.0);
            // The quoted totals are a straight line over 99 purchases, averaged from its two ends.
            // (100 + 2,000) / 2 x 99 = 103,950, and with 1,000 as the last price, (100 + 1,000) /
            // 2 x 99 = 54,450. Both figures assume the default curveExponent of 1.0 and a
            // runeCostMultiplier of 1.0.
            lastLevelCost = b.comment(
                    "LINEAR only: what the LAST level costs. The gap between this and",
                    "firstLevelCost is the whole shape of the game - keep them within a few",
                    "multiples of each other or late levels stall against flat XP income.",
                    "Drop this to 1000 to halve the climb to the cap (54,450 instead of",
                    "103,950); the level-1000 price then lands around level 53 instead.")
                .defineInRange("lastLevelCost", 2_000.0, 1.0, 10_000_000.0);
            curveExponent = b.comment(
                    "LINEAR only: 1.0 is a straight line between the two costs. Above 1 keeps",
                    "early levels cheap and back-loads the climb; below 1 front-loads it.")
                .defineInRange("curveExponent", 1.0, 0.1, 5.0);
            // Scales the level curve as a whole. At 2.0 the default climb to the cap becomes 2 x
            // 103,950 = 207,900 runes; at 0.5 it becomes 51,975.
            runeCostMultiplier = b.comment(
                    "Scales the whole curve. 2.0 = every level costs twice as many runes.",
                    "The single knob to reach for if the pace feels wrong in either direction.")
                .defineInRange("runeCostMultiplier", 1.0, 0.01, 1000.0);
            // Acts on income rather than price. Halving runeCostMultiplier or doubling this value
            // each halves the number of runes' worth of kills a level takes, though they touch
            // different numbers: one the bank's deposits, the other the curve's prices.
            runeGainMultiplier = b.comment(
                    "Scales every XP gain on its way into the bank. Leave at 1.0 unless your",
                    "pack's mobs pay unusually much or little.")
                .defineInRange("runeGainMultiplier", 1.0, 0.01, 1000.0);

            // Off, the level cap ends progression. On, each further purchase past the cap buys a
            // stat point at championLevelCost, up to championLevelMax when that is positive.
            championLevelsEnabled = b.comment(
                    "Champion levels: what you earn once the level cap is reached. Each one",
                    "grants a stat point but leaves your LEVEL untouched, so nothing about the",
                    "combat scaling, gear checkpoints or requirements keeps drifting upward -",
                    "only your build keeps growing.",
                    "",
                    "This is also what makes the stat ladder finish: 100 levels supply 99",
                    "points against the 784 a full eight-stat build needs, so champion levels",
                    "are the whole late game.")
                .define("championLevelsEnabled", true);
            // Worked at the defaults: 103,950 for the climb to level 100, plus 48 x 2,000 = 96,000
            // for champion levels, gives 199,950. That is the roughly 200,000 total the player
            // section quotes. Raising this price lengthens only the champion stretch, not the
            // climb to the cap.
            championLevelCost = b.comment(
                    "Flat XP per champion level. Matches the price of the last real level, so",
                    "crossing the cap costs the same as the level before it did. At the",
                    "defaults, the cap plus ~48 champion levels is ~200,000 XP in total.")
                .defineInRange("championLevelCost", 2_000, 1, 100_000_000);
            // 0 is the uncapped value, which is why the range starts at 0. Any positive number is
            // a hard count of champion levels.
            championLevelMax = b.comment(
                    "Cap on champion levels. 0 means uncapped - the stat caps stop it anyway,",
                    "since points beyond a full build have nowhere to go.")
                .defineInRange("championLevelMax", 0, 0, 100_000);

            // Closes the player section; the stats section opens as its sibling at the top level.
            b.pop();

            b.comment(
                    "The eight stats. Every level grants one point to spend; points only come back",
                    "through a respec, which costs runes.",
                    "",
                    "Each stat is a real attribute (bk_levels:vigor and so on), so gear and curios",
                    "can add to one and it composes with allocated points automatically. Effects read",
                    "the attribute VALUE, not the allocation, so a '+5 Vigor' ring grants its health",
                    "for free.")
                .push("stats");

            // Effects count only the points above this value. At the default 10, a displayed 30
            // counts as 20 and a displayed 10 counts as nothing. At 0 the displayed and effective
            // values coincide. The file key is baseValue.
            statBaseValue = b.comment(
                    "What every stat reads at level 1 - and, at the same time, the value that",
                    "counts as ZERO for effects. You start showing 10 Vigor, but 10 Vigor grants",
                    "no bonus health; 30 Vigor grants the 20 points above the baseline.",
                    "",
                    "That is what makes the numbers read like Elden Ring's without handing out",
                    "80 stat points of free power at character creation. Gear REQUIREMENTS use",
                    "the displayed number, so 'requires 15 Strength' means the 15 you can see.")
                .defineInRange("baseValue", 10, 0, 1000);
            // Purchasable points per stat are this cap minus baseValue: 99 - 10 = 89 by default.
            // Attribute bonuses from gear sit outside that limit. The file key is maxValue.
            statMaxValue = b.comment(
                    "Cap on what LEVELLING can put into one stat. With a base of 10 that",
                    "leaves 89 points per stat, so 712 to max all eight - against 99 from",
                    "levelling, which is what champion levels exist to chip away at.",
                    "",
                    "This binds allocation ONLY. Rings, curios, gear and other mods add to the",
                    "same stat through its attribute and are free to carry you past the cap;",
                    "the bonfire screen shows that as '99 (+12)', and requirements and effects",
                    "both read the full number. So the cap is how far you can BUY a stat, not",
                    "how high it can go."
                )
                .defineInRange("maxValue", 99, 1, 1000);

            // Works on effective points. 30 Vigor is 20 above the baseline, so it grants 20 x 0.5
            // = 10 max health, five hearts.
            healthPerVigor = b.comment(
                    "Half a heart per point: 99 Vigor is +49.5 max health.")
                .defineInRange("healthPerVigor", 0.5, 0.0, 100.0);
            // At 0.25, 30 Endurance (20 effective points) grants 5 stamina when the stamina
            // attribute exists.
            staminaPerEndurance = b.comment(
                    "Applied to Epic Fight's epicfight:stamina attribute. If Epic Fight is not",
                    "installed, Endurance still allocates and still counts toward gear",
                    "requirements - it simply grants no stamina.")
                .defineInRange("staminaPerEndurance", 0.25, 0.0, 100.0);
            // At 5.0, 30 Mind (20 effective points) grants 100 mana, but only while mindGrantsMana
            // is on and manaAttribute resolves to an attribute.
            manaPerMind = b.comment(
                    "Mana per point of Mind, applied to the attribute named below.")
                .defineInRange("manaPerMind", 5.0, 0.0, 1000.0);
            // The file key is mindGrantsMana, not the field name. Searching the TOML for
            // mindManaEnabled finds nothing.
            mindManaEnabled = b.comment(
                    "ON: Iron's Spellbooks is in the pack, so Mind feeds its",
                    "mana pool. Without the mod the lookup below finds nothing and Mind",
                    "quietly goes back to being a pure requirement stat.")
                .define("mindGrantsMana", true);
            mindManaAttribute = b.comment(
                    "Which attribute Mind feeds when the above is on. Resolved by registry",
                    "string, so nothing breaks if the mod is absent - the lookup just returns",
                    "nothing. Iron's Spellbooks uses irons_spellbooks:max_mana.")
                .define("manaAttribute", "irons_spellbooks:max_mana");

            // Worked: a respec at level 40 costs 500 + 50 x 40 = 2,500 runes; at level 100 it
            // costs 5,500. Setting both values to 0 makes a respec free.
            respecFlatCost = b.comment(
                    "Rune cost of a respec: this, plus perLevel x your level.")
                .defineInRange("respecFlatCost", 500, 0, 10_000_000);
            // Defined without a comment, so it appears bare in the file. The formula that uses it
            // is described on respecFlatCost.
            respecCostPerLevel = b.defineInRange("respecCostPerLevel", 50, 0, 1_000_000);

            // Closes stats before the grace section opens.
            b.pop();

            b.comment(
                    "The Site of Grace. Found, never crafted; unbreakable; the home of levelling,",
                    "stat allocation, respec, the stash and travel.")
                .push("grace");

            graceInteractRange = b.comment(
                    "How close you must stand for grace actions to be accepted. The screen",
                    "closes itself past this on the server side - the client is not trusted.")
                .defineInRange("interactRange", 6.0, 2.0, 64.0);

            // 0 is the off value, which the range allows. The default of 512 blocks is 32 chunks.
            graceBedRange = b.comment(
                    "The spec's 'acts as a bed with a range of 512 blocks': die within this",
                    "many blocks of a grace you have DISCOVERED, in the same dimension, and",
                    "you wake at that grace instead of walking from your bound respawn.",
                    "0 turns it off.")
                .defineInRange("bedRange", 512, 0, 100_000);
            graceRestHeals = b.comment(
                    "Resting tops up health and douses fire, Elden Ring style.")
                .define("restHeals", true);
            graceRestRepairs = b.comment(
                    "Resting repairs every damageable item you are carrying - worn, held and",
                    "bagged alike. The grace mends what you bring to it.")
                .define("restRepairs", true);
            graceRestSleeps = b.comment(
                    "Resting counts as sleeping in a bed: phantoms forget you, and if it is",
                    "night (or storming) the world rolls forward to dawn.")
                .define("restSleeps", true);
            graceRestSits = b.comment(
                    "Touching the bonfire sits you down for as long as its menu is open;",
                    "leaving the menu stands you back up.")
                .define("restSits", true);

            // The default of 4 pages is 4 x 54 = 216 slots. The maximum of 20 pages is 1,080.
            stashPages = b.comment(
                    "The stash is one shared pool per player, in 54-slot pages - an ender",
                    "chest, but this many double chests of it, from any grace in the world.")
                .defineInRange("stashPages", 4, 1, 20);

            starterGraceEnabled = b.comment(
                    "Guarantee one grace near world spawn, placed the first time anyone joins,",
                    "and pre-discovered for every player - so the tutorial moment of 'find a",
                    "grace' cannot strand a brand-new world.")
                .define("starterGrace", true);

            graceDestructible = b.comment(
                    "Let survival players mine a bonfire out. Off by default: a bonfire is",
                    "found, not owned, and losing one to a stray pickaxe costs everybody who",
                    "had discovered it. Turning this on does NOT hand bonfires to creepers,",
                    "withers or ravagers - mobs and explosions can never break one, so the",
                    "only thing that can take a bonfire down is a player who means to.")
                .define("destructible", false);
            // Vanilla mining time grows with hardness, so the top of the range, 500, is ten times
            // obsidian's 50. The default of 25 is half of obsidian.
            graceDestructibleHardness = b.comment(
                    "How long a destructible bonfire takes to mine, in vanilla hardness. 50 is",
                    "obsidian; 8 is a little tougher than iron ore. Ignored while destructible",
                    "is false (the block is then unbreakable, as it always was).")
                .defineInRange("destructibleHardness", 25.0, 0.5, 500.0);
            graceDestructibleDrops = b.comment(
                    "A destructible bonfire drops itself, so it can be picked up and replanted",
                    "somewhere better. Off means mining one destroys it for good.")
                .define("destructibleDrops", true);

            graceWorldgen = b.comment(
                    "Scatter bonfires through the overworld. Off leaves only the starter one",
                    "and whatever an admin places by hand.")
                .define("worldgen", true);
            // At 40 chunks a cell is 640 blocks on a side. A 10,000-block square therefore holds
            // about (10,000 / 640)^2 ≈ 244 cells, each with at most one wild bonfire.
            graceSpacing = b.comment(
                    "Average distance between wild bonfires, IN CHUNKS. The world is cut into",
                    "cells this wide and each cell gets at most one bonfire, so the count is",
                    "predictable instead of clumpy - the old rarity roll could drop two in",
                    "neighbouring chunks and then none for a thousand blocks. 40 chunks is",
                    "about 640 blocks apart; raise it for a lonelier world.")
                .defineInRange("spacingChunks", 40, 4, 500);
            // With the defaults the wander is 40 - 24 = 16 chunks, 256 blocks, and wild bonfires
            // stay at least 24 chunks, 384 blocks, apart. The two ranges are checked separately,
            // so a file with separation 30 and spacing 20 passes both checks.
            graceSeparation = b.comment(
                    "Guaranteed MINIMUM distance between wild bonfires, in chunks. Must be",
                    "below spacingChunks; the gap between the two is how much the placement is",
                    "allowed to wander, so equal values would line them up on a visible grid.")
                .defineInRange("separationChunks", 24, 0, 499);

            // Closes grace before the flask section opens.
            b.pop();

            b.comment(
                    "The flask: your Estus. A drink heals a large chunk of your health over a second,",
                    "you carry only a few, and a bonfire fills it back up.",
                    "",
                    "If the Remnant Curio mod is installed it brings its own, far deeper flask (hearts,",
                    "tears, sockets) and this one stands down automatically - see deferToRemnantCurios.")
                .push("flask");

            flaskEnabled = b.comment(
                    "The flask system as a whole. Off leaves the item registered but inert, so",
                    "nothing in an existing world breaks.")
                .define("enabled", true);
            flaskDeferToRemnant = b.comment(
                    "Stand down when the Remnant Curio mod is present, so the two flasks never",
                    "overlap. Set false only if you want both at once.")
                .define("deferToRemnantCurios", true);

            flaskMaxCharges = b.comment("How many drinks the flask holds.")
                .defineInRange("maxCharges", 4, 1, 64);
            flaskHealFlat = b.comment(
                    "Health restored per drink, flat. Paid out over the whole heal, not at once.")
                .defineInRange("healFlat", 6.0, 0.0, 1000.0);
            // The two terms add: healFlat + healPercent x maximum health. At 20 max health the
            // defaults give 6 + 0.6 x 20 = 18; at 40 they give 6 + 24 = 30. The range allows up to
            // 10, so a single drink can be set far past the drinker's maximum.
            flaskHealPercent = b.comment(
                    "Health restored per drink as a fraction of your MAXIMUM, added to healFlat.",
                    "0.6 is the Dragon Heart's number: six health plus 60% of your total.")
                .defineInRange("healPercent", 0.6, 0.0, 10.0);
            flaskHealCount = b.comment(
                    "The heal arrives in this many instalments rather than all at once - which",
                    "is what makes drinking mid-fight a commitment instead of a panic button.")
                .defineInRange("healCount", 6, 1, 200);
            flaskHealInterval = b.comment(
                    "Ticks between instalments. 6 x 4 ticks means the heal lands over 1 second.")
                .defineInRange("healInterval", 4, 1, 200);
            // At 20 ticks a second, 32 ticks is 1.6 seconds.
            flaskDrinkTicks = b.comment(
                    "How long raising the flask takes. Let go early and you keep the charge.")
                .defineInRange("drinkTicks", 32, 1, 200);
            flaskNourishment = b.comment("Food restored per drink. 0 for none.")
                .defineInRange("nourishment", 2, 0, 20);

            // 0 is the off value. Any positive number is ticks per charge, so 1,200 would regain
            // one charge a minute and refill the default 4 charges in four minutes.
            flaskRechargeTicks = b.comment(
                    "Ticks to passively regain one charge out in the world. 0 turns passive",
                    "recharge OFF, which is the Souls default: the fire is what fills the flask.")
                .defineInRange("rechargeTicks", 0, 0, 1_728_000);
            flaskRefillAtBonfire = b.comment("Resting at a bonfire fills the flask.")
                .define("refillAtBonfire", true);
            flaskRefillOnSleep = b.comment("Sleeping in a bed fills the flask.")
                .define("refillOnSleep", true);
            flaskRefillOnDeath = b.comment("Respawning fills the flask - you wake at the fire, after all.")
                .define("refillOnDeath", true);
            flaskGrantOnJoin = b.comment(
                    "Hand every player a flask when they first join, and again if they lose it.",
                    "The flask holds no state of its own, so a spare one is worth nothing.")
                .define("grantOnJoin", true);
            flaskSoulbound = b.comment(
                    "The flask is never dropped on death - it comes back with you.")
                .define("soulbound", true);

            flaskShowHud = b.comment("Draw the charge count beside the hotbar.")
                .define("showHud", true);
            // These offsets belong to the flask readout alone. The display section defines its own
            // hudOffsetX and hudOffsetY under the same key names, with a wider range of ±2,000
            // against ±1,000 here.
            flaskHudOffsetX = b.defineInRange("hudOffsetX", 0, -1000, 1000);
            flaskHudOffsetY = b.defineInRange("hudOffsetY", 0, -1000, 1000);

            b.pop();

            b.comment(
                    "Waystones, if that mod is installed. Two fast-travel networks that cannot",
                    "reach each other just means remembering which places belong to which system,",
                    "so the two are joined: a bonfire can send you to any waystone you have",
                    "activated, and a waystone can send you to any bonfire you have found.",
                    "",
                    "Travel INTO the waystone network goes through Waystones' own teleport, so its",
                    "costs, cooldowns and dimension rules still apply - this is a door between the",
                    "systems, not a way around either of them.",
                    "Every setting here is inert unless Waystones is installed.")
                .push("waystones");

            waystonesEnabled = b.comment("The whole integration.")
                .define("enabled", true);
            waystonesFromBonfire = b.comment("List your activated waystones in the bonfire's travel screen.")
                .define("fromBonfire", true);
            waystonesToBonfire = b.comment("Add a Bonfires button to the waystone screen, for the trip back.")
                .define("toBonfire", true);
            // The default of 8 blocks is a little more than the bonfire's own default
            // interactRange of 6.
            waystonesRange = b.comment(
                    "How close to a waystone you must stand for it to send you to a bonfire.",
                    "Checked server-side against the waystone you claim to be using.")
                .defineInRange("range", 8.0, 1.0, 64.0);

            b.pop();

            b.comment("What dying costs you.").push("death");

            // At the default 1.0 every banked rune is lost. At 0.5 a bank of 3,000 drops to 1,500.
            // The range stops at 1.0, so a death can never take more than the bank holds.
            deathLossFraction = b.comment(
                    "Fraction of BANKED runes lost on death. Levels are never lost.")
                .defineInRange("deathLossFraction", 1.0, 0.0, 1.0);
            deathDropsOrb = b.comment(
                    "Drop the lost runes on the ground as an orb any player can collect.")
                .define("deathDropsOrb", true);

            b.pop();

            b.comment("Everything that used to cost levels now costs runes from the bank.").push("costs");

            // One price for all three kinds of work. At the default, an enchant, an anvil job and
            // a gear upgrade each take 250 runes, whatever vanilla would have charged in levels.
            flatXpCost = b.comment(
                    "Flat rune price of enchanting, anvil work and gear upgrades. Runes come",
                    "out of the bank only, so no purchase can ever cost you a level.")
                .defineInRange("flatXpCost", 250, 0, 1_000_000);
            flatCostEnchanting = b.comment(
                    "false makes enchanting FREE rather than vanilla-priced: levels are not a",
                    "currency in this mod, so the levels vanilla deducts are restored by the",
                    "mirror on the next tick. Set flatXpCost to 0 if that is what you want.")
                .define("applyToEnchanting", true);
            flatCostAnvil = b.comment(
                    "false makes anvil work free, for the same reason.")
                .define("applyToAnvil", true);

            chargeLevelCosts = b.comment(
                    "OTHER mods' stations that charge experience levels charge runes",
                    "instead. Only fires while one of their menus is open — the anvil and",
                    "enchanting table have their own pricing above, and commands like /xp",
                    "stay free (levels are not a currency; /velrivio is the admin tool).")
                .define("chargeLevelCosts", true);
            // Charged per level the station asked for. A station wanting 3 levels costs 3 x 250 =
            // 750 runes; if the bank holds 500, it pays 500 and the remaining 250 is waived.
            levelChargeCost = b.comment(
                    "Runes per experience level such a station tried to charge. If the bank",
                    "is short the rest is waived — the operation already happened, and a mod",
                    "that was promised payment in a currency this mod retired gets whatever",
                    "is actually there.")
                .defineInRange("levelChargeCost", 250, 0, 1_000_000);

            b.pop();

            // Opens mob, which also contains the nested levels section. Both are closed together
            // by the two pops after the minimums list.
            b.comment("Mob level: assigned once, when the mob spawns, and kept for its lifetime.").push("mob");

            mobBaseLevel = b.comment("Level of a mob spawning at world spawn.")
                .defineInRange("baseLevel", 0, 0, 1000);
            // Applied after everything is summed. The default tables give a bastion in basalt
            // deltas 20 + 15 + 15 = 50 before distance, and distance can add up to 100 more. That
            // sum of 150 is exactly the default cap.
            mobLevelCap = b.comment(
                    "Hard cap, applied AFTER every modifier is summed. Distance alone reaches",
                    "+100; dimension, biome and structure each contribute up to +100 more, so",
                    "the cap is what stops the extremes stacking into absurdity.")
                .defineInRange("levelCap", 150, 1, 1000);
            // Rounded to the nearest rung at step 5: 22 becomes 20, 23 becomes 25 and 24 becomes
            // 25. Distance alone moves a rung every 5 x 128 = 640 blocks. At step 1 every sum is
            // already a rung. The key levelStep also exists in the gear section as a separate
            // setting.
            mobLevelStep = b.comment(
                    "Mob levels come in rungs of this size: 0, 5, 10, 15, 20 ... The whole",
                    "sum is rounded to the NEAREST rung at the end, so a place the tables",
                    "price at 24 reads 25 rather than sliding back to 20. It also means",
                    "distance moves a mob up a rung every step x blocksPerLevel blocks",
                    "(640 by default) instead of ticking up invisibly. Set 1 to turn off.")
                .defineInRange("levelStep", 5, 1, 50);
            // At 128 blocks per level, 2,560 blocks from spawn is +20. With a desert's +5 that
            // makes 25, already on a rung.
            blocksPerMobLevel = b.comment(
                    "+1 level per this many blocks from world spawn.")
                .defineInRange("blocksPerLevel", 128, 1, 100_000);
            // The distance term stops growing at 100 x 128 = 12,800 blocks. Raising blocksPerLevel
            // to 256 moves that point out to 25,600 blocks.
            maxDistanceBonus = b.comment(
                    "Distance tops out here — 128 x 100 = 12,800 blocks out.")
                .defineInRange("maxDistanceBonus", 100, 0, 1000);
            daysPerMobLevel = b.comment(
                    "+1 level per this many in-game days elapsed.")
                .defineInRange("daysPerLevel", 100, 1, 100_000);
            // At 0 the days term adds nothing however old the world is, so daysPerLevel has no
            // effect until this is raised. With 100 days per level and a cap of 10, a world 400
            // days old adds 4.
            maxWorldAgeBonus = b.comment(
                    "OFF by default: world age is not one of the spec's level sources, and a",
                    "mob's level drifting upward just because the save is old makes a place you",
                    "cleared last month quietly deadlier. Raise it if you want that.")
                .defineInRange("maxWorldAgeBonus", 0, 0, 1000);

            // Pushed inside mob, so the four lists below live under mob.levels in the file.
            b.comment(
                    "The three level tables -- the difficulty map of the whole mod.",
                    "",
                    "Four kinds of line, most specific first:",
                    "    minecraft:deep_dark=50      an exact id",
                    "    #minecraft:is_badlands=6    a tag",
                    "    twilightforest:*=30         everything one mod adds",
                    "    *=25                        everything not otherwise mentioned",
                    "The most specific kind that matches wins, and only WITHIN one kind does the",
                    "biggest value win -- so '*=25' can be a sane floor for a modded pack while",
                    "'minecraft:overworld=0' still reads as zero. Within a kind the biggest wins",
                    "rather than the sum, because a position sits in several structures at once and",
                    "a biome carries a fistful of tags; adding them would charge the same danger",
                    "twice over depending on how finely the pack tags things. The catch is that a",
                    "tag can never be walked back for one of its members -- an id can only RAISE",
                    "itself above its tags -- so where a tag holds one biome you want left gentle,",
                    "list the members instead of the tag.",
                    "",
                    "The three tables DO add to each other, and to distance: the Nether (20) +",
                    "basalt deltas (12) + a bastion (12) is a level 44 place before distance, and",
                    "levelCap is what stops the extremes running away. Each table is capped at +100",
                    "on its own.",
                    "",
                    "These defaults are VANILLA ONLY; modded dimensions, biomes and structures are",
                    "worth nothing until listed (or covered by a wildcard)."
            ).push("levels");

            // The default list has no '*' line and no Overworld entry, so the Overworld and any
            // unlisted dimension add 0. The pocket dimension is listed explicitly at 0.
            dimensionLevels = b.comment(
                    "Levels for being in a dimension at all. Ids only -- dimensions have no",
                    "useful tags. The Overworld is the zero everything else is measured from.")
                .defineList("dimensions", List.of(
                    "minecraft:the_nether=20",
                    "minecraft:the_end=40",
                    "irons_spellbooks:pocket_dimension_type=0",
                    "ad_astra:earth_orbit=20",
                    "undergarden:undergarden=20",
                    "twilightforest:twilight_forest_type=25",
                    "ad_astra:moon=25",
                    "ad_astra:moon_orbit=25",
                    "blue_skies:everbright=30",
                    "blue_skies:everdawn=30",
                    "bloodmagic:dungeon=30",
                    "ad_astra:mars=35",
                    "ad_astra:mars_orbit=35",
                    "arphex:the_crawling=35",
                    "ad_astra:venus=40",
                    "ad_astra:venus_orbit=40",
                    "arphex:the_webrooms=40",
                    "boh:level_0=40",
                    "boh:boiler_room_dimension=40",
                    "ad_astra:mercury=45",
                    "ad_astra:mercury_orbit=45",
                    "boh:gaster_dimension=45",
                    "ad_astra:glacio=50",
                    "ad_astra:glacio_orbit=50",
                    "deeperdarker:otherside=55",
                    "the_deep_void:the_pit=60",
                    "witherstormmod:bowels=60",
                    "the_deep_void:deep_void=70"
                ), o -> o instanceof String);

            // Worked: a mob in a jungle 3,200 blocks from spawn gets 3,200 / 128 = 25 from
            // distance, 10 from #minecraft:is_jungle and 0 from the Overworld. The total is 35,
            // already a rung. The defaults span all four line kinds: exact ids, #minecraft and
            // #forge tags, and modid:* wildcards.
            biomeLevels = b.comment(
                    "Levels for the biome -- the table that carries most of the weight, and",
                    "the ROUTE the player is meant to walk. Read top to bottom: it is the",
                    "order the world opens up in.",
                    "",
                    "     0   home            plains, forest, birch, river, beach, ocean,",
                    "                         meadow, sunflower and flower forests. The",
                    "                         biomes you spawn among cost nothing.",
                    "     5   first roads     desert, savanna, taiga, snowy plains, swamp,",
                    "                         windswept hills, cherry grove. Common ground,",
                    "                         a little way out.",
                    "    10   the odd places  jungle, badlands, mangrove swamp, old-growth",
                    "                         taiga, the cave biomes. Unusual, so never free.",
                    "    15   the far edges   deep oceans, groves and snowy slopes, eroded",
                    "                         badlands, mushroom fields -- rare ground.",
                    "    20   the heights     jagged and frozen peaks, ice spikes, the cold",
                    "                         deep oceans. Where the monument sits.",
                    "    25   dark forest     the mansion's wood.",
                    "    50   deep dark       the last place in the Overworld.",
                    "  then   the Nether      +20 the moment you step through, 20-35 by biome.",
                    "  last   the End         +40 on arrival, up to 60 in the city highlands.",
                    "",
                    "Modded content continues that route rather than restarting it:",
                    "Undergarden 20, Twilight Forest 25, Blue Skies 30, Alex's Caves 30-45",
                    "(Overworld, and you fall into them), the space ladder 20-50, then the",
                    "horror and void dimensions 40-70 past everything else.",
                    "",
                    "Two rules shaped these numbers. Common biomes are worth nothing and",
                    "unusual ones are never worth nothing -- rarity is the ladder. And where a",
                    "dangerous structure lives, the BIOME is what is expensive while the",
                    "structure is only a topper: the deep dark is deadly whether or not you",
                    "have found the city in it, and a mob that wanders ten blocks past the",
                    "city wall should not suddenly be a pushover.",
                    "",
                    "Nether and End entries stack ON TOP of their dimension's value.")
                .defineList("biomes", List.of(
                    "minecraft:desert=5",
                    "#minecraft:is_savanna=5",
                    "#minecraft:is_taiga=5",
                    "#minecraft:is_hill=5",
                    "minecraft:snowy_plains=5",
                    "minecraft:swamp=5",
                    "minecraft:cherry_grove=5",
                    "#minecraft:is_jungle=10",
                    "#minecraft:is_badlands=10",
                    "minecraft:mangrove_swamp=10",
                    "minecraft:old_growth_pine_taiga=10",
                    "minecraft:old_growth_spruce_taiga=10",
                    "minecraft:old_growth_birch_forest=10",
                    "minecraft:dripstone_caves=10",
                    "minecraft:lush_caves=10",
                    "minecraft:eroded_badlands=15",
                    "minecraft:mushroom_fields=15",
                    "minecraft:grove=15",
                    "minecraft:snowy_slopes=15",
                    "minecraft:deep_ocean=15",
                    "minecraft:deep_lukewarm_ocean=15",
                    "minecraft:stony_peaks=20",
                    "minecraft:jagged_peaks=20",
                    "minecraft:frozen_peaks=20",
                    "minecraft:ice_spikes=20",
                    "minecraft:deep_cold_ocean=20",
                    "minecraft:deep_frozen_ocean=20",
                    "minecraft:dark_forest=25",
                    "minecraft:deep_dark=50",
                    // Nether and End biomes stack on top of their dimension's value.
                    "minecraft:crimson_forest=5",
                    "minecraft:warped_forest=10",
                    "minecraft:soul_sand_valley=10",
                    "minecraft:basalt_deltas=15",
                    "minecraft:end_barrens=5",
                    "minecraft:end_midlands=5",
                    "minecraft:small_end_islands=10",
                    "minecraft:end_highlands=20",

                    "#forge:is_cave=10",
                    "#forge:is_rare=10",
                    "#forge:is_magical=10",
                    "#forge:is_mushroom=15",
                    "#forge:is_spooky=15",
                    "#forge:is_wasteland=15",
                    "#forge:is_peak=20",
                    "#forge:is_void=25",

                    "twilightforest:*=5",
                    "undergarden:*=5",
                    "blue_skies:*=5",
                    "arphex:*=5",
                    "boh:*=5",
                    "ad_astra:*=5",
                    "ars_nouveau:*=5",
                    "ars_elemental:*=5",
                    "deeperdarker:*=10",
                    "outer_end:*=10",
                    "the_deep_void:*=10",

                    "alexscaves:*=35",
                    "alexscaves:candy_cavity=30",
                    "alexscaves:abyssal_chasm=40",
                    "alexscaves:forlorn_hollows=45",
                    "yungscavebiomes:*=10",
                    "gardens_of_the_dead:*=5",
                    "incendium:*=10",

                    "terralith:ashen_savanna=10",
                    "terralith:basalt_cliffs=10",
                    "terralith:fractured_savanna=10",
                    "terralith:ice_marsh=10",
                    "terralith:ancient_sands=10",
                    "terralith:amethyst_rainforest=10",
                    "terralith:moonlight_grove=10",
                    "terralith:yellowstone=10",
                    "terralith:cave/crystal_caves=15",
                    "terralith:cave/deep_caves=15",
                    "terralith:cave/thermal_caves=15",
                    "terralith:cave/infested_caves=15",
                    "terralith:cave/fungal_caves=15",
                    "terralith:cave/ice_caves=15",
                    "terralith:amethyst_canyon=15",
                    "terralith:warped_mesa=15",
                    "terralith:mirage_isles=15",
                    "terralith:haze_mountain=15",
                    "terralith:cave/frostfire_caves=20",
                    "terralith:cave/mantle_caves=20",
                    "terralith:volcanic_crater=20",
                    "terralith:caldera=20",
                    "terralith:glacial_chasm=20",
                    "terralith:skylands=20",
                    "terralith:skylands_autumn=20",
                    "terralith:skylands_spring=20",
                    "terralith:skylands_summer=20",
                    "terralith:skylands_winter=20",

                    // Biomes O' Plenty.
                    "biomesoplenty:bayou=5",
                    "biomesoplenty:bog=5",
                    "biomesoplenty:wetland=5",
                    "biomesoplenty:cold_desert=5",
                    "biomesoplenty:tundra=5",
                    "biomesoplenty:dryland=5",
                    "biomesoplenty:dead_forest=5",
                    "biomesoplenty:muskeg=10",
                    "biomesoplenty:old_growth_dead_forest=10",
                    "biomesoplenty:origin_valley=10",
                    "biomesoplenty:snowblossom_grove=10",
                    "biomesoplenty:undergrowth=10",
                    "biomesoplenty:auroral_garden=15",
                    "biomesoplenty:mystic_grove=15",
                    "biomesoplenty:fungal_jungle=15",
                    "biomesoplenty:crag=15",
                    "biomesoplenty:old_growth_woodland=15",
                    "biomesoplenty:volcanic_plains=15",
                    "biomesoplenty:crystalline_chasm=15",
                    "biomesoplenty:withered_abyss=15",
                    "biomesoplenty:visceral_heap=15",
                    "biomesoplenty:erupting_inferno=15",
                    "biomesoplenty:volcano=20",
                    "biomesoplenty:ominous_woods=25",
                    "biomesoplenty:spider_nest=25",

                    // Regions Unexplored.
                    "regions_unexplored:bayou=5",
                    "regions_unexplored:fen=5",
                    "regions_unexplored:marsh=5",
                    "regions_unexplored:joshua_desert=5",
                    "regions_unexplored:saguaro_desert=5",
                    "regions_unexplored:outback=5",
                    "regions_unexplored:frozen_tundra=5",
                    "regions_unexplored:glistering_meadow=5",
                    "regions_unexplored:bioshroom_caves=10",
                    "regions_unexplored:old_growth_bayou=10",
                    "regions_unexplored:blackstone_basin=10",
                    "regions_unexplored:infernal_holt=10",
                    "regions_unexplored:blackwood_taiga=15",
                    "regions_unexplored:fungal_fen=15",
                    "regions_unexplored:ancient_delta=15",
                    "regions_unexplored:scorching_caves=15",
                    "regions_unexplored:prismachasm=15",
                    "regions_unexplored:icy_heights=15",
                    "regions_unexplored:hyacinth_deeps=15",
                    "regions_unexplored:mycotoxic_undergrowth=15",
                    "regions_unexplored:redstone_abyss=15",
                    "regions_unexplored:ashen_woodland=20",
                    "regions_unexplored:spires=20",

                    // Biomes You'll Go.
                    "biomeswevegone:bayou=5",
                    "biomeswevegone:cypress_swamplands=5",
                    "biomeswevegone:cypress_wetlands=5",
                    "biomeswevegone:mojave_desert=5",
                    "biomeswevegone:windswept_desert=5",
                    "biomeswevegone:firecracker_chaparral=5",
                    "biomeswevegone:crag_gardens=5",
                    "biomeswevegone:rainbow_beach=5",
                    "biomeswevegone:ironwood_gour=10",
                    "biomeswevegone:lush_stacks=10",
                    "biomeswevegone:dacite_ridges=10",
                    "biomeswevegone:atacama_outback=10",
                    "biomeswevegone:white_mangrove_marshes=10",
                    "biomeswevegone:black_forest=15",
                    "biomeswevegone:dead_sea=15",
                    "biomeswevegone:crimson_tundra=15",
                    "biomeswevegone:eroded_borealis=15",
                    "biomeswevegone:pumpkin_valley=15",
                    "biomeswevegone:skyris_vale=15",
                    "biomeswevegone:forgotten_forest=20",
                    "biomeswevegone:basalt_barrera=20",
                    "biomeswevegone:shattered_glacier=20",
                    "biomeswevegone:weeping_witch_forest=25"
                ), o -> o instanceof String);

            // Worked: a stronghold under plains 1,280 blocks from spawn gets 10 from distance, 0
            // from the biome and 10 from minecraft:stronghold, for 20. The same stronghold under a
            // dark forest gets 45. The defaults are mostly modid:* wildcards at 5 to 15, with
            // named structures of a few mods set higher.
            structureLevels = b.comment(
                    "Levels for standing INSIDE a structure (checked against the structure the",
                    "mob is actually in, not merely the chunk it reaches into). These are",
                    "deliberately SMALL: the biome above already priced the region, and this is",
                    "only the extra edge of being indoors with whatever lives there.",
                    "",
                    "The ids are REGISTRY ids, which are not always the in-game name: the ocean",
                    "monument is 'monument', the nether fortress is 'fortress' and the woodland",
                    "mansion is 'mansion'. A wrong id matches nothing and never says so.")
                .defineList("structures", List.of(
                    "#minecraft:ruined_portal=5",
                    "#minecraft:mineshaft=5",
                    "minecraft:swamp_hut=5",
                    "minecraft:desert_pyramid=5",
                    "minecraft:jungle_pyramid=5",
                    "minecraft:pillager_outpost=5",
                    "minecraft:monument=10",
                    "minecraft:fortress=10",
                    "minecraft:mansion=10",
                    "minecraft:end_city=10",
                    "minecraft:ancient_city=10",
                    "minecraft:stronghold=10",
                    "minecraft:bastion_remnant=15",

                    "ad_astra:*=5",
                    "apotheosis:*=5",
                    "ars_nouveau:*=5",
                    "ars_elemental:*=5",
                    "eidolon:*=5",
                    "forbidden_arcanus:*=5",
                    "tombstone:*=5",
                    "undergarden:*=5",
                    "aquamirae:*=10",
                    "apocalypsenow:*=10",
                    "arphex:*=10",
                    "alexscaves:*=10",
                    "blue_skies:*=10",
                    "boh:*=10",
                    "born_in_chaos_v1:*=10",
                    "call_of_yucutan:*=10",
                    "deeperdarker:*=10",
                    "dotf:*=10",
                    "dungeonnowloading:*=10",
                    "dungeons_and_combat:*=10",
                    "dungeons_arise:*=10",
                    "dungeons_enhanced:*=10",
                    "goety:*=10",
                    "irons_spellbooks:*=10",
                    "monsterexpansion:*=10",
                    "mowziesmobs:*=10",
                    "outer_end:*=10",
                    "survival_instinct:*=10",
                    "terramity:*=10",
                    "the_deep_void:*=10",
                    "twilightforest:*=10",
                    "vampirism:*=10",
                    "hearths:*=5",
                    "terralith:*=10",
                    "biomeswevegone:*=10",
                    "incendium:*=15",
                    "block_factorys_bosses:*=15",

                    "iceandfire:*=30",
                    "iceandfire:gorgon_temple=40",

                    "dungeons_arise:*=20",
                    "dungeons_arise:bandit_village=30",
                    "dungeons_arise:illager_fort=30",
                    "dungeons_arise:illager_corsair=30",
                    "dungeons_arise:illager_galley=30",
                    "dungeons_arise:infested_temple=30",
                    "dungeons_arise:abandoned_temple=30",
                    "dungeons_arise:scorched_mines=30",
                    "dungeons_arise:mushroom_mines=30",
                    "dungeons_arise:mining_system=30",
                    "dungeons_arise:foundry=30",
                    "dungeons_arise:thornborn_towers=30",
                    "dungeons_arise:plague_asylum=30",
                    "dungeons_arise:mechanical_nest=30",
                    "dungeons_arise:ceryneian_hind=30",
                    "dungeons_arise:coliseum=35",
                    "dungeons_arise:monastery=35",
                    "dungeons_arise:keep_kayra=35",
                    "dungeons_arise:typhon=40",
                    "dungeons_arise:shiraz_palace=40",
                    "dungeons_arise:undead_pirate_ship=40",
                    "dungeons_arise:heavenly_rider=40",
                    "dungeons_arise:heavenly_challenger=40",
                    "dungeons_arise:heavenly_conqueror=40",

                    "apocalypsenow:*=15",
                    "apocalypsenow:military_st=25",
                    "apocalypsenow:mansion_st=25",

                    "survival_instinct:*=15",
                    "survival_instinct:military_camp=25",
                    "survival_instinct:facility=30",

                    "born_in_chaos_v1:*=15",
                    "born_in_chaos_v1:mound_of_hounds=20",
                    "born_in_chaos_v1:infernal_pumpkin=25",
                    "born_in_chaos_v1:dark_tower_forest=25",
                    "born_in_chaos_v1:dark_tower_plain=25",
                    "born_in_chaos_v1:dark_tower_taiga=25",

                    "spore:*=25",
                    "spore:hospital=30",
                    "spore:lab=30",
                    "spore:prison=30",
                    "spore:cell=35",
                    "spore:celltower=40",
                    "spore:cathedral=45",
                    "spore:biomass_tower=50",

                    "soulsweapons:*=50",
                    "cataclysm:*=50",

                    "witherstormmod:*=100"
                ), o -> o instanceof String);

            // Taken as the higher of this floor and the location's level, never added to it. A
            // warden at 50 in the deep dark, which the biome table also prices at 50, stays at 50
            // rather than 100. A wither near spawn in plains is max(55, 0) = 55.
            entityMinimums = b.comment(
                    "A floor a CREATURE carries with it, wherever it turns up. Some things",
                    "are dangerous because of what they are, not where they are: a dragon in",
                    "a meadow is still a dragon. This is also the only way to reach mobs whose",
                    "lairs are generated in code rather than as structures -- Ice and Fire's",
                    "dragon caves, for one, which no structure table can see.",
                    "",
                    "It is a FLOOR, never a bonus: a creature is the higher of what it is and",
                    "where it stands, so a warden in the deep dark is still the deep dark's",
                    "level. Same four entry kinds as the tables above, and the same",
                    "most-specific-wins rule, so 'cataclysm:*=25' can set a whole mod's baseline",
                    "with named bosses above it.")
                .defineList("minimums", List.of(
                    "minecraft:elder_guardian=35",
                    "minecraft:warden=50",
                    "minecraft:wither=55",
                    "minecraft:ender_dragon=60",

                    "iceandfire:*=20",
                    "iceandfire:troll=25",
                    "iceandfire:cockatrice=25",
                    "iceandfire:stymphalian_bird=25",
                    "iceandfire:siren=25",
                    "iceandfire:cyclops=30",
                    "iceandfire:sea_serpent=30",
                    "iceandfire:deathworm=30",
                    "iceandfire:amphithere=30",
                    "iceandfire:myrmex_queen=30",
                    "iceandfire:dread_knight=30",
                    "iceandfire:fire_dragon=40",
                    "iceandfire:ice_dragon=40",
                    "iceandfire:lightning_dragon=40",
                    "iceandfire:gorgon=40",
                    "iceandfire:dread_lich=45",
                    "iceandfire:hydra=50",
                    "iceandfire:dread_queen=55",
                    "iceandfire:black_frost_dragon=70",

                    "cataclysm:*=25",
                    "cataclysm:aptrgangr=35",
                    "cataclysm:ignited_revenant=35",
                    "cataclysm:wadjet=40",
                    "cataclysm:the_prowler=45",
                    "cataclysm:the_watcher=45",
                    "cataclysm:coralssus=45",
                    "cataclysm:scylla=50",
                    "cataclysm:ancient_remnant=50",
                    "cataclysm:modern_remnant=50",
                    "cataclysm:ignis=55",
                    "cataclysm:maledictus=55",
                    "cataclysm:netherite_monstrosity=60",
                    "cataclysm:the_harbinger=60",
                    "cataclysm:symbiocto=60",
                    "cataclysm:ender_guardian=65",
                    "cataclysm:the_leviathan=70",

                    "mowziesmobs:foliaath=15",
                    "mowziesmobs:umvuthana=15",
                    "mowziesmobs:bluff=20",
                    "mowziesmobs:naga=25",
                    "mowziesmobs:sculptor=35",
                    "mowziesmobs:ferrous_wroughtnaut=35",
                    "mowziesmobs:frostmaw=40",
                    "mowziesmobs:umvuthi=40",

                    "mutantmonsters:creeper_minion=10",
                    "mutantmonsters:spider_pig=25",
                    "mutantmonsters:mutant_zombie=30",
                    "mutantmonsters:mutant_skeleton=30",
                    "mutantmonsters:mutant_creeper=35",
                    "mutantmonsters:mutant_enderman=40",
                    "mutantmonsters:endersoul_clone=40",

                    "witherstormmod:*=25",
                    "witherstormmod:withered_symbiont=60",
                    "witherstormmod:tentacle=70",
                    "witherstormmod:wither_storm_segment=100",
                    "witherstormmod:wither_storm_head=100",
                    "witherstormmod:wither_storm=100"
                ), o -> o instanceof String);

            // The first pop closes levels and the second closes mob. Without both, combat would be
            // nested inside mob.
            b.pop();
            b.pop();

            // ---- combat scaling -------------------------------------------------------
            b.comment(
                    "Combat scaling. Applied as the final step of damage math, after all armor and DR.",
                    "Only hits where a player is the attacker or the target are touched; mobs fight",
                    "each other at face value."
            ).push("combat");

            scalingEnabled = b.comment(
                    "Level gaps turned into damage. A mob above you",
                    "hits harder and shrugs more; one below you does neither. Off switches",
                    "the whole section, bands and PvP alike.")
                .define("enabled", true);

            scalingPhase = b.comment(
                    "WHERE in the damage pipeline the multiplier lands.",
                    "HURT scales the raw hit before armour -- and it is the one that survives",
                    "pipeline-replacing mods (Combat Attribute Overhaul snapshots pre-armour",
                    "damage and recomputes the final number; scaling applied later is simply",
                    "discarded). DAMAGE is the literal final step, for packs where nothing",
                    "fights over the pipeline.")
                .defineEnum("phase", DamageEvents.Phase.HURT);

            scalingPriority = b.comment(
                    "Priority of our LivingDamageEvent listener.",
                    "LOWEST genuinely runs last, which is what 'final step' asks for. Use NORMAL",
                    "only if something else in the pack must run after us.",
                    "NOTE: a mod that RECOMPUTES damage from a stored pre-armor value (rather than",
                    "multiplying whatever is in the event) will wipe out our scaling if it runs",
                    "after us. Combat Attribute Overhaul does exactly that at LOWEST.")
                .defineEnum("priority", ScalingPriority.LOWEST);

            // Read as a per-level rate summed over the gap. With the defaults, levels 1 to 5 add
            // nothing, so a 10-level gap adds 5 x 0.10 = 0.5. A 45-level gap adds 40 x 0.10 = 4.0,
            // exactly takenWhenMobAboveMax, so the clamp is reached where the last band ends.
            takenAboveBands = b.comment(
                    "Mob ABOVE you -> damage you TAKE. Bands of 'firstLevel-lastLevel:perLevel',",
                    "measured in levels of gap between your Defence level and the mob's level.",
                    "Past the last band the last rate keeps applying until the max clamps it.",
                    "Defaults: nothing for the first 5 levels of gap, then +20% per level.")
                .defineList("takenWhenMobAbove", List.of("1-5:0.0", "6-45:0.10"), o -> o instanceof String);
            // Defined bare, without a comment. Its range of 0 to 1,000 keeps it an increase, never
            // a reduction.
            takenAboveMax = b.defineInRange("takenWhenMobAboveMax", 4.0, 0.0, 1000.0);

            // Worked with the defaults: a 10-level gap gives 5 x -0.05 = -0.25. A 20-level gap
            // gives 10 x -0.05 + 5 x -0.01 = -0.55. A 45-level gap gives -0.5 + 30 x -0.01 = -0.8,
            // the same value as dealtWhenMobAboveMax.
            dealtAboveBands = b.comment("Mob ABOVE you -> damage you DEAL, by Offence level gap.")
                .defineList("dealtWhenMobAbove", List.of("1-5:0.0", "6-15:-0.05", "16-45:-0.01"), o -> o instanceof String);
            dealtAboveMax = b.defineInRange("dealtWhenMobAboveMax", -0.8, -1.0, 0.0);

            // One band of 20 levels at -0.015. A 10-level gap gives -0.15, and a 20-level gap
            // reaches -0.3, exactly takenWhenMobBelowMax.
            takenBelowBands = b.comment("Mob BELOW you -> damage you TAKE, by Defence level gap.")
                .defineList("takenWhenMobBelow", List.of("1-20:-0.015"), o -> o instanceof String);
            takenBelowMax = b.defineInRange("takenWhenMobBelowMax", -0.3, -1.0, 0.0);

            // One band at 0.025, so 20 levels reach 0.5, the dealtWhenMobBelowMax value. Past
            // level 20 the last rate keeps applying, so this clamp is what stops a 30-level gap
            // from giving 0.75.
            dealtBelowBands = b.comment("Mob BELOW you -> damage you DEAL, by Offence level gap.")
                .defineList("dealtWhenMobBelow", List.of("1-20:0.025"), o -> o instanceof String);
            dealtBelowMax = b.defineInRange("dealtWhenMobBelowMax", 0.5, 0.0, 1000.0);

            // Each side's number is (Defence + Offence) / 2, so Defence 30 and Offence 40 make 35.
            // An attacker 10 levels above the victim adds 10 x 0.025 = 0.25 to the damage taken,
            // and a 20-level lead reaches the 0.5 pvpNegativeMax.
            pvpNegativePerLevel = b.comment(
                    "PvP. Only damage TAKEN is modified, compared on (Defence + Offence) / 2 of",
                    "both players. Negative = the attacker out-levels the victim.")
                .defineInRange("pvpNegativePerLevel", 0.025, 0.0, 100.0);
            pvpNegativeMax = b.defineInRange("pvpNegativeMax", 0.5, 0.0, 1000.0);
            // The opposite direction: a victim 10 levels above the attacker takes 10 x -0.015 =
            // -0.15, and a 20-level lead reaches the -0.3 pvpPositiveMax. Both directions reach
            // their clamp at the same 20-level gap.
            pvpPositivePerLevel = b.defineInRange("pvpPositivePerLevel", -0.015, -1.0, 0.0);
            pvpPositiveMax = b.defineInRange("pvpPositiveMax", -0.3, -1.0, 0.0);

            // Closes combat before fighting_up opens.
            b.pop();

            b.comment(
                    "XP for punching above your weight. There is deliberately NO penalty for",
                    "fighting below it: with flat mob XP, the reward for going somewhere dangerous is",
                    "the whole incentive, and taxing safe play on top of that only punishes",
                    "the early game."
            ).push("fighting_up");

            rewardLevelsPerStep = b.comment("How many levels of gap make one step.")
                .defineInRange("levelsPerStep", 2, 1, 100);
            xpBonusPerStep = b.comment("Mob above you: extra XP per step. +20% per 2 levels of gap.")
                .defineInRange("xpBonusPerStep", 0.2, 0.0, 100.0);
            // Worked: a 10-level gap is 5 steps of 2, worth 5 x 0.2 = +100%, double XP. A 40-level
            // gap is 20 steps, worth +400%. That is this cap, so the kill pays 1 + 4 = five times
            // over, and any wider gap pays the same.
            xpBonusMax = b.comment("Cap. +400% means a mob 40 levels above you pays five times over.")
                .defineInRange("xpBonusMax", 4.0, 0.0, 1000.0);

            b.pop();

            b.comment(
                    "Gear levels, and the Offence / Defence numbers derived from them."
            ).push("gear");

            // Pushed inside gear, so the four weights live under gear.weights. The weights are not
            // required to sum to 1.
            b.comment(
                    "How Offence and Defence are derived. Offence leans on the weapon evenly with",
                    "your level, because one good weapon IS half a fight; Defence leans on your",
                    "level more than on the armour, because four pieces of armour are easier to",
                    "keep current than a single weapon is to find.",
                    "",
                    "  Offence = ceil(0.5 x weaponLevel  + 0.5 x playerLevel)",
                    "  Defence = ceil(0.4 x averageArmor + 0.6 x playerLevel)"
            ).push("weights");

            // Worked: a level-30 player holding a level-25 weapon has Offence ceil(0.5 x 25 + 0.5
            // x 30) = ceil(27.5) = 28. At weights of 1.0 and 1.0 the same player would have
            // Offence 55.
            offenceGearWeight = b.defineInRange("offenceGear", 0.5, 0.0, 10.0);
            offencePlayerWeight = b.defineInRange("offencePlayer", 0.5, 0.0, 10.0);
            // Worked: a level-30 player whose armour averages 20 has Defence ceil(0.4 x 20 + 0.6 x
            // 30) = ceil(26) = 26.
            defenceGearWeight = b.defineInRange("defenceGear", 0.4, 0.0, 10.0);
            defencePlayerWeight = b.defineInRange("defencePlayer", 0.6, 0.0, 10.0);

            // Closes weights and returns to gear, so the settings after it sit directly in gear.
            b.pop();

            gearLevelRequirements = b.comment(
                    "Whether gear ALSO gates on its level -- Offence and Defence collapsing",
                    "when you carry something that outranks you.",
                    "",
                    "OFF: the design gates weapons on STATS. A weapon you have not built for",
                    "is already unusable by its requirements, and being told a second time",
                    "that your level is too low only takes the decision away from you. Turn it",
                    "on if you want gear level to be a wall as well as a number.")
                .define("levelRequirements", false);

            // Worked: a bare-handed level-30 player counts the hand as 20, so Offence is ceil(0.5
            // x 20 + 0.5 x 30) = 25. The range stops at 0, so an empty hand never counts above the
            // player.
            unlevelableOffset = b.comment(
                    "What an EMPTY hand or a piece of gear that cannot hold a level counts as:",
                    "your level plus this. Bare-handed is a real choice, not a bug, so it is",
                    "only ten levels behind rather than nothing at all.")
                .defineInRange("unlevelableOffset", -10, -1000, 0);

            // Worked: iron armour found by a level-90 player is capped at 50 by
            // #forge:armors/iron, and leather at 20. The default caps climb from 15 for wooden
            // tools to 100 for netherite, which matches the default maxLevel.
            gearRanges = b.comment(
                    "The highest level a kind of gear can be FOUND at, as 'thing=maxLevel'.",
                    "A leather cap is an early-game thing, so finding one at level 90 should",
                    "hand you a leather cap and not a level-85 one. Same four kinds of entry as",
                    "the mob tables (id, #tag, modid:*, *), most specific first; among tags the",
                    "LOWEST cap wins, so a material tag beats a broad 'all swords' one.",
                    "",
                    "There is no minimum, by design. A minimum would be a level REQUIREMENT: it",
                    "pushes found gear UP to it, so a floor of 40 meant a level-10 player who",
                    "found a diamond sword was handed a level-40 diamond sword -- above their",
                    "level, and so unusable without penalty. Gear now arrives at your level or",
                    "below and works the moment you pick it up.",
                    "",
                    "The cap bounds ENTRY, not what the thing can BECOME -- anything can still be",
                    "upgraded all the way to maxLevel, so a starting sword you love can be",
                    "carried to the end of the game.",
                    "",
                    "Unlisted gear may enter at any level up to maxLevel, which means it lands on",
                    "checkpoint - 5. List a mod's gear to give it a ceiling of its own.",
                    "",
                    "The old 'min-max' form is still accepted and the floor is ignored, so an",
                    "existing config keeps working with the half that caused the trouble dropped.")
                .defineList("ranges", List.of(
                    "#minecraft:wooden_tool_materials=15",
                    "#forge:armors/leather=20",
                    "#minecraft:stone_tool_materials=25",
                    "#forge:armors/chainmail=30",
                    "#minecraft:gold_tool_materials=35",
                    "#forge:armors/gold=35",
                    "#minecraft:iron_tool_materials=50",
                    "#forge:armors/iron=50",
                    "#minecraft:diamond_tool_materials=80",
                    "#forge:armors/diamond=80",
                    "#minecraft:netherite_tool_materials=100",
                    "#forge:armors/netherite=100"
                ), o -> o instanceof String);

            // Tags in ranges outrank these tier caps. An iron sword that matches
            // #minecraft:iron_tool_materials (50) and sits on the iron tier (25) therefore takes
            // the tag's 50. Default caps run from 25 for iron to 100 for heavy_legendary.
            gearTierRanges = b.comment(
                    "The highest level a WEAPON can be found at, by its weapon-system TIER, as",
                    "'tier=maxLevel'. The tier already accounts for how strong a modded weapon",
                    "really is, so this covers a thousand weapons the tag caps above never heard",
                    "of. Beaten by an exact id, #tag or the tags above; beats modid:* and *.",
                    "",
                    "No minimum here either -- see the note on ranges above. The legendary tiers",
                    "sit at the top because a legendary should be able to turn up at any level;",
                    "finding one early IS the story.")
                .defineList("tierRanges", List.of(
                    "iron=25",
                    "diamond=45",
                    "netherite=65",
                    "magical_runic=65",
                    "runic=85",
                    "heavy_runic=90",
                    "legendary=95",
                    "heavy_legendary=100"
                ), o -> o instanceof String);

            // Pushed while gear is still open, so every define up to the next pop, the armour
            // requirement settings included, lives under gear.weapons.
            b.comment(
                    "Weapons. Every weapon in the game is read as a CLASS (from how fast it swings)",
                    "and a TIER (from how hard it hits), and its damage is then rewritten from one",
                    "table so that a thousand weapons from forty mods sit on one ladder:",
                    "",
                    "                  colossal greatsword mace sword dagger",
                    "  iron                9.0      7.5      7.0   6.0   4.5",
                    "  diamond            10.5      9.0      8.0   7.0   5.0",
                    "  netherite          12.0     10.0      9.0   8.0   6.0",
                    "  magical_runic      12.0     10.0      9.0   8.0   6.0   strong passives",
                    "  runic              13.0     11.0     10.0   8.5   6.5   small passives",
                    "  heavy_runic        14.0     12.0     11.0   9.0   7.0   plain, brutal, demanding",
                    "  legendary          14.0     12.0     11.0   9.0   7.0   passives AND damage",
                    "  heavy_legendary    17.0     14.0     13.0  11.0   8.0   the heaviest that exist",
                    "",
                    "Speed is only REWRITTEN for greatswords and colossal weapons (to whichever of",
                    "1.0 and 0.8 they are nearer) and for anything slower than 0.8. Everything else",
                    "keeps the speed it shipped with; only its damage moves.",
                    "",
                    "magical_runic and legendary are never guessed -- they mean 'this has strong",
                    "passives', which arithmetic cannot see. Name them here by hand."
            ).push("weapons");

            // The range of 1.0 to 3.0 means an empty offhand can only raise Strength's share of
            // the damage, never lower it.
            emptyOffhandStrength = b.comment(
                    "Damage only: Strength multiplier when offhand is empty; requirements stay unchanged.")
                .defineInRange("emptyOffhandStrength", 1.5, 1.0, 3.0);
            weaponsEnabled = b.comment(
                    "Master switch for rewriting weapon damage and speed.")
                .define("enabled", true);
            weaponShowTooltip = b.comment(
                    "Show a weapon's class, tier, scaling and requirements on its tooltip,",
                    "with anything you cannot meet in red.")
                .define("showTooltip", true);

            // Three entry shapes are accepted: class:tier, tier alone, or class alone. The
            // defaults use only class:tier, for a set of greatswords and a set of guns, grouped
            // from iron up to heavy_legendary.
            weaponTiers = b.comment(
                    "Put a weapon on a rung: 'id=class:tier', 'id=tier' or 'id=class'.",
                    "This is where a weapon that is too strong gets nerfed to netherite, and",
                    "where a rare and beautiful one is promoted to legendary.",
                    "Classes: colossal, greatsword, mace, sword, dagger, katana, rapier, spear,",
                    "halberd, axe, greataxe, hammer, greathammer, scythe, fist, whip, staff, seal, bow, crossbow, gun.")
                .defineList("tiers", List.of(
                    "er_animations:uchigatana=katana:netherite",
                    "er_animations:knights_greatsword=greatsword:netherite",
                    "er_animations:flamberge=greatsword:netherite",
                    "er_animations:forked_greatsword=greatsword:netherite",
                    "er_animations:gargoyles_greatsword=greatsword:runic",
                    "er_animations:banished_knights_greatsword=greatsword:runic",
                    "er_animations:executioners_greatsword=greatsword:heavy_runic",
                    "er_animations:ordoviss_greatsword=greatsword:legendary",
                    "er_animations:dark_moon_greatsword=greatsword:legendary",
                    "er_animations:golden_order_greatsword=greatsword:legendary",
                    "er_animations:greatsword_of_solitude=greatsword:heavy_legendary",

                    "terramity:flintlock_pistol=gun:iron",
                    "terramity:basic_pistol=gun:iron",

                    "terramity:basic_rifle=gun:diamond",
                    "terramity:blunderbuss=gun:diamond",
                    "terramity:sawed_off_shotgun=gun:diamond",

                    "terramity:six_shooter=gun:netherite",
                    "terramity:big_iron=gun:netherite",
                    "terramity:pump_action_shotgun=gun:netherite",
                    "terramity:advanced_pistol=gun:netherite",

                    "terramity:advanced_burst_rifle=gun:runic",
                    "terramity:advanced_automatic_rifle=gun:runic",
                    "terramity:elite_rifle=gun:runic",
                    "terramity:handcannon=gun:runic",

                    "terramity:five_thousand_magnum=gun:heavy_runic",
                    "terramity:anti_material_rifle=gun:heavy_runic",
                    "terramity:conductite_laser_rifle=gun:heavy_runic",
                    "terramity:railgun=gun:heavy_runic",

                    "terramity:meteor_cannon=gun:legendary",
                    "terramity:rocket_launcher=gun:legendary",
                    "terramity:antimatter_rifle=gun:legendary",
                    "terramity:vulcan=gun:legendary",
                    "terramity:requiem=gun:legendary",
                    "terramity:celestial_sixty=gun:legendary",
                    "terramity:gaias_tempest=gun:legendary",
                    "terramity:davy_jones=gun:legendary",
                    "terramity:onyx_storm=gun:legendary",
                    "terramity:plaguebringer=gun:legendary",
                    "terramity:hellfire_flurry=gun:legendary",
                    "terramity:fortunes_favor=gun:legendary",
                    "terramity:asphodel=gun:legendary",

                    "terramity:cosmic_storm=gun:heavy_legendary",
                    "terramity:nihility=gun:heavy_legendary",
                    "terramity:titanomachy=gun:heavy_legendary",
                    "terramity:stairway_to_heaven=gun:heavy_legendary",
                    "terramity:divine_intervention=gun:heavy_legendary",
                    "terramity:blasphemic_rapture=gun:heavy_legendary",
                    "terramity:olympus=gun:heavy_legendary",
                    "terramity:planet_buster=gun:heavy_legendary"
                ), o -> o instanceof String);

            // Each grade is a count of eighth-percent units: S 6, A 5, B 4, C 3, D 2. That is why
            // B+B, A+C and S+D all make 8. Three stats get one more unit, 9, which both B+C+D
            // (4+3+2) and A+D+D (5+2+2) reach.
            weaponScalings = b.comment(
                    "What a weapon reads, as 'id=str:A,dex:C'. Grades S/A/B/C/D are worth",
                    "0.75/0.625/0.5/0.375/0.25 percent per effective point, counted",
                    "above baseline, with diminishing returns at displayed stats 40/60/80.",
                    "Two-stat totals normalize to B+B = A+C = S+D. Each extra stat adds",
                    "one eighth-percent unit; three stats can be B+C+D or A+D+D.",
                    "Overrides choose stats and bias; excess/shortfall is normalized and logged.",
                    "Guns default arcane A, dex D, str D."
            ).defineList("scalings", List.of(
                    "er_animations:greatsword_of_solitude=str:S,dex:D",
                    "er_animations:dark_moon_greatsword=int:S,str:B,dex:D"
                ), o -> o instanceof String);

            // Worked: a netherite greatsword reading Strength at B asks 16 + 6 x 0.7 = 20.2. A
            // heavy_legendary colossal at S asks 22 + 22 x 1.0 = 44. A plain iron sword asks 10 +
            // 0 = 10, which is at the baseline and so is dropped.
            weaponRequirementsAuto = b.comment(
                    "Work out stat requirements from what a weapon IS -- how heavy its class",
                    "is, how far up the ladder it sits, and how hard it leans on each stat:",
                    "",
                    "  requirement = classBase + tierWeight x gradeWeight",
                    "  classBase   str: colossal 22, greatsword 16, mace 14, sword 10, dagger 6",
                    "              dex: dagger 11, greatsword/sword 10, colossal/mace 8",
                    "              magic stats: 8 (a weapon asks less to hold than to understand)",
                    "  tierWeight  iron 0, diamond 3, netherite 6, runic 9, legendary 12,",
                    "              heavy_runic 16, heavy_legendary 22",
                    "  gradeWeight S 1.0, A 0.85, B 0.7, C 0.5, D 0.3",
                    "",
                    "Anything landing at or below the baseline everyone starts with is dropped",
                    "rather than written down as 'requires 10' -- which is what leaves the simple",
                    "weapons asking for nothing while most of the rest ask for something. A plain",
                    "iron sword demands nothing; a heavy legendary colossal that scales S from",
                    "Strength demands a great deal."
            ).define("autoRequirements", true);
            // The range stops at 99, the default maxValue for a stat, so no weapon can be set to
            // ask more than levelling can buy.
            weaponRequirementCap = b.comment(
                    "No weapon may ask for more than this, however the maths lands. Spells are",
                    "where the truly steep demands belong, not weapons.")
                .defineInRange("requirementCap", 65, 0, 99);
            // Entries use the same 'id=value' form as requirements; a negative or unreadable DPS
            // is dropped when the list is read.
            weaponRequirementDps = b.comment(
                    "The DPS that the automatic physical requirements are worked out from, for",
                    "one weapon, as 'id=dps'. Without an entry the weapon's own damage and speed",
                    "decide it.")
                .defineList("requirementDps", List.of(), o -> o instanceof String);
            // The default matches PhysicalRequirements.DEFAULT_POINTS_PER_DPS.
            weaponRequirementPointsPerDps = b.comment(
                    "Points of Strength and Dexterity requirement asked per point of DPS, before",
                    "the class weights split them.")
                .defineInRange("requirementPointsPerDps", PhysicalRequirements.DEFAULT_POINTS_PER_DPS, 0.01, 100.0);
            // Accepts exact ids and modid:* entries. The default minecraft:* line covers every
            // vanilla weapon, but an entry in the requirements list below still sets requirements
            // for a weapon listed here.
            weaponNoRequirements = b.comment(
                    "Weapons that deliberately ask for NOTHING, however heavy they look. Accepts",
                    "ids and 'modid:*'. This is the exception that proves the rule -- a plain,",
                    "honest greatsword anyone can pick up.")
                .defineList("noRequirements", List.of(
                    "minecraft:*",
                    "er_animations:bastard_sword",
                    "er_animations:lordsworns_greatsword",
                    "er_animations:claymore",
                    "er_animations:knights_greatsword",
                    "er_animations:uchigatana"
                ), o -> o instanceof String);
            // Entries pair an id with comma-separated stat:value parts. The single default pins
            // one greatsword at str:60, below the 65 cap.
            weaponRequirements = b.comment(
                    "Exact requirements for one weapon, as 'id=str:20,dex:15'. Overrides the",
                    "automatic maths above entirely -- including for weapons in noRequirements.",
                    "Failing a requirement costs you the weapon's scaling entirely.")
                .defineList("requirements", List.of(
                    "er_animations:greatsword_of_solitude=str:60"
                ), o -> o instanceof String);
            // The '# examples' line passes the spec's element check like any other string, since
            // that check only tests that an entry is text.
            weaponSchools = b.comment(
                    "Weapons that clearly belong to a school of magic also read that school's",
                    "stat, at B, redistributing the shared budget with +1 unit per extra stat.",
                    "ice/ender/lightning are Intelligence, fire/holy/nature are Faith, and",
                    "blood/evocation/eldritch are Arcane. A purely physical weapon gets none."
            ).defineList("schools", List.of("# examples", "cataclysm:the_incinerator=fire"), o -> o instanceof String);
            // The first word found in the id decides. A hypothetical frost_flame_sword reads fire,
            // because flame=fire comes before frost=ice. magic=ice sits last, so it applies only
            // when nothing earlier matches.
            weaponSchoolNames = b.comment(
                    "A weapon that says what it is in its own name is read that way: a fiery",
                    "blade burns, so it reads Faith. This is what puts a whole pack onto the",
                    "magic stats without listing a thousand weapons -- the affinity suffixes",
                    "mods already use ARE the schools. First match wins, so order matters."
            ).defineList("schoolNames", List.of(
                    // Specific names first: "dark_moon" also contains "dark", so it has to
                    // match before the broader eldritch rule does.
                    "dark_moon=ice:S", "moonlight=ice:S", "moonveil=ice:S",
                    "golden_order=holy:A", "sacred_relic=holy:A", "blasphemous=holy:A",
                    "divine=holy:A", "celestial=holy:A", "olympus=holy:A",
                    "heaven=holy:A", "blasphemic=holy:A", "rapture=holy:A",
                    "archangel=holy:A",
                    "asphodel=eldritch:A", "nihility=eldritch:A", "requiem=eldritch:A",
                    "davy_jones=eldritch:A", "onyx=eldritch:A", "abyssal=eldritch:A",
                    "titanomachy=lightning:A",
                    "vulcan=fire:A", "hellfire=fire:A",
                    "gaia=nature:A", "plague=nature:A",
                    "cosmic=ice:A", "planet=ice:A",
                    "fortunes_favor=evocation:A", "devastation=evocation:A",
                    "wand=evocation:A", "staff=evocation:A", "catalyst=evocation:A",
                    "scepter=evocation:A", "grimoire=evocation:A", "spellbook=evocation:A",
                    "soul=eldritch:A", "void=eldritch:A", "abyss=eldritch:A",
                    "eldritch=eldritch:A", "arcane=evocation:A",
                    // Plain elemental words after, specific words before broad ones.
                    "fiery=fire", "flame=fire", "inferno=fire", "ember=fire",
                    "frosty=ice", "frost=ice", "glacial=ice", "_ice=ice",
                    "holy=holy", "blessed=holy",
                    "bloody=blood", "blood=blood", "sanguine=blood",
                    "occult=eldritch", "dark=eldritch", "shadow=eldritch",
                    "poisonous=nature", "poison=nature", "venom=nature", "rot=nature",
                    "thunder=lightning", "lightning=lightning", "storm=lightning",
                    "moon=ice", "lunar=ice",
                    "magic=ice"
            ), o -> o instanceof String);
            // Worked: on a weapon reading str B and dex B (4 + 4 units), a name containing keen
            // raises dex to A and lowers str to C, 5 + 3 = 8 units, so the total stays the same.
            weaponAffinityNames = b.comment(
                    "Souls games let a smith push a weapon toward the arm or toward the hand,",
                    "and the mods that copy them use the same words. The named stat gains a",
                    "rung and ONE other gives one up to pay for it, preserving the grade sum."
            ).defineList("affinityNames", List.of(
                    "sharp=dex", "keen=dex", "swift=dex",
                    "raw=str", "heavy=str", "crude=str", "brutal=str",
                    "rapier=dex", "estoc=dex", "scimitar=dex", "sabre=dex", "saber=dex",
                    "katana=dex", "uchigatana=dex", "knife=dex", "dirk=dex",
                    "stiletto=dex", "whip=dex", "claw=dex", "talon=dex", "needle=dex",
                    "fleuret=dex",
                    "maul=str", "warhammer=str", "sledge=str", "cleaver=str", "club=str"
            ), o -> o instanceof String);
            weaponAutoDrift = b.comment(
                    "Give automatically profiled weapons a stable -1/0/+1 grade trade",
                    "based on item id. One stat rises only if another can fall; never adds power.",
                    "Explicit scalings bypass automatic drift."
            ).define("autoDrift", true);
            // Worked: 'id=dex:1' on a str B, dex B weapon gives dex A and str C, and 'id=dex:-1'
            // gives the reverse, dex C and str A. An S cannot rise and a D cannot fall, so a trade
            // that needs either one is cancelled.
            weaponDrifts = b.comment(
                    "Explicit grade trades: 'id=dex:1', 'id=int:2', 'id=str:-1'.",
                    "A positive step raises that existing stat and lowers one other stat.",
                    "Negative steps reverse the trade. Limits S and D cancel impossible trades.",
                    "A listed item bypasses automatic drift; the trade follows its scaling/affinity."
            ).defineList("drifts", List.of(), o -> o instanceof String);
            // Used for any bow, crossbow or other ranged weapon the tiers list does not name, so
            // changing it moves every unlisted ranged weapon at once.
            rangedDefaultTier = b.comment(
                    "A bow's damage lives in its arrows, so there is nothing to read its rung",
                    "off. Ranged weapons take this one unless the tiers list names them.")
                .define("rangedDefaultTier", "netherite");

            armorRequirements = b.comment(
                    "Armour asks for Endurance, by weight. A piece is judged by the SET it",
                    "belongs to rather than by itself -- a helmet is never heavy alone and a",
                    "chestplate always is -- so its armour value is scaled up by its slot's",
                    "share of a suit. Leather lands at 7 and asks nothing, iron at 15,",
                    "diamond and netherite at 20, and anything at heavySetArmor or above is",
                    "as heavy as armour gets and asks the maximum.",
                    "",
                    "Armour whose NAME says it is enchanted also asks for the mind behind it,",
                    "using the same school words as weapons -- so a starlit robe wants",
                    "Intelligence even though it weighs nothing."
            ).define("armorRequirements", true);
            armorEnduranceMax = b.comment(
                    "The most Endurance any armour may ask for.")
                .defineInRange("armorEnduranceMax", 40, 0, 99);
            armorHeavySetArmor = b.comment(
                    "The set armour total at which armour is as heavy as it gets. Past this",
                    "every suit asks the same, because you are already carrying as much as a",
                    "person can.")
                .defineInRange("armorHeavySetArmor", 30.0, 1.0, 200.0);
            // Below the knee, Endurance follows set armour one for one: 15 asks 15. Above it, each
            // set point adds (40 - 20) / (30 - 20) = 2. So 24 asks 20 + 2 x 4 = 28, and 30 reaches
            // the 40 maximum.
            armorKneeSetArmor = b.comment(
                    "Where the curve bends. Up to here Endurance is gentle and proportional;",
                    "past here it climbs hard, because armour heavier than a diamond suit is",
                    "not the next step in a series -- it is a different thing to carry.",
                    "",
                    "  set armour   7     15    20    24    27    30+",
                    "  endurance    -     15    20    28    34    40",
                    "",
                    "(a 7 lands at 7 and is dropped for being under the floor)")
                .defineInRange("armorKneeSetArmor", 20.0, 1.0, 200.0);
            armorKneeEndurance = b.comment(
                    "What a suit exactly at the knee asks for. A full diamond set is 20",
                    "armour and asks 20.")
                .defineInRange("armorKneeEndurance", 20.0, 0.0, 99.0);
            armorMagicMax = b.comment(
                    "The most Faith, Intelligence or Arcane a magical suit may ask for.")
                .defineInRange("armorMagicMax", 35, 0, 99);
            // Baseline 10 plus this floor of 5 makes 15. A computed 14 or less is dropped, so
            // leather's 7 asks nothing while iron's 15 is printed.
            armorRequirementFloor = b.comment(
                    "How far above the baseline a demand must land to be worth printing. With",
                    "the default, anything that works out to 14 or less is dropped entirely.")
                .defineInRange("armorRequirementFloor", 5, 0, 50);
            // Worked: at 0.25 a 12-damage swing lands 3. At 1.0 failing a melee requirement costs
            // no damage, and at 0 the swing does nothing.
            unmetDamage = b.comment(
                    "What a weapon you cannot wield still does, as a fraction of its damage.",
                    "A weapon whose requirements you fail is not a weapon: bows will not draw",
                    "and guns will not fire at all, and a melee swing lands this much. 0.25 is",
                    "flailing; set 0 to make it do nothing whatsoever.")
                .defineInRange("unmetDamage", 0.25, 0.0, 1.0);

            // The default cataclysm line sits at 16, the top of the described scale. The '#
            // examples' line passes the element check as plain text.
            weaponEffects = b.comment(
                    "How much a weapon's special effects are worth, as 'id=points'. Effects are",
                    "power too, so they are paid for in requirements: 5 is a modest passive, 10",
                    "a real one, 16 something that changes how you fight. Add a line for any",
                    "weapon whose numbers understate what it actually does."
            ).defineList("effects", List.of("# examples", "cataclysm:the_incinerator=16"), o -> o instanceof String);
            // Matched as substrings of the whole id, so an id such as modid:iron_greatsword_mk2
            // still counts as a greatsword.
            greatswordNames = b.comment(
                    "A weapon whose id contains one of these IS a greatsword, whatever speed it",
                    "shipped with, and is normalised to 1.0 or 0.8 accordingly.")
                .defineList("greatswordNames", List.of(
                    "greatsword", "claymore", "zweihander", "flamberge", "bastard_sword"),
                    o -> o instanceof String);
            // Substring matching reaches far: any id containing gun, cannon or storm-free
            // fragments like launcher reads as a gun, for example one ending in _gunblade.
            gunNames = b.comment(
                    "A weapon whose id contains one of these reads arcane A, dex C, str C.")
                .defineList("gunNames", List.of(
                    "gun", "rifle", "pistol", "musket", "revolver", "blunderbuss", "shotgun",
                    "cannon", "launcher", "magnum", "railgun", "flintlock", "carbine",
                    "six_shooter", "handcannon",
                    "requiem", "vulcan", "big_iron", "celestial_sixty", "gaias_tempest",
                    "nihility", "titanomachy", "stairway_to_heaven", "davy_jones", "divine_intervention", "fortunes_favor", "blasphemic_rapture", "onyx_storm", "plaguebringer", "cosmic_storm", "hellfire_flurry", "asphodel", "olympus", "planet_buster", "devastation"),
                    o -> o instanceof String);

            // Closes weapons and returns to gear. gearWeight through vanillaGearIsLevelable
            // therefore sit directly under gear.
            b.pop();

            gearWeight = b.comment(
                    "Superseded by the weights section above; kept so old configs still load.")
                .defineInRange("gearWeight", 0.75, 0.0, 10.0);
            // Defined bare. Its default of 0.25 and gearWeight's 0.75 sum to 1, while the current
            // Offence and Defence weights live in gear.weights.
            playerLevelWeight = b.defineInRange("playerLevelWeight", 0.25, 0.0, 10.0);
            // With step 5 and maxLevel 100 there are 20 steps from 0 to the top. Each step is one
            // upgrade, as the upgrade section counts them.
            gearLevelStep = b.comment(
                    "Gear levels move in steps of this size: 0, 5, 10 ... maxGearLevel.")
                .defineInRange("levelStep", 5, 1, 100);
            // A separate setting from maxPlayerLevel. Raising the player cap to 150 leaves gear
            // topping out at 100 unless this is raised too.
            maxGearLevel = b.comment(
                    "Gear tops out here. It matches the player level cap on purpose: fully",
                    "upgraded gear at level 100 is exactly level 100's gear.")
                .defineInRange("maxLevel", 100, 0, 1000);
            // Worked: a level-60 player's level-30 sword counts as 60 - 20 = 40, while a level-45
            // sword, inside the window, counts as 45.
            staleGearWindow = b.comment(
                    "An item more than this far below your level is treated as if it were exactly",
                    "this far below. With the defaults this is what keeps Offence and Defence from",
                    "ever falling below playerLevel - 15.")
                .defineInRange("staleWindow", 20, 0, 1000);
            defaultGearOffset = b.comment(
                    "Levelable gear with no level yet -- crafted, or first picked up -- enters at",
                    "checkpoint + this offset.")
                .defineInRange("defaultOffset", -5, -1000, 1000);
            // Worked: with a checkpoint of 30, new gear enters at 30 - 5 = 25. With a checkpoint
            // of 60 it would be 55, which is above this cap, so it enters at 40.
            defaultGearMax = b.comment(
                    "...but never above this on entry.")
                .defineInRange("defaultMax", 40, 0, 1000);
            // Worked: max(0, level - 20) leaves a level-15 player who fails a requirement at 0
            // Offence and 0 Defence, and a level-50 player at 30.
            overLevelForcedOffset = b.comment(
                    "Fail a piece of gear's level or stat requirements and your Offence and",
                    "Defence are both forced to max(0, yourLevel + this), on top of Slowness",
                    "and Weakness. Requirements are ignored entirely for non-player entities.")
                .defineInRange("overLevelForcedOffset", -20, -1000, 0);
            // -1 is the off value, which is why the range starts there. Vanilla amplifiers count
            // from 0, so 0 is Slowness I.
            overLevelSlowness = b.comment(
                    "Slowness amplifier while requirements are unmet. 1 = Slowness II.",
                    "OFF by default: the spec's penalty is exactly the Offence/Defence",
                    "collapse above, and losing half your damage and taking four times as much",
                    "is already crushing. The knob stays for packs that want more.")
                .defineInRange("overLevelSlowness", -1, -1, 255);
            overLevelWeakness = b.comment(
                    "Weakness amplifier while requirements are unmet. -1 disables. Off by",
                    "default for the same reason.")
                .defineInRange("overLevelWeakness", -1, -1, 255);
            vanillaGearIsLevelable = b.comment(
                    "false: vanilla gear cannot hold a level and counts as checkpoint + defaultOffset,",
                    "which is what the spec asks for. true: vanilla gear levels up like modded gear.")
                .define("vanillaGearIsLevelable", false);

            // Closes gear before the upgrade section opens.
            b.pop();

            b.comment(
                    "Upgrading gear with stones. One upgrade is one step of gear level.",
                    "Costs are listed per tier: the 1st, 2nd and 3rd upgrade within a tier."
            ).push("upgrade");

            // One entry per upgrade within a tier. Armour going from level 0 to 15 takes 2 + 4 + 6
            // = 12 stones per piece, and a weapon 8 + 16 + 24 = 48, four times the armour total.
            armorStoneCosts = b.comment(
                    "Armor, per piece. Tier 1 covers gear levels 5/10/15, tier 2 covers 20/25/30,",
                    "tier 3 covers 35/40/45.")
                .defineList("armorCosts", List.of(2, 4, 6), o -> o instanceof Integer);
            weaponStoneCosts = b.comment(
                    "Weapons. Four times the armor cost, for one slot instead of four.")
                .defineList("weaponCosts", List.of(8, 16, 24), o -> o instanceof Integer);
            tier4Cost = b.comment(
                    "The last upgrade, to the gear level cap, costs this many tier-4 stones.")
                .defineInRange("tier4Cost", 1, 0, 64);

            // At 4, eight tier-1 stones compact into two tier-2 stones, and one tier-3 stone is
            // worth 4 x 4 = 16 tier-1. The minimum of 2 keeps the rate from being one to one.
            stonesPerTierUp = b.comment(
                    "How many stones of one tier are worth one of the next -- the exchange rate",
                    "that salvage pays out at and tier-down substitution counts by. The crafting",
                    "recipes are a 2x2 grid, so changing this away from 4 makes salvage and",
                    "crafting disagree unless you override the recipes in a datapack.")
                .defineInRange("stonesPerTierUp", 4, 2, 64);
            salvageEnabled = b.comment(
                    "Sneak + use an upgraded item on a grindstone to break it down. Returns only",
                    "what was INVESTED in upgrades -- crafted and unupgraded gear returns nothing.")
                .define("salvageEnabled", true);
            salvageCompactsTiers = b.comment(
                    "true: pay the refund back in the largest stones that fit, because a fully",
                    "upgraded armor piece is 1,092 tier-1 stones and will not fit in an inventory.",
                    "false: pay it all in tier-1 stones, literally as the spec reads.")
                .define("salvageCompactsTiers", true);

            b.pop();

            // Opens ore. Its lists are indexed by tier, with tier 1 first, and each default list
            // holds seven entries.
            b.comment("Ore generation, as a multiplier on how common iron is.").push("ore");

            generateOres = b.define("generateOres", true);
            // Worked: tier 1 at 0.25 is 110 x 0.25 = 27.5, quoted as 27 attempts. Tier 7 at
            // 0.00025 is 0.0275, about one attempt in 36 chunks.
            ironBaselineCount = b.comment(
                    "What '1.0 rarity' means, in vein placement attempts per chunk. Vanilla iron",
                    "makes roughly 110 attempts per chunk across its three placements, so a",
                    "rarity of 0.25 becomes 27 attempts. Fractions below one attempt are rolled",
                    "as a chance, so a rarity of 0.001 is one attempt in nine chunks or so.")
                .defineInRange("ironBaselineCount", 110, 1, 10000);

            oreRarities = b.comment("Rarity per tier, 1 through 7, relative to iron.")
                .defineList("rarities", List.of(0.25, 0.05, 0.012, 0.004, 0.0015, 0.0006, 0.00025), o -> o instanceof Double);

            // Tier 1 generates from spawn outward, tier 4 only from 4,000 blocks and tier 7 only
            // from 12,000. At 128 blocks per mob level, 12,000 blocks is already about 94 levels
            // of distance.
            oreRingDistances = b.comment(
                    "The rings. An ore tier only generates at least this many blocks from world",
                    "spawn, 1 through 7 -- the geography half of the stone economy: the far",
                    "stones are FOUND far away, or compacted 4:1 out of near ones, whichever",
                    "walk you would rather take.")
                .defineList("ringDistances", List.of(0, 1200, 2500, 4000, 6000, 8500, 12000), o -> o instanceof Integer);

            // The default doubles per tier while compacting takes four stones to one. Four tier-1
            // stones drunk give 40 XP, but the single tier-2 stone they compact into gives 20.
            xpPerStoneTier = b.comment(
                    "What a stone dissolves into when brewed into a Draught of Knowledge and",
                    "drunk, in XP, per tier.")
                .defineList("xpPerStoneTier", List.of(10, 20, 40, 80, 160, 320, 640), o -> o instanceof Integer);

            upgradeAtGraceOnly = b.comment(
                    "true: gear is upgraded and salvaged AT THE BONFIRE, with the buttons in its",
                    "menu, and the old anvil and grindstone paths are closed. The fire is where",
                    "the smithing happens.")
                .define("upgradeAtGraceOnly", true);
            topTierCost = b.comment(
                    "The last upgrade, to the gear level cap, costs this many tier-7 stones.")
                .defineInRange("topTierCost", 1, 0, 64);

            b.pop();

            b.comment(
                    "On-screen readouts. Client-side only -- changing these affects nothing but",
                    "what you can see."
            ).push("display");

            showHud = b.comment(
                    "Draw a permanent level / Offence / Defence / XP line above the hotbar.",
                    "OFF by default: the XP bar already shows the level, and the numbers",
                    "live in the bonfire screen. The actionable prompts (unspent stat",
                    "points, a level waiting to be bought) draw regardless of this.")
                .define("showHud", false);
            // Separate from the flask's offsets, which use the same key names under flask with a
            // range of ±1,000.
            hudOffsetX = b.comment("Nudge the readout. Positive X is right, positive Y is down.")
                .defineInRange("hudOffsetX", 0, -2000, 2000);
            hudOffsetY = b.defineInRange("hudOffsetY", 0, -2000, 2000);
            // At 20 ticks a second, 200 is ten seconds and the 72,000 maximum is an hour. 0 is the
            // never-time-out value.
            hudPromptTicks = b.comment(
                    "How long the nudges - 'a level awaits', 'N stat points to spend' -",
                    "stay on screen, in ticks. 200 is ten seconds.",
                    "",
                    "They time out because they would otherwise never leave: past the early",
                    "game you can almost always afford a level, so the line becomes part of",
                    "the furniture and stops being read. It comes back whenever the reason",
                    "changes - another point banked, or a further level now in reach.",
                    "0 keeps them up permanently, the way they used to be.")
                .defineInRange("promptTicks", 200, 0, 72_000);

            showMobLevels = b.comment("Show a mob's level above its head.")
                .define("showMobLevels", true);
            mobLevelsOnlyWhenLookedAt = b.comment(
                    "true: only the mob under your crosshair. false: every mob in range,",
                    "which is closer to an MMO but busy in a mob farm.")
                .define("onlyWhenLookedAt", false);
            mobLevelsThroughWalls = b.comment(
                    "Vanilla draws nameplates through terrain. That is bearable for a few",
                    "named mobs and awful once every mob carries a level - the readout turns",
                    "into an x-ray of the caves under your feet. Off by default: a level is",
                    "drawn only on a mob you can actually see.")
                .define("levelsThroughWalls", false);
            mobLevelDistance = b.comment(
                    "Do not draw mob levels further away than this, in blocks.")
                .defineInRange("maxDistance", 24.0, 0.0, 256.0);

            b.pop();

            b.comment(
                    "Anything listed here is invisible to the whole system: no level, no scaling,",
                    "no rewards, no penalties."
            ).push("blacklist");

            blacklistedEntities = b.comment(
                    "Entity ids (minecraft:villager) or #tags.")
                .defineList("entities", List.of(
                    "minecraft:armor_stand",
                    "minecraft:villager",
                    "minecraft:wandering_trader",
                    "minecraft:item_frame",
                    "minecraft:painting"
                ), o -> o instanceof String);

            blacklistedItems = b.comment(
                    "Item ids or #tags. These never gain a gear level.")
                .defineList("items", List.of(), o -> o instanceof String);

            // Namespaces only, the part of an id before the colon. Listing minecraft would
            // therefore cover every vanilla entity and item.
            blacklistedMods = b.comment(
                    "Whole namespaces. Every entity and item from these mods is ignored.")
                .defineList("mods", List.of(), o -> o instanceof String);

            b.pop();

            // Opens damage. Every value in it describes one step of the hit calculation, listed in
            // the order the descriptions give: toughness first, then the armour curve and its cap.
            b.comment(
                    "How much of a hit actually lands. Replaces vanilla's",
                    "armour curve, toughness and Resistance for EVERY living thing, not just",
                    "players — this is a rebalance of the world, not a player perk.",
                    "Crits are deliberately absent: bkoverhaul owns crit chance, crit damage and",
                    "the Keen and Vicious enchantments pack-wide, and this mod never rolls one.",
                    "The whole section stands down automatically if another mod that replaces",
                    "the same pipeline (Combat Attribute Overhaul) is installed."
            ).push("damage");

            damageEnabled = b.define("enabled", true);
            // Read together with damageEnabled: with either off, each bonus applies on its own.
            additiveDamageCategories = b.comment(
                    "Bonuses of the same damage category add up before they scale the hit,",
                    "instead of each multiplying the hit on its own.")
                .define("additiveCategories", true);
            // Worked: 10 armour is 1 - 20/30 ≈ 0.33, 20 armour is 0.5, and 30 armour is 1 - 20/50
            // = 0.6. Raising the constant to 40 makes 20 armour only 1 - 40/60 ≈ 0.33.
            armorConstant = b.comment(
                    "Armour DR = 1 - constant / (constant + armour). With 20: twenty armour",
                    "is 50% and every further point buys visibly less.")
                .defineInRange("armorConstant", 20.0, 1.0, 200.0);
            // Anything above the default 30 counts as 30, which is the armour at which the default
            // curve reaches 0.6.
            armorCap = b.comment("Armour above this is discarded before the curve.")
                .defineInRange("armorCap", 30.0, 0.0, 200.0);
            // Worked: with armorCap raised to 40, the curve alone gives 1 - 20/60 ≈ 0.67. This
            // ceiling holds it to 0.6, so both settings have to be raised to go further.
            armorDrCap = b.comment(
                    "Hard ceiling on armour DR. 30 armour through the 20-constant curve is",
                    "exactly 0.60 — the cap and the curve state the same rule twice on the",
                    "defaults, and both are enforced so retuning one cannot sneak past the other.")
                .defineInRange("armorDrCap", 0.6, 0.0, 1.0);
            toughnessPerPoint = b.comment(
                    "Toughness is the FIRST reduction and it is flat: this much damage off",
                    "per point, before armour percentage does anything.")
                .defineInRange("toughnessPerPoint", 0.25, 0.0, 10.0);
            toughnessPointCap = b.comment(
                    "Points of toughness counted, so at the defaults never more than a flat 5.")
                .defineInRange("toughnessPointCap", 20.0, 0.0, 200.0);
            // Worked: 20 toughness at 0.25 is 5 flat. Against a 6-damage hit the half limit allows
            // only 3 off, so 3 goes on to armour. Against a 20-damage hit the full 5 comes off and
            // 15 goes on.
            toughnessMaxFraction = b.comment(
                    "Toughness can never eat more than this fraction of a hit — small hits",
                    "are shrunk, never erased.")
                .defineInRange("toughnessMaxFraction", 0.5, 0.0, 1.0);
            // Worked: Resistance II takes 2 x 0.125 = 25%, and IV takes 50%. Level 5 and above is
            // immunity, set by the next value.
            resistancePerLevel = b.comment(
                    "Resistance takes this much off per level (vanilla took 20%).")
                .defineInRange("resistancePerLevel", 0.125, 0.0, 1.0);
            resistanceImmunityAt = b.comment(
                    "At this level Resistance still means what it always meant: immunity.")
                .defineInRange("resistanceImmunityAt", 5, 1, 255);
            // The four values that follow form one sliding scale. Worn armour at or below
            // lightArmorAt gets the full bonus, and at or above heavyArmorAt gets the full
            // penalty. A full diamond suit, at 20 worn armour, sits halfway between the default 12
            // and 28.
            lightArmorMaxBonus = b.comment(
                    "The light-armour bargain. Wearing little, you hit this much harder...")
                .defineInRange("lightArmorMaxBonus", 0.2, 0.0, 10.0);
            lightArmorAt = b.comment(
                    "...at or below this much WORN armour (armour items only: natural hide,",
                    "potions and Protection do not count)...")
                .defineInRange("lightArmorAt", 12.0, 0.0, 200.0);
            heavyArmorPenalty = b.comment(
                    "...sliding down to hitting this much SOFTER...")
                .defineInRange("heavyArmorPenalty", 0.2, 0.0, 1.0);
            heavyArmorAt = b.comment(
                    "...at this much worn armour and past it, where it pins.")
                .defineInRange("heavyArmorAt", 28.0, 0.0, 200.0);
            lightArmorPlayersOnly = b.comment(
                    "true: the bargain is a player thing. false: a naked zombie also hits",
                    "20% harder, which is bold.")
                .define("lightArmorPlayersOnly", true);
            // Worked: Sharpness V adds 5 x 0.4 = 2.0 flat damage. This is ignored once
            // sharpnessPercentPerLevel is above zero.
            sharpnessFlatPerLevel = b.comment(
                    "Sharpness adds this much flat damage per level (vanilla: 1 + 0.5/level).")
                .defineInRange("sharpnessFlatPerLevel", 0.4, 0.0, 100.0);
            // Worked: at 0.05, Sharpness V puts 0.25 into the additive pool, and the 0.4 flat
            // value stops counting.
            sharpnessPercentPerLevel = b.comment(
                    "OR make Sharpness percentage instead: anything above zero switches it to",
                    "this fraction of the hit per level, added into the additive pool, and the",
                    "flat value above is ignored.")
                .defineInRange("sharpnessPercentPerLevel", 0.0, 0.0, 10.0);
            // Worked: Strength II adds 2 x 0.1 = 0.2 more damage, where vanilla's flat +3 per
            // level would have added 6.
            strengthPercentPerLevel = b.comment(
                    "The Strength effect: vanilla's flat +3 per level is stripped at startup",
                    "and replaced with this fraction more damage per level.")
                .defineInRange("strengthPercentPerLevel", 0.1, 0.0, 10.0);
            // Worked: four pieces at Protection IV are 16 levels, 16 x 0.25 = 4 armour.
            protectionArmorPerLevel = b.comment(
                    "Plain Protection no longer shaves percentages off after armour; it IS",
                    "armour — this much per level. Fire, Blast, Projectile Protection and",
                    "Feather Falling keep their vanilla meanings.")
                .defineInRange("protectionArmorPerLevel", 0.25, 0.0, 10.0);
            // Worked: Tough IV on one piece is 4 x 0.25 = 1 toughness, which at toughnessPerPoint
            // 0.25 takes 0.25 off a hit.
            toughPerLevel = b.comment(
                    "The three new armour enchantments, mutually exclusive with each other",
                    "and with bkoverhaul's Keen and Vicious: one specialisation per piece.",
                    "Tough: armour toughness per level.")
                .defineInRange("toughPerLevel", 0.25, 0.0, 10.0);
            // Worked: Hearty IV is 4 x 0.0125 = 0.05, five percent more max health.
            heartyPercentPerLevel = b.comment(
                    "Hearty: max health, as a fraction, per level.")
                .defineInRange("heartyPercentPerLevel", 0.0125, 0.0, 1.0);
            // Worked: four pieces at Skilled IV are 16 levels, 16 x 0.00625 = 0.1 more damage
            // dealt.
            skilledPercentPerLevel = b.comment(
                    "Skilled: damage DEALT, as a fraction, per level, summed across all worn",
                    "pieces into the additive pool.")
                .defineInRange("skilledPercentPerLevel", 0.00625, 0.0, 1.0);
            // 0 is the off value. At 3, an item carrying three enchantments cannot take a fourth
            // at the anvil.
            maxEnchantments = b.comment(
                    "No more than this many enchantments on one piece of gear, enforced at",
                    "the anvil (books are carriers and are exempt; an item that already has",
                    "more keeps working, it just cannot gain new ones there). 0 disables.")
                .defineInRange("maxEnchantments", 3, 0, 64);

            b.pop();

            b.comment(
                    "Iron's Spellbooks. Spells gate on the stat their school reads",
                    "(INT for the cold and clever schools, FAI for the devotional ones, ARC for",
                    "the bloody and uncanny — same map the weapons use) and scale from it too.",
                    "Everything here is inert when the mod is absent."
            ).push("spells");

            spellsEnabled = b.define("enabled", true);
            // Five entries in rarity order, common first. With perCastLevel 3, an epic spell at
            // cast level 5 asks 40 + 4 x 3 = 52, and a legendary at cast level 12 asks 55 + 11 x 3
            // = 88.
            spellRarityBase = b.comment(
                    "Base stat requirement by spell rarity: common, uncommon, rare, epic,",
                    "legendary. Common's 0 means no requirement at all — anyone can light",
                    "a candle.")
                .defineList("rarityBase", List.of(0, 15, 25, 40, 55),
                    o -> o instanceof Integer);
            spellPerCastLevel = b.comment(
                    "Added per cast level past the first, so an upgraded spell asks more of",
                    "you than the day you learned it.")
                .defineInRange("perCastLevel", 3, 0, 100);
            // Worked: a legendary at cast level 13 works out to 55 + 12 x 3 = 91 and is held to
            // this 90.
            spellRequirementCap = b.comment(
                    "No spell asks past this. Legendary spells at high cast levels live",
                    "near it.")
                .defineInRange("requirementCap", 90, 0, 200);
            spellGateScrolls = b.comment(
                    "true: a scroll asks the same stats as the learned spell — sorcery",
                    "needs a sorcerer, on paper or not. false: scrolls are anyone's.")
                .define("gateScrolls", true);
            // Stored as a one-letter string, so any text passes the spec. The grades S through D
            // are the ones its description names.
            spellDefaultGrade = b.comment(
                    "Scaling grade for spell damage: each point of the school's stat above",
                    "the baseline adds 1% x grade effectiveness (S 150% ... D 50%).")
                .define("scalingGrade", "A");
            spellSchoolGrades = b.comment(
                    "Per-school grade overrides, 'school=grade' (eldritch=S). Ids are the",
                    "school's path, or namespace:path for modded schools.")
                .defineList("schoolGrades", List.of(), o -> o instanceof String);
            spellSchoolStats = b.comment(
                    "School-to-stat additions for modded schools, 'school=stat'",
                    "(dragon=arcane). Iron's own nine schools are built in.")
                .defineList("schoolStats", List.of(), o -> o instanceof String);
            // A line with 0 exempts the spell, while any other value replaces the
            // rarity-and-cast-level sum for that spell.
            spellRequirements = b.comment(
                    "Exact per-spell overrides, 'spell_id=value'. 0 exempts the spell",
                    "entirely.")
                .defineList("requirements", List.of(), o -> o instanceof String);
            b.pop();

            // Pushed with no section comment, so only its individual values carry descriptions in
            // the file.
            b.push("souls");
            bloodstains = b.comment("Personal persistent rune bloodstain instead of XP orbs. A second death loses the old stain.").define("bloodstains", true);
            encounterResets = b.comment("Restore the fixed enemy roster bound to a bonfire. Does not enroll more enemies on later rests.").define("encounterResets", true);
            encounterRadius = b.defineInRange("encounterRadius", 48, 8, 128);
            encounterMaxEnemies = b.defineInRange("encounterMaxEnemies", 64, 1, 256);
            // 200 ticks is ten seconds between resets. The floor of 20 ticks keeps at least one
            // second between them.
            encounterCooldown = b.comment("Minimum ticks between encounter resets; protects multiplayer encounters from rest spam.").defineInRange("encounterCooldown", 200, 20, 12000);
            structureBonfires = b.comment("One bonfire at selected structure entrances; data tag bk_levels:bonfire_structures chooses structures.").define("structureBonfires", true);
            resetExcludedEntities = b.comment("Additional entities that must never reset. Tag bk_levels:no_bonfire_reset also excludes bosses.").defineList("resetExcludedEntities", List.of(), o -> o instanceof String);
            smoothLevelScaling = b.comment("Smooth conservative level-gap effects. False restores the legacy combat band settings.").define("smoothLevelScaling", true);
            // Worked: at 25, a 30-level gap, which is 25 past the 5-level grace, reaches half the
            // maximum modifier. Gaps of 5 or less fall inside the grace.
            levelGapScale = b.comment("Gap beyond the 5-level grace that reaches half the maximum level modifier.").defineInRange("levelGapScale", 25.0, 1.0, 1000.0);
            // The SOULS curve and reward values. Their defaults are the SoulsProgression constants.
            soulsReferenceLevel = b.comment("SOULS curve: the reference level that the level cap is mapped onto.").defineInRange("referenceLevel", SoulsProgression.REFERENCE_LEVEL, 2, 713);
            soulsXpPerRune = b.comment("SOULS curve: XP charged per rune of the reference table.").defineInRange("xpPerRune", SoulsProgression.XP_PER_RUNE, 0.0001, 1000.0);
            // Entries are 'id=factor' or 'modid:*=factor'; an exact id wins over its namespace.
            soulsRewardFactors = b.comment("SOULS rewards: kill XP factor per entity, 'minecraft:zombie=2.0' or 'modid:*=0.5'.").defineList("rewardFactors", List.of(), o -> o instanceof String);
            soulsRewardLevel = b.comment("SOULS rewards: the mob level at which kill XP reaches the full late multiplier.").defineInRange("rewardLevel", SoulsProgression.REFERENCE_LEVEL, 1, 713);
            // Because values below 1 count as 1, 0.5 behaves like 1, and the ramp from x1 to x1 is
            // flat.
            soulsRewardMultiplier = b.comment("SOULS rewards: kill XP multiplier at the reward level. Values below 1 count as 1.").defineInRange("rewardMultiplier", SoulsProgression.LATE_REWARD_MULTIPLIER, 0.0, 1000.0);
            // An exponent of 1 ramps the multiplier linearly with the mob's level.
            soulsRewardExponent = b.comment("SOULS rewards: shape of the ramp from x1 at mob level 0 to the multiplier.").defineInRange("rewardExponent", 1.0, 0.1, 5.0);
            // Closes souls, the last section, leaving the builder at the top level when configure
            // builds SPEC.
            b.pop();
        }
    }
}
