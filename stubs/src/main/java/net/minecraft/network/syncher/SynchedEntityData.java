// Stand-in for Minecraft's SynchedEntityData: an entity's synced fields, defined through a Builder.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Object owner;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Object owner, Map<Integer, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /**
     * Minecraft numbers ids per entity class and throws above 254, but this stub ignores
     * ownerClass and draws every id from one global counter.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> ownerClass, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Data value id " + accessor.id() + " not defined for " + owner);
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        values.put(accessor.id(), value);
    }

    public static class Builder {
        private final Object owner;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            values.put(accessor.id(), accessor.serializer().copy(value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(owner, values);
        }
    }
}
