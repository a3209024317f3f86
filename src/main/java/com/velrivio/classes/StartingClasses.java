/*
 * Reads the starting class roster from a bundled JSON resource once, when the class is first
 * initialised. Each class's stats are validated and duplicate ids are rejected. Each class can
 * then be resolved into concrete item stacks for the running game: the roster policy is checked
 * against loaded mods, and armor, weapons, starter items and curio items are looked up in the item
 * registry. Blocking problems are kept apart from informational notes, and a class is offered only
 * when its problem list is empty. Weapon lookups share the weaponRules object read at load time
 * and fall back by family through StartingLoadoutPolicy.
 */
package com.velrivio.classes;

import com.velrivio.config.BKConfig;
import com.velrivio.starterarmor.StarterArmor;
import com.velrivio.stat.Stat;
import com.velrivio.weapon.ArmorRequirements;
import com.velrivio.weapon.Scaling;
import com.velrivio.weapon.WeaponEvents;
import com.velrivio.weapon.WeaponProfiles;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/** Loads and validates the starting class roster. */
public final class StartingClasses {
    private StartingClasses() {}

    public record Definition(
            String id,
            String name,
            int level,
            Map<Stat, Integer> stats,
            JsonObject loadout,
            JsonObject starter,
            String curio,
            String school,
            List<String> requiredMods) {

        public int[] statArray() {
            // Values come out in Stat.VALUES order; the loader stores every stat, so no lookup
            // here returns null.
            return Arrays.stream(Stat.VALUES).mapToInt(stat -> stats.get(stat)).toArray();
        }
    }

    public record Resolved(
            Definition definition,
            Map<EquipmentSlot, ItemStack> equipment,
            List<ItemStack> extras,
            List<String> problems,
            List<String> notes) {

        public boolean available() {
            return problems.isEmpty();
        }
    }

    /**
     * Insertion order matches the order in the JSON file, so all(), enabled() and available() list
     * classes in file order.
     */
    private static final Map<String, Definition> DEFINITIONS = new LinkedHashMap<>();
    private static JsonObject weaponRules;

    static {
        // Any failure here (missing resource, missing field, wrong JSON type, invalid stats or a
        // duplicate id) is rethrown as IllegalStateException, so the class fails to initialise and
        // every later use of it throws.
        try (InputStream stream = StartingClasses.class
                .getResourceAsStream("/data/bk_levels/starting_classes.json")) {
            if (stream == null) throw new IllegalStateException("Starting class roster missing");
            JsonObject root = JsonParser
                    .parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            weaponRules = root.getAsJsonObject("weaponRules");
            for (JsonElement entry : root.getAsJsonArray("classes")) {
                JsonObject row = entry.getAsJsonObject();
                Map<Stat, Integer> stats = new EnumMap<>(Stat.class);
                for (Stat stat : Stat.VALUES) {
                    // Each row needs an entry under every stat's id; a missing one fails inside
                    // the try and aborts loading the whole roster.
                    stats.put(stat, row.getAsJsonObject("stats").get(stat.id()).getAsInt());
                }
                Definition d = new Definition(
                        row.get("id").getAsString(),
                        row.get("name").getAsString(),
                        row.get("level").getAsInt(),
                        Map.copyOf(stats),
                        row.getAsJsonObject("loadout"),
                        row.has("starterItem") && row.get("starterItem").isJsonObject()
                                ? row.getAsJsonObject("starterItem") : null,
                        row.get("curio").getAsString(),
                        row.get("school").getAsString(),
                        row.has("requiredMods") ? row.getAsJsonArray("requiredMods").asList().stream()
                                .map(JsonElement::getAsString).toList() : List.of());
                validate(d);
                // putIfAbsent returns the earlier definition when the id was already seen, which
                // marks a duplicate.
                if (DEFINITIONS.putIfAbsent(d.id(), d) != null) {
                    throw new IllegalArgumentException("Duplicate class " + d.id());
                }
            }
        } catch (Exception error) {
            throw new IllegalStateException("Invalid starting class roster", error);
        }
    }

    /** Requires the stat total to equal 79 plus the level, an even VIGOR and every stat within 1..99.
     *  "wretch" must be level 1 with every stat at 10; every other class must be level 4..14
     *  with a combined shortfall below 10 of between 2 and 6 points. */
    public static void validate(Definition d) {
        int total = d.stats().values().stream().mapToInt(Integer::intValue).sum();
        // Only shortfalls below 10 add to the deficit, and surpluses are ignored. For example,
        // stats of 8, 9 and 12 give a deficit of -2 + -1 = -3, which falls inside the allowed
        // -6..-2.
        int deficit = d.stats().values().stream()
                .mapToInt(v -> Math.min(0, v - 10)).sum();
        boolean wretch = d.id().equals("wretch");
        // For a level 9 class the stats must total 88. For a wretch the total must be 80 with
        // every stat at 10, which can only hold when there are eight stats.
        if (total != 79 + d.level()
                || d.stats().get(Stat.VIGOR) % 2 != 0
                || d.stats().values().stream().anyMatch(v -> v < 1 || v > 99)
                || (wretch ? d.level() != 1
                        || d.stats().values().stream().anyMatch(v -> v != 10)
                        : (d.level() < 4 || d.level() > 14 || deficit < -6 || deficit > -2))) {
            throw new IllegalArgumentException("Invalid class stats: " + d.id());
        }
    }

    public static Collection<Definition> all() {
        // Returns a read-only view of the live map values, not a copy.
        return Collections.unmodifiableCollection(DEFINITIONS.values());
    }

    public static List<Definition> enabled() {
        // The mod check queries ModList on every call, so the result follows the currently loaded
        // mods.
        return all().stream().filter(d -> ClassRosterPolicy.enabled(d.requiredMods(), StartingClasses::modLoaded)).toList();
    }

    public static List<Resolved> available() {
        // Every enabled class is resolved again on each call, and classes with any problem are
        // dropped.
        return enabled().stream().map(StartingClasses::resolve).filter(Resolved::available).toList();
    }

    private static boolean modLoaded(String id) { return ModList.get().isLoaded(id); }

    public static Definition get(String id) {
        return DEFINITIONS.get(id);
    }

    private static Map<EquipmentSlot, String> armorPieces(Definition d, String armor) {
        // Classes with no required mods take piece ids from StarterArmor. Other classes build four
        // bks_armor ids from the set name, so "leather" gives "bks_armor:leather_helmet" and so
        // on.
        if (d.requiredMods().isEmpty()) return StarterArmor.armorPieceIds(armor);
        return Map.of(
                EquipmentSlot.HEAD, "bks_armor:" + armor + "_helmet",
                EquipmentSlot.CHEST, "bks_armor:" + armor + "_chestplate",
                EquipmentSlot.LEGS, "bks_armor:" + armor + "_leggings",
                EquipmentSlot.FEET, "bks_armor:" + armor + "_boots");
    }

    public static ItemStack item(String id) {
        // A malformed or unregistered id yields ItemStack.EMPTY instead of throwing, so callers
        // test isEmpty.
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null || !BuiltInRegistries.ITEM.containsKey(key)) return ItemStack.EMPTY;
        return new ItemStack(BuiltInRegistries.ITEM.get(key));
    }

    private static String selected(JsonObject loadout, String slot) {
        // Returns "" when the slot is absent or not an object; "" means no weapon in that hand and
        // counts as an empty offhand.
        return loadout.has(slot) && loadout.get(slot).isJsonObject()
                ? loadout.getAsJsonObject(slot).get("id").getAsString() : "";
    }

    private static boolean meets(Definition d, Map<Stat, Integer> requirements, boolean weapon,
            boolean emptyOffhand) {
        // allMatch over an empty requirement map is true, so items with no requirements always
        // pass.
        return requirements.entrySet().stream().allMatch(e -> {
            int value = d.stats().get(e.getKey());
            // Weapon checks pass each stat through Scaling.damageStat, using the strength flag,
            // the empty-offhand flag and the config setting. Armor checks compare the raw stats.
            if (weapon) value = Scaling.damageStat(value, e.getKey() == Stat.STRENGTH,
                    emptyOffhand, BKConfig.COMMON.emptyOffhandStrength.get());
            return value >= e.getValue();
        });
    }

    private static WeaponProfiles.Profile profile(ItemStack stack) {
        return WeaponProfiles.of(stack, WeaponEvents.weaponDamage(stack), WeaponEvents.weaponSpeed(stack));
    }

    private static boolean usableWeapon(Definition d, ItemStack stack, boolean emptyOffhand) {
        return !stack.isEmpty() && meets(d, profile(stack).requirements(), true, emptyOffhand);
    }

    private static ItemStack weapon(Definition d, String id, boolean emptyOffhand,
            List<String> problems, List<String> notes) {
        if (id.isEmpty()) return ItemStack.EMPTY;
        ItemStack exact = item(id);
        if (usableWeapon(d, exact, emptyOffhand)) return exact;
        // With no rule for the id, the family is "", which sends StartingLoadoutPolicy to its
        // default.
        JsonObject rule = weaponRules.has(id) ? weaponRules.getAsJsonObject(id) : null;
        String family = rule == null ? "" : rule.get("family").getAsString();
        String fallbackId = StartingLoadoutPolicy.fallbackFor(id, family);
        ItemStack fallback = item(fallbackId);
        // The fallback is taken only if it exists and the class can wield it. The note says
        // whether the exact item was missing or only its requirements failed.
        if (usableWeapon(d, fallback, emptyOffhand)) {
            notes.add(id + " \u0432\u2020\u2019 " + fallbackId + (exact.isEmpty()
                    ? " (provider absent)" : " (starting requirements)"));
            return fallback;
        }
        // Failing both the exact item and the fallback records a problem, which makes the class
        // unavailable.
        problems.add("No usable starting weapon: " + fallbackId);
        return ItemStack.EMPTY;
    }

    public static Resolved resolve(Definition d) {
        Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
        List<ItemStack> extras = new ArrayList<>();
        List<String> problems = new ArrayList<>(); List<String> notes = new ArrayList<>();
        // A class outside the current roster returns at once with a single problem and no
        // equipment or notes.
        if (!ClassRosterPolicy.enabled(d.requiredMods(), StartingClasses::modLoaded)) {
            problems.add("This class is not part of the current roster.");
            return new Resolved(d, equipment, extras, List.copyOf(problems), List.of());
        }

        // The loadout must hold an "armor" string; "none" skips armor entirely.
        String armor = d.loadout().get("armor").getAsString();
        if (!armor.equals("none")) {
            Map<EquipmentSlot, String> pieces = armorPieces(d, armor);
            // An empty piece map means the set name is unknown; the name is shown with underscores
            // turned into spaces.
            if (pieces.isEmpty()) problems.add("Unknown starting armor set: " + armor.replace('_', ' '));
            for (Map.Entry<EquipmentSlot, String> entry : pieces.entrySet()) {
                ItemStack stack = item(entry.getValue());
                // A piece that is not an ArmorItem for the expected slot is reported and left out
                // of the equipment map.
                if (!(stack.getItem() instanceof ArmorItem armorItem)
                        || armorItem.getEquipmentSlot() != entry.getKey()) {
                    problems.add("Missing armor: " + entry.getValue());
                    continue;
                }
                // Unmet armor requirements add a problem, but the piece is still placed in the
                // equipment map.
                if (!meets(d, ArmorRequirements.of(stack), false, false)) {
                    problems.add("Starting stats do not meet " + stack.getHoverName().getString());
                }
                equipment.put(entry.getKey(), stack);
            }
        }

        // The flag comes from the loadout selection, not from whether an offhand item resolves,
        // and the same value is used for both hands.
        boolean emptyOffhand = selected(d.loadout(), "off").isEmpty();
        for (String hand : List.of("main", "off")) {
            ItemStack stack = weapon(d, selected(d.loadout(), hand), emptyOffhand, problems, notes);
            if (!stack.isEmpty()) {
                equipment.put(hand.equals("main")
                        ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
            }
        }

        if (d.starter() != null) {
            String kind = d.starter().get("kind").getAsString();
            if (kind.equals("spellbook")) {
                // ClassSpellbooks may add its own problems. The ring is required for spellbook
                // classes, so a missing ring blocks the class.
                ItemStack book = ClassSpellbooks.create(d, problems);
                ItemStack ring = item("irons_spellbooks:mana_ring");
                if (!book.isEmpty()) extras.add(book);
                if (ring.isEmpty()) problems.add("Iron's Spellbooks Ring of Mana is missing");
                else extras.add(ring);
            } else if (kind.equals("backpack")) {
                String id = d.starter().get("id").getAsString();
                // With "auto", a Sophisticated Backpacks bag is tried first and then a Traveler's
                // Backpack; an explicit id is tried alone. A missing bag only adds a note.
                ItemStack bag = item(id.equals("auto") ? "sophisticatedbackpacks:backpack" : id);
                if (bag.isEmpty() && id.equals("auto")) bag = item("travelersbackpack:standard");
                if (!bag.isEmpty()) extras.add(bag);
                else notes.add("Optional backpack provider absent.");
            }
        }
        if (d.curio().equals("Bull-Goat Ring")) {
            ItemStack ring = item("epicfight_poise:poise_ring");
            // The ring is given only when both the poise item is registered and Curios is loaded;
            // otherwise it only adds a note.
            if (ring.isEmpty() || !ModList.get().isLoaded("curios")) {
                notes.add("Optional Bull-Goat Ring requires Poise and Curios.");
            } else extras.add(ring);
        } else if (!d.curio().equals("Unselected")) {
            notes.add("Curio pending registry mapping: " + d.curio());
        }
        // Problems are deduplicated so a message added more than once appears once; notes are kept
        // as they are.
        return new Resolved(d, equipment, extras, problems.stream().distinct().toList(), notes);
    }
}
