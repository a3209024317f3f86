// Stand-in for NeoForge's DeferredHolder: a registry entry known by id before it is registered, bound when it is.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private R value;

    DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    void bind(R value) {
        this.value = value;
    }

    /** The bound value; looks the id up in its built-in registry when it was registered some other way. */
    private R resolve() {
        if (value == null) {
            Registry<R> registry = BuiltInRegistries.byKey(key.registry());
            if (registry != null) value = registry.get(key.location());
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        R bound = resolve();
        if (bound == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return (T) bound;
    }

    @Override
    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    /** Equal to any holder of the same key, as registry references are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Holder<?> other && other.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
