// Stand-in for Minecraft's AttributeInstance: base value plus id-keyed modifiers, computed and clamped.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Consumer<AttributeInstance> onDirty;
    private final Map<AttributeModifier.Operation, Map<ResourceLocation, AttributeModifier>> byOperation =
            new EnumMap<>(AttributeModifier.Operation.class);
    private final Map<ResourceLocation, AttributeModifier> modifiersById = new LinkedHashMap<>();
    private final Set<ResourceLocation> permanent = new HashSet<>();
    private double baseValue;
    private boolean dirty = true;
    private double cachedValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        if (value == baseValue) return;
        baseValue = value;
        setDirty();
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiersById.get(id);
    }

    private Collection<AttributeModifier> getModifiersOrEmpty(AttributeModifier.Operation operation) {
        Map<ResourceLocation, AttributeModifier> map = byOperation.get(operation);
        return map == null ? Collections.emptyList() : map.values();
    }

    private void addModifier(AttributeModifier modifier) {
        if (modifiersById.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        byOperation.computeIfAbsent(modifier.operation(), ignored -> new LinkedHashMap<>())
                .put(modifier.id(), modifier);
        setDirty();
    }

    public void addTransientModifier(AttributeModifier modifier) {
        addModifier(modifier);
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
        addModifier(modifier);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addModifier(modifier);
        permanent.add(modifier.id());
    }

    public boolean removeModifier(ResourceLocation id) {
        AttributeModifier removed = modifiersById.remove(id);
        if (removed == null) return false;
        Map<ResourceLocation, AttributeModifier> map = byOperation.get(removed.operation());
        if (map != null) map.remove(id);
        permanent.remove(id);
        setDirty();
        return true;
    }

    protected void setDirty() {
        dirty = true;
        onDirty.accept(this);
    }

    public double getValue() {
        if (dirty) {
            cachedValue = calculateValue();
            dirty = false;
        }
        return cachedValue;
    }

    /** base + ADD_VALUE, then x (1 + sum ADD_MULTIPLIED_BASE), then x product(1 + ADD_MULTIPLIED_TOTAL), clamped. */
    private double calculateValue() {
        double base = getBaseValue();
        for (AttributeModifier modifier : getModifiersOrEmpty(AttributeModifier.Operation.ADD_VALUE)) {
            base += modifier.amount();
        }
        double result = base;
        for (AttributeModifier modifier : getModifiersOrEmpty(AttributeModifier.Operation.ADD_MULTIPLIED_BASE)) {
            result += base * modifier.amount();
        }
        for (AttributeModifier modifier : getModifiersOrEmpty(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)) {
            result *= 1.0 + modifier.amount();
        }
        return attribute.value().sanitizeValue(result);
    }

    /** Copies base value and all modifiers (transient and permanent) from another instance. */
    public void replaceFrom(AttributeInstance other) {
        // Minecraft marks the instance dirty once here, but this stub also fires onDirty through
        // addModifier for each copied modifier.
        baseValue = other.baseValue;
        modifiersById.clear();
        byOperation.clear();
        permanent.clear();
        for (AttributeModifier modifier : other.modifiersById.values()) addModifier(modifier);
        permanent.addAll(other.permanent);
        setDirty();
    }

    /** Base value and permanent modifiers; transient modifiers are not saved. */
    public CompoundTag save(String id) {
        // Minecraft takes the id from the attribute's registry key and writes "modifiers" only
        // when permanent ones exist, but this stub takes the id from the caller and always writes
        // the list.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        tag.putDouble("base", baseValue);
        ListTag list = new ListTag();
        for (ResourceLocation modifierId : permanent) {
            list.add(modifiersById.get(modifierId).save());
        }
        tag.put("modifiers", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        baseValue = tag.getDouble("base");
        for (ResourceLocation id : Set.copyOf(permanent)) removeModifier(id);
        ListTag list = tag.getList("modifiers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            AttributeModifier modifier = AttributeModifier.load(list.getCompound(i));
            if (modifier == null) continue;
            removeModifier(modifier.id());
            addPermanentModifier(modifier);
        }
        setDirty();
    }
}
