/*
 * Holds the local player's level data as last synced from the server, plus mob levels keyed by
 * entity id. accept replaces every player field from one SyncPlayerLevelPacket and also pushes the
 * rune count into the local player's LevelCapability. acceptMobLevel, mobLevel and forget handle
 * the mob map one entry at a time. clear resets everything to the same defaults the fields start
 * with.
 */
package com.velrivio.client;

import com.velrivio.combat.CombatStats;
import com.velrivio.level.LevelCapability;
import com.velrivio.net.SyncPlayerLevelPacket;
import com.velrivio.stat.Stat;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.GlobalPos;

public final class ClientLevelState {
    private ClientLevelState() {}

    private static long runes;
    private static int statPoints;
    private static int championLevel;
    /**
     * Sized by the stat count so allocated(stat) can index by ordinal.
     */
    private static int[] allocated = new int[Stat.VALUES.length];
    private static int offence;
    private static int defence;
    private static boolean overLevelled;
    private static List<GlobalPos> graces = List.of();
    /** Sites of grace near the player, from the index, for the map markers. */
    private static List<GlobalPos> mappedBonfires = List.of();
    private static CombatStats combat = CombatStats.EMPTY;

    public static CombatStats combat() { return combat; }

    /** Per-entity mob level, keyed by entity id. Entity ids are stable for an entity's lifetime. */
    private static final Int2IntMap MOB_LEVELS = new Int2IntOpenHashMap();

    static {
        // get returns -1 for an unknown id, which mobLevel passes on to mean that no level was
        // reported.
        MOB_LEVELS.defaultReturnValue(-1);
    }

    public static void accept(SyncPlayerLevelPacket packet) {
        runes = packet.runes();
        statPoints = packet.statPoints();
        championLevel = packet.championLevel();
        // Cloned so later changes to the packet's array do not alter the copy held here.
        allocated = packet.allocated().clone();
        offence = packet.offence();
        defence = packet.defence();
        overLevelled = packet.overLevelled();
        // copyOf takes immutable snapshots, detached from the packet's lists.
        graces = List.copyOf(packet.graces());
        mappedBonfires = List.copyOf(packet.nearbyBonfires());
        combat = packet.combat();

        // Let anything reading LevelCapability locally see the server's value.
        LocalPlayer player = Minecraft.getInstance().player;
        // Skipped when there is no local player yet; the static fields above are still updated.
        if (player != null) LevelCapability.of(player).setRunes(packet.runes());
    }

    public static void acceptMobLevel(int entityId, int level) {
        MOB_LEVELS.put(entityId, level);
    }

    /** The mob's level, or -1 when none has been reported for it. */
    public static int mobLevel(int entityId) {
        return MOB_LEVELS.get(entityId);
    }

    /** Forget a removed entity so the map does not keep growing. */
    public static void forget(int entityId) {
        MOB_LEVELS.remove(entityId);
    }

    public static void clear() {
        // Also drops mob levels so ids from the previous world are not matched against new
        // entities.
        MOB_LEVELS.clear();
        runes = 0L;
        statPoints = 0;
        championLevel = 0;
        allocated = new int[Stat.VALUES.length];
        offence = 0;
        defence = 0;
        overLevelled = false;
        graces = List.of();
        mappedBonfires = List.of();
        combat = CombatStats.EMPTY;
    }

    public static long runes() { return runes; }
    public static int statPoints() { return statPoints; }
    public static int championLevel() { return championLevel; }
    /**
     * Reads by ordinal from the array most recently set by accept or clear.
     */
    public static int allocated(Stat stat) { return allocated[stat.ordinal()]; }
    public static int offence() { return offence; }
    public static int defence() { return defence; }
    public static boolean overLevelled() { return overLevelled; }
    /**
     * Wraps the list in an unmodifiable view.
     */
    public static List<GlobalPos> graces() { return Collections.unmodifiableList(graces); }
    public static List<GlobalPos> mappedBonfires() { return mappedBonfires; }
}
