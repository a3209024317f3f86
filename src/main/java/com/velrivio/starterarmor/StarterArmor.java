/*
 * Defines the starter armor sets and registers one item per set and piece in a static initializer,
 * recording each set's slot-to-id map as it goes. init then attaches both the material register
 * and this item register to the given bus. Each set maps to a weight class, and that class selects
 * a material row and an endurance requirement.
 */
package com.velrivio.starterarmor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class StarterArmor {
    /**
     * Rows follow WEIGHTS order (light, medium, heavy); columns are helmet, chest, legs, boots as
     * mapped by StarterArmorItem.piece. ENCHANTABILITY uses the same row order.
     */
    public static final int[][] DEFENCE = {{2, 5, 3, 2}, {3, 6, 5, 2}, {3, 8, 6, 3}};
    public static final int[] ENCHANTABILITY = {12, 9, 10};
    public static final String[] WEIGHTS = {"light", "medium", "heavy"};
    public static final List<String> SETS = List.of(
            "wylder", "black_leather", "spellblade", "confessor", "karla", "knight_ds",
            "sellsword", "bandit", "prisoner", "maiden", "black_witch");

    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "bk_levels");
    /**
     * REGISTERED is filled only during class initialization. ALL exposes it as a read-only view,
     * so callers see every holder but cannot add to it.
     */
    private static final List<DeferredHolder<Item, StarterArmorItem>> REGISTERED = new ArrayList<>();
    public static final List<DeferredHolder<Item, StarterArmorItem>> ALL =
            Collections.unmodifiableList(REGISTERED);
    private static final Map<String, Map<EquipmentSlot, String>> PIECE_IDS = new LinkedHashMap<>();

    static {
        for (String set : SETS) {
            Map<EquipmentSlot, String> pieces = new LinkedHashMap<>();
            // Piece order fixes both the registration order and each set's map iteration order.
            // black_leather skips its helmet, so 43 holders exist in total (11 sets × 4 − 1).
            for (ArmorItem.Type type : List.of(ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                    ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS)) {
                if (set.equals("black_leather") && type == ArmorItem.Type.HELMET) {
                    continue;
                }
                // Ids join the set name and the piece type's name. The same id, prefixed with
                // "bk_levels:", is stored under the piece's equipment slot.
                String id = set + "_" + type.getName();
                REGISTERED.add(ITEMS.register(id, () -> new StarterArmorItem(type, set)));
                pieces.put(slot(type), "bk_levels:" + id);
            }
            PIECE_IDS.put(set, Collections.unmodifiableMap(pieces));
        }
    }

    private StarterArmor() {}

    public static void init(IEventBus bus) {
        StarterArmorItem.MATERIALS.register(bus);
        ITEMS.register(bus);
    }

    public static Map<EquipmentSlot, String> armorPieceIds(String set) {
        // An unknown set gives an empty map instead of null. black_leather's map simply has no
        // HEAD key.
        return PIECE_IDS.getOrDefault(set, Map.of());
    }

    /**
     * Returns the weight index used as a row of DEFENCE and ENCHANTABILITY. wylder and knight_ds
     * are heavy (2), sellsword is medium (1), and every other listed set is light (0); a name not
     * in SETS throws.
     */
    public static int weight(String set) {
        if (!SETS.contains(set)) {
            throw new IllegalArgumentException("Unknown starter armor set: " + set);
        }
        return switch (set) {
            case "wylder", "knight_ds" -> 2;
            case "sellsword" -> 1;
            default -> 0;
        };
    }

    /**
     * Example: a sellsword piece has weight 1 and needs 16 endurance, a heavy piece needs 20 and a
     * light one 0. A stack that is not starter armor returns -1, which separates "not starter
     * armor" from "no requirement".
     */
    public static int enduranceRequirement(ItemStack stack) {
        if (stack.getItem() instanceof StarterArmorItem armor) {
            return switch (weight(armor.set())) {
                case 2 -> 20;
                case 1 -> 16;
                default -> 0;
            };
        }
        return -1;
    }

    private static EquipmentSlot slot(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> EquipmentSlot.HEAD;
            case CHESTPLATE -> EquipmentSlot.CHEST;
            case LEGGINGS -> EquipmentSlot.LEGS;
            case BOOTS -> EquipmentSlot.FEET;
            // Reached only for types outside the four iterated above, such as BODY.
            default -> throw new IllegalArgumentException();
        };
    }
}
