// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {}

    private static AttributeSupplier create(EntityType<?> type) {
        AttributeSupplier.Builder builder = AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE);
        if (type == EntityType.PLAYER) {
            builder.add(Attributes.ATTACK_DAMAGE, 1.0)
                    .add(Attributes.MOVEMENT_SPEED, 0.1)
                    .add(Attributes.ATTACK_SPEED);
        }
        return builder.build();
    }

    /** The supplier for a type; every living type gets the common living attributes, players a few more. */
    public static synchronized AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.computeIfAbsent(type, DefaultAttributes::create);
    }

    /** Gives every entity of {@code type} the attribute (what NeoForge's EntityAttributeModificationEvent does). */
    public static synchronized void add(EntityType<?> type, Holder<Attribute> attribute, double baseValue) {
        getSupplier(type).put(attribute, baseValue);
    }
}
