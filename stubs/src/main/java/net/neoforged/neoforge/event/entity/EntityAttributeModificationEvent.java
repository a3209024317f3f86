// Stand-in for NeoForge's EntityAttributeModificationEvent: collects attributes mods add to entity types.
package net.neoforged.neoforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, Map<Holder<Attribute>, Double>> added = new LinkedHashMap<>();

    /** Adds the attribute with its own default value. */
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        added.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(attribute, attribute.value().getDefaultValue());
    }

    /** Every attribute added, by entity type, with its base value. */
    public Map<EntityType<?>, Map<Holder<Attribute>, Double>> getAdded() {
        return Collections.unmodifiableMap(added);
    }
}
