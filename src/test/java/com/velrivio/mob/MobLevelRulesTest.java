/*
 * Tests how a mob's level is set when it joins a level, how tracking players learn it, and how the
 * nameplate shows it. Mobs are zombies spawned through Mobs.spawn, and the level is read from
 * MobLevel afterwards. The inputs are distance, dimension, a structure bonus, world age, biome
 * tables, per-entity minimums and a cap. Rule changes are made in BKConfig and take effect only
 * after Mobs.reloadConfig(), so every change is followed by one and the defaults are restored in
 * finally. The nameplate test posts the render event directly and reads back the content and the
 * render decision that the handlers set.
 */
package com.velrivio.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.vertex.PoseStack;
import com.velrivio.Session;
import com.velrivio.client.ClientLevelState;
import com.velrivio.config.BKConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** A mob's level on joining the level, what tracking players are told, and the nameplate badge. */
class MobLevelRulesTest {

    @TempDir
    Path dir;

    /**
     * Spawns a zombie at y 64 and returns the level stored on it when it joined.
     */
    private static int levelAt(ServerLevel level, double x, double z) {
        return MobLevel.stored(Mobs.spawn(level, x, 64, z));
    }

    @Test
    void theLevelSumsDistanceWorldAgeAndTablesThenSnapsRaisesToTheMinimumAndCaps() {
        try (Session session = new Session(dir)) {
            ServerLevel overworld = session.player().serverLevel();
            // At the origin no source adds anything, so the level is 0.
            assertEquals(0, levelAt(overworld, 0.5, 0.5));
            assertEquals(5, levelAt(overworld, 700, 0)); // 5.5 levels of distance
            assertEquals(10, levelAt(overworld, 1100, 0)); // 8.6 snaps up to the rung of 10
            assertEquals(100, levelAt(overworld, 50_000, 0)); // distance tops out at 100

            // The Nether counts blocks ×8 (100 → 800 = 6 levels) and adds its own 20.
            ServerLevel nether = session.player().server.createLevel(Level.NETHER, DimensionType.NETHER);
            assertEquals(25, levelAt(nether, 100, 0));

            // Inside a swamp hut (+5): 141 blocks out is 1 level, 6 in all, the rung of 5.
            Registry<Structure> structures = overworld.registryAccess().registryOrThrow(Registries.STRUCTURE);
            // The structure is registered under vanilla's swamp_hut id, which the rules look up
            // for the +5.
            Structure hut = Registry.register(structures, ResourceLocation.withDefaultNamespace("swamp_hut"), new Structure());
            // The structure start's box covers x and z from 96 to 110 in the chunk holding (100,
            // 100).
            overworld.getChunkAt(new BlockPos(100, 64, 100)).setStartForStructure(hut,
                    new StructureStart(hut, new ChunkPos(6, 6), new BoundingBox(96, 60, 96, 110, 80, 110)));
            assertEquals(5, levelAt(overworld, 100.5, 100.5));
            // At z 90.5 the point is outside the box, so only distance counts and it rounds down
            // to 0.
            assertEquals(0, levelAt(overworld, 100.5, 90.5));

            CompoundTag clock = overworld.saveLevelData();
            // Time is written through the saved level data and loaded back, which is how the
            // world's age is changed here.
            clock.putLong("Time", 30 * 24000L); // a world 30 days old
            overworld.loadLevelData(clock);
            // This zombie joins before the age rules are reloaded, and its level is checked later.
            LivingEntity early = Mobs.spawn(overworld, 0.5, 64, 0.5);
            // The current biome table is kept so it can be restored below.
            List<? extends String> biomes = BKConfig.COMMON.biomeLevels.get();
            try {
                BKConfig.COMMON.biomeLevels.set(List.of("minecraft:plains=12", "*=50"));
                Mobs.reloadConfig();
                // plains=12 wins over the catch-all 50, and 12 is snapped to 10.
                assertEquals(10, levelAt(overworld, 0.5, 0.5)); // the exact id beats the catch-all
                BKConfig.COMMON.biomeLevels.set(biomes);
                BKConfig.COMMON.maxWorldAgeBonus.set(50);
                BKConfig.COMMON.daysPerMobLevel.set(3);
                Mobs.reloadConfig();
                // The world-age bonus is capped at 50, so 10 stays under the cap.
                assertEquals(10, levelAt(overworld, 0.5, 0.5)); // 30 days / 3 = 10
                // the Nether reads the overworld's clock, so 800 blocks out both get the 10: 6 + 10, and 6 + 20 + 10 there
                assertEquals(levelAt(overworld, 800.5, 0.5) + 20, levelAt(nether, 100.5, 0.5));
                // The world-age bonus applies only when a mob joins, so the early zombie keeps its
                // 0.
                assertEquals(0, MobLevel.levelOf(early)); // a level once given is kept
                BKConfig.COMMON.entityMinimums.set(List.of("minecraft:zombie=42"));
                Mobs.reloadConfig();
                assertEquals(40, levelAt(overworld, 0.5, 0.5)); // the minimum 42, on its own rung
                BKConfig.COMMON.mobLevelCap.set(33);
                Mobs.reloadConfig();
                // The cap applies after the snap, so 33 comes back unchanged.
                assertEquals(33, levelAt(overworld, 0.5, 0.5));
            } finally {
                BKConfig.COMMON.biomeLevels.set(biomes);
                BKConfig.COMMON.maxWorldAgeBonus.set(0);
                BKConfig.COMMON.daysPerMobLevel.set(100);
                BKConfig.COMMON.entityMinimums.set(List.of());
                BKConfig.COMMON.mobLevelCap.set(150);
                Mobs.reloadConfig();
            }
        }
    }

    private static RenderNameTagEvent nameplate(LivingEntity mob) {
        // The event goes out with a null buffer and source and is returned, so the test reads what
        // the handlers set on it.
        return NeoForge.EVENT_BUS.post(new RenderNameTagEvent(mob, mob.getName(), null, new PoseStack(), null, 0, 0f));
    }

    @Test
    void trackingPlayersAreToldTheLevelAndTheBadgeShowsOnlyWhereItShould() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            // The player stands 10 blocks from where the mob will spawn, and the 20 ticks let the
            // once-a-second sync reach the client.
            player.moveTo(1990.5, 64, 0.5, 0f, 0f);
            session.tick(20);
            LivingEntity mob = Mobs.spawn(player.serverLevel(), 2000.5, 64, 0.5);
            // Start of tracking is what sends the mob's level to this player, and the tick
            // delivers it.
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, mob));
            session.tick(1);

            RenderNameTagEvent plain = nameplate(mob);
            // TRUE forces the nameplate to render even for a mob without a custom name.
            assertEquals(TriState.TRUE, plain.getCanRender());
            // 14 levels above the player's offence and defence of 1: gold.
            assertEquals(ChatFormatting.GOLD.getColor(),
                    ((MutableComponent) plain.getContent()).getStyle().getColor());
            mob.setCustomName(Component.literal("Bob"));
            // The badge is put before the custom name.
            assertEquals("Lv 15 Bob", nameplate(mob).getContent().getString());

            try {
                BKConfig.COMMON.mobLevelsOnlyWhenLookedAt.set(true);
                // With only-when-looked-at on, the badge shows just for the entity under the
                // crosshair.
                assertEquals("Bob", nameplate(mob).getContent().getString());
                Minecraft.getInstance().crosshairPickEntity = mob;
                assertEquals("Lv 15 Bob", nameplate(mob).getContent().getString());
            } finally {
                BKConfig.COMMON.mobLevelsOnlyWhenLookedAt.set(false);
                Minecraft.getInstance().crosshairPickEntity = null;
            }

            player.moveTo(1970.5, 64, 0.5, 0f, 0f); // 30 blocks away, past the 24 shown
            session.tick(1);
            RenderNameTagEvent far = nameplate(mob);
            assertEquals("Bob", far.getContent().getString());
            // Out of range the content is the plain name and rendering is left to vanilla.
            assertEquals(TriState.DEFAULT, far.getCanRender());

            try {
                BKConfig.COMMON.blacklistedEntities.set(List.of("minecraft:zombie"));
                Mobs.reloadConfig();
                LivingEntity exempt = Mobs.spawn(player.serverLevel(), 1975.5, 64, 0.5);
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, exempt));
                session.tick(1);
                // A blacklisted type gets no level on joining, and the client reports -1 for it.
                assertEquals(MobLevel.UNASSIGNED, MobLevel.stored(exempt));
                assertEquals(-1, ClientLevelState.mobLevel(exempt.getId()));
                assertEquals(TriState.DEFAULT, nameplate(exempt).getCanRender());
            } finally {
                BKConfig.COMMON.blacklistedEntities.set(List.of());
                Mobs.reloadConfig();
            }
        }
    }
}
