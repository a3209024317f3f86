/*
 * Armor item for the starter sets, backed by three armor materials that are built lazily from the
 * StarterArmor tables, one per weight class. Each constructed item picks its material from its
 * set's weight. Every piece of a set takes its texture from a single file named after the set.
 */
package com.velrivio.starterarmor;

import java.util.EnumMap;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class StarterArmorItem extends ArmorItem {
    public static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "bk_levels");
    /**
     * One material per weight index, with row i of DEFENCE and ENCHANTABILITY. Example, i = 1:
     * "starter_armor_medium", chest 6, enchantability 9, iron sound, iron repair, toughness 2, no
     * knockback resistance.
     */
    private static final List<DeferredHolder<ArmorMaterial, ArmorMaterial>> WEIGHTS =
            IntStream.range(0, 3).mapToObj(i -> MATERIALS.register("starter_armor_" + StarterArmor.WEIGHTS[i], () -> {
                // BODY is given 0 explicitly because DEFENCE has columns only for the four worn
                // pieces, and piece() would otherwise send it to the chest column.
                EnumMap<ArmorItem.Type, Integer> defence = new EnumMap<>(ArmorItem.Type.class);
                for (ArmorItem.Type type : ArmorItem.Type.values()) {
                    defence.put(type, type == ArmorItem.Type.BODY ? 0 : StarterArmor.DEFENCE[i][piece(type)]);
                }
                // Toughness is the weight index plus one, so light gets 1 and heavy gets 3. Only
                // the light row uses the leather equip sound; the others use iron.
                return new ArmorMaterial(defence, StarterArmor.ENCHANTABILITY[i],
                        i == 0 ? SoundEvents.ARMOR_EQUIP_LEATHER : SoundEvents.ARMOR_EQUIP_IRON,
                        () -> Ingredient.of(repair(i)),
                        List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("bk_levels",
                                "starter_armor_" + StarterArmor.WEIGHTS[i]))),
                        i + 1, 0.0F);
            })).toList();
    private final String set;

    public StarterArmorItem(ArmorItem.Type type, String set) {
        // The set's weight (0..2) indexes the material list, so an unknown set name throws from
        // StarterArmor.weight before the item exists. Every piece stacks to one and has 16384
        // durability.
        super(WEIGHTS.get(StarterArmor.weight(set)), type, new Item.Properties().stacksTo(1).durability(16384));
        this.set = set;
    }

    public String set() {
        return set;
    }

    /**
     * Maps a piece type to its DEFENCE column: helmet 0, leggings 2, boots 3, and chestplate or
     * any other type 1.
     */
    private static int piece(ArmorItem.Type t) {
        return switch (t) {
            case HELMET -> 0;
            case LEGGINGS -> 2;
            case BOOTS -> 3;
            default -> 1;
        };
    }

    /**
     * Picks the repair item for each weight index: 0 leather, 1 iron ingot, 2 diamond.
     */
    private static Item repair(int weightIndex) {
        return switch (weightIndex) {
            case 0 -> Items.LEATHER;
            case 1 -> Items.IRON_INGOT;
            case 2 -> Items.DIAMOND;
            default -> Items.NETHERITE_INGOT;
        };
    }

    @Override
    @SuppressWarnings("removal")
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
            ArmorMaterial.Layer layer, boolean inner) {
        // Ignores the slot, layer and inner flag, so both layers of every piece in a set resolve
        // to the same path, e.g. textures/models/armor/wylder.png.
        return ResourceLocation.fromNamespaceAndPath("bk_levels", "textures/models/armor/" + set + ".png");
    }
}
