// Stand-in for Minecraft's Registry: a map-backed id <-> value registry with reference holders and tags.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerForHolder(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.registerForHolder(id, value);
    }

    private Holder.Reference<T> registerForHolder(ResourceLocation id, T value) {
        // Registration stays open for the registry's whole life here, while Minecraft's registries
        // are frozen after bootstrap and then reject new entries.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.location() + ": " + id);
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    /** Adds the given holders of this registry to each tag. */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> tags) {
        // Bindings only accumulate here, and earlier tags are never cleared. Minecraft's registry
        // replaces all tag bindings on each call.
        tags.forEach((tag, holders) -> {
            for (Holder<T> holder : holders) {
                holder.unwrapKey().flatMap(this::getHolder).ifPresent(ref -> ref.bindTag(tag));
            }
        });
    }

    /**
     * An unknown id gives null here for every registry. Minecraft's defaulted registries return
     * their default entry instead.
     */
    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getHolder(key.location());
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key.location() + ": " + key.location()));
    }

    /** A registered value's reference holder, or a direct holder for an unregistered value. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
