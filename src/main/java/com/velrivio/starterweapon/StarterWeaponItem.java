package com.velrivio.starterweapon;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** A starter weapon whose main-hand modifiers give the stated attack damage and speed. */
public class StarterWeaponItem extends Item {

    /** Vanilla's bare-hand attack damage, which the damage modifier adds to. */
    private static final double BASE_ATTACK_DAMAGE = 1.0;
    /** Vanilla's default attack speed, which the speed modifier adds to. */
    private static final double BASE_ATTACK_SPEED = 4.0;

    /**
     * @param damage the total main-hand attack damage, base included
     * @param speed  the total main-hand attack speed, base included
     */
    public StarterWeaponItem(double damage, double speed) {
        super(new Item.Properties().stacksTo(1).attributes(modifiers(damage, speed)));
    }

    private static ItemAttributeModifiers modifiers(double damage, double speed) {
        // Example: 7.5 damage and 1.0 speed give +6.5 damage and -3.0 speed on the base values.
        // The vanilla base ids are used, so the tooltip shows the totals.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID,
                        damage - BASE_ATTACK_DAMAGE, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID,
                        speed - BASE_ATTACK_SPEED, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
