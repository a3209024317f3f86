// Stand-in for Minecraft's AttributeMap: the attribute instances of one living entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** The instance, created on first use when the supplier provides the attribute; null otherwise. */
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) {
            // Minecraft passes its own change callback here to record attributes that need syncing
            // or updating, but this stub passes a no-op, so changes are not tracked.
            instance = supplier.createInstance(attribute, ignored -> {});
            if (instance != null) instances.put(attribute, instance);
        }
        return instance;
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getValue();
    }

    public void assignAllValues(AttributeMap other) {
        for (AttributeInstance theirs : other.instances.values()) {
            AttributeInstance mine = getInstance(theirs.getAttribute());
            if (mine != null) mine.replaceFrom(theirs);
        }
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : instances.values()) {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value());
            if (id != null) list.add(instance.save(id.toString()));
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            // Unknown ids are skipped silently here, whereas Minecraft logs a warning.
            if (id == null) continue;
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(id);
            if (attribute == null) continue;
            AttributeInstance instance = getInstance(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
            if (instance != null) instance.load(tag);
        }
    }
}
