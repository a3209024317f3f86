/*
 * Registers one ranged attribute per Stat and gives every player all of them. The static block
 * fills STATS when the class loads, of() looks up those holders, and the modification handler
 * attaches each one to the player type.
 */
package com.velrivio.registry;

import com.velrivio.stat.Stat;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModAttributes {
    private ModAttributes() {}

    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(BuiltInRegistries.ATTRIBUTE, "bk_levels");

    /**
     * EnumMap keyed by Stat, filled once by the static block below.
     */
    private static final Map<Stat, DeferredHolder<Attribute, Attribute>> STATS = new EnumMap<>(Stat.class);
    static {
        for (Stat s : Stat.VALUES) {
            // Each attribute defaults to 0 and is clamped to 0..1024. Syncable means its values
            // are sent to clients, and its translation key is "attribute.bk_levels." plus the stat
            // id.
            STATS.put(s, ATTRIBUTES.register(s.id(), () -> new RangedAttribute(
                    "attribute.bk_levels." + s.id(), 0, 0, 1024).setSyncable(true)));
        }
    }

    public static Holder<Attribute> of(Stat s) {
        return STATS.get(s);
    }

    /** Gives every player every stat attribute. */
    public static void onAttributeModification(EntityAttributeModificationEvent event) {
        // Iterates the same Stat.VALUES as registration, so each registered attribute is also
        // added.
        for (Stat s : Stat.VALUES) {
            event.add(EntityType.PLAYER, of(s));
        }
    }
}
