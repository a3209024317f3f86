// Stand-in for Minecraft's EntityDataSerializers: the serializers of the synced entity fields the mod defines.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = value -> value;

    private EntityDataSerializers() {
    }
}
