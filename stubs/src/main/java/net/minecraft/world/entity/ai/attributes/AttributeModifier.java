// Stand-in for Minecraft's AttributeModifier (1.21): an id-keyed amount applied by one of three operations.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {

    public enum Operation {
        ADD_VALUE("add_value", 0),
        ADD_MULTIPLIED_BASE("add_multiplied_base", 1),
        ADD_MULTIPLIED_TOTAL("add_multiplied_total", 2);

        private final String name;
        private final int id;

        Operation(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public String getSerializedName() {
            return name;
        }

        public static Operation byName(String name) {
            for (Operation operation : values()) {
                if (operation.name.equals(name)) return operation;
            }
            return null;
        }
    }

    public boolean is(ResourceLocation other) {
        return id.equals(other);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putDouble("amount", amount);
        tag.putString("operation", operation.getSerializedName());
        return tag;
    }

    public static AttributeModifier load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Operation operation = Operation.byName(tag.getString("operation"));
        // Minecraft decodes this tag with a codec and logs a warning on failure, but this stub
        // returns null silently and accepts a missing amount as zero.
        if (id == null || operation == null) return null;
        return new AttributeModifier(id, tag.getDouble("amount"), operation);
    }
}
