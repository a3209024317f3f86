// Stand-in for Minecraft's RegistryAccess: a set of registries, looked up by registry key.
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new ImmutableRegistryAccess(List.of());

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    @Override
    default <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return registry(key);
    }

    final class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(Collection<? extends Registry<?>> registries) {
            for (Registry<?> registry : registries) {
                // A second registry with the same location silently replaces the first here.
                // Minecraft's collected map throws on duplicate keys.
                this.registries.put(registry.key().location(), registry);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key.location()));
        }
    }
}
