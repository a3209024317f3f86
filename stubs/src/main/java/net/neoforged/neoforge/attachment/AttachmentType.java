// Stand-in for NeoForge's AttachmentType: how a kind of data attached to an entity is created, saved and copied on death.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final boolean serializable;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializable = builder.serializable;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue, false);
    }

    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue, true);
    }

    /** A fresh default value. */
    public T createDefault() {
        return defaultValue.get();
    }

    public boolean isSerializable() {
        return serializable;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    /** The value's tag; only for serializable types. */
    @SuppressWarnings("unchecked")
    Tag write(Object value, HolderLookup.Provider provider) {
        return ((INBTSerializable<Tag>) value).serializeNBT(provider);
    }

    /** A new default value loaded from the tag; only for serializable types. */
    @SuppressWarnings("unchecked")
    T read(Tag tag, HolderLookup.Provider provider) {
        T value = createDefault();
        ((INBTSerializable<Tag>) value).deserializeNBT(provider, tag);
        return value;
    }

    /** A copy for another holder: a save/load round trip when serializable, else the same object. */
    T copy(T value, HolderLookup.Provider provider) {
        return serializable ? read(write(value, provider), provider) : value;
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private final boolean serializable;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue, boolean serializable) {
            this.defaultValue = defaultValue;
            this.serializable = serializable;
        }

        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
