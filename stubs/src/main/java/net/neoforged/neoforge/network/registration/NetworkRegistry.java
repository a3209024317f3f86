// Stand-in for NeoForge's NetworkRegistry: the registered payload types, their codecs, handlers and directions.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * A plain static map filled by PayloadRegistrar. Unlike NeoForge, there is no per-connection
 * negotiation or version check, and the version is only stored.
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    static synchronized <T extends CustomPacketPayload> void add(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version,
            boolean toClient, boolean toServer) {
        if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Payload registered twice: " + type.id());
        PAYLOADS.put(type.id(), new Registration<>(type, codec, handler, version, toClient, toServer));
    }

    public static synchronized Registration<?> get(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    public static synchronized Map<ResourceLocation, Registration<?>> all() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(PAYLOADS));
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version,
            boolean toClient, boolean toServer) {
    }
}
