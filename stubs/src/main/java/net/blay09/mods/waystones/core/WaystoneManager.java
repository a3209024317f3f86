// Stand-in for Waystones' waystone and activation bookkeeping: waystones by id, and each player's activated ones.
package net.blay09.mods.waystones.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.world.entity.player.Player;

public final class WaystoneManager {
    /**
     * Both maps live only in static memory for the life of the JVM, while Waystones saves
     * waystones and activations with the world.
     */
    private static final Map<UUID, Waystone> WAYSTONES = new LinkedHashMap<>();
    private static final Map<UUID, Set<UUID>> ACTIVATED = new HashMap<>();

    private WaystoneManager() {
    }

    public static void addWaystone(Waystone waystone) {
        WAYSTONES.put(waystone.getWaystoneUid(), waystone);
    }

    public static Optional<Waystone> getWaystoneById(UUID uid) {
        return Optional.ofNullable(WAYSTONES.get(uid));
    }

    public static void activateWaystone(Player player, Waystone waystone) {
        ACTIVATED.computeIfAbsent(player.getUUID(), ignored -> new LinkedHashSet<>()).add(waystone.getWaystoneUid());
    }

    public static boolean isWaystoneActivated(Player player, Waystone waystone) {
        return ACTIVATED.getOrDefault(player.getUUID(), Set.of()).contains(waystone.getWaystoneUid());
    }

    /** The player's activated waystones that still exist, in activation order. */
    public static List<Waystone> getActivatedWaystones(Player player) {
        List<Waystone> result = new ArrayList<>();
        for (UUID uid : ACTIVATED.getOrDefault(player.getUUID(), Set.of())) {
            Waystone waystone = WAYSTONES.get(uid);
            if (waystone != null) result.add(waystone);
        }
        return result;
    }
}
