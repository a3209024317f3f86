/*
 * Checks where Sites of Grace appear in the world and how resting at one resets its enemies. Each
 * test drives a Session, and the first test opens two Sessions on the same directory, so the
 * second reloads the world the first saved. Structures are registered into the live level's
 * registry, tagged through Main.bindTags and set as starts in chunk 0, 0, then a chunk load is
 * posted by hand and ticks let placement run. The rest test uses the Graces helper for each step,
 * right-clicking the starter grace and then pressing Rest, so the screen the click opens must be
 * the open screen when Rest is pressed.
 */
package com.velrivio.grace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velrivio.Session;
import com.velrivio.level.LevelCapability;
import com.velrivio.registry.ModBlocks;

import host.Main;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/** Graces in the world: the starter grace once per world, graces beside tagged structures, the enemies reset on rest. */
class GraceWorldTest {
    /**
     * The spot the starter grace is expected at, and the position it is recorded under among the
     * player's discovered graces in the overworld.
     */
    private static final BlockPos STARTER = new BlockPos(0, 64, 0);

    /**
     * JUnit makes a new directory for each test, and every Session within one test shares it.
     */
    @TempDir
    Path dir;

    @Test
    void theStarterGraceIsPlacedOnceAndAGraceAppearsBesideATaggedStructure() {
        // The first Session only creates the world and reads its messages, so the starter grace is
        // placed and saved before the reopen.
        try (Session s = new Session(dir)) {
            s.told();
        }
        try (Session s = new Session(dir)) {
            // The reopened world must not announce the starter grace again, while the block and
            // the discovery are still there.
            assertFalse(s.told().contains("A Site of Grace awaits"));
            assertTrue(LevelCapability.of(s.player()).getDiscoveredGraces().contains(GlobalPos.of(Level.OVERWORLD, STARTER)));
            ServerLevel level = s.player().serverLevel();
            assertTrue(level.getBlockState(STARTER).is(ModBlocks.SITE_OF_GRACE.get()));
            // What world generation and the data packs would give: a desert pyramid starting in chunk 0, 0.
            Registry<Structure> structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
            // Both structures get vanilla ids, but later assertions show that only the pyramid
            // earns a grace.
            Structure pyramid = Registry.register(structures, ResourceLocation.withDefaultNamespace("desert_pyramid"), new Structure());
            Structure igloo = Registry.register(structures, ResourceLocation.withDefaultNamespace("igloo"), new Structure());
            // Called after both registrations, so both entries exist when the tags are bound.
            Main.bindTags(structures);
            LevelChunk chunk = level.getChunkAt(STARTER);
            // The igloo box spans z −8 to −2, mirroring the pyramid across the z axis, so the
            // empty spot checked at (-1, 64, -5) shows that an untagged structure gets no grace.
            chunk.setStartForStructure(igloo, new StructureStart(igloo, new ChunkPos(0, 0), new BoundingBox(2, 60, -8, 8, 70, -2)));
            // Box x 2 to 8, z 2 to 8; the grace checked for at (-1, 64, 5) lies three blocks west
            // of minX 2, on the box's middle z (2 + 8) / 2 = 5, at the starter's height.
            chunk.setStartForStructure(pyramid, new StructureStart(pyramid, new ChunkPos(0, 0), new BoundingBox(2, 60, 2, 8, 70, 8)));
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, chunk));
            // Placement is only asserted after ticking, so the load handler's work is not expected
            // to be finished when post returns.
            s.tick(40);
            assertTrue(level.getBlockState(new BlockPos(-1, 64, 5)).is(ModBlocks.SITE_OF_GRACE.get()));
            assertFalse(level.getBlockState(new BlockPos(-1, 64, -5)).is(ModBlocks.SITE_OF_GRACE.get()));
            // The new grace must also be listed in the level's index around 0, 0, not just exist
            // as a block.
            assertTrue(BonfireMapIndex.get(level).nearby(0, 0).contains(new BlockPos(-1, 64, 5)));
            // Loading the same chunk again must not add a second grace: exactly one entry other
            // than the starter remains.
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, chunk));
            s.tick(40);
            assertEquals(1, BonfireMapIndex.get(level).nearby(0, 0).stream().filter(pos -> !pos.equals(STARTER)).count());
        }
    }

    /** A hostile mob, as any mod's or the game's own. */
    static final class Ghoul extends Mob implements Enemy {
        /**
         * Registered when the class first initialises, which is the first read of TYPE in the rest
         * test.
         */
        static final EntityType<Ghoul> TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("bk_test", "ghoul"),
                EntityType.Builder.<Ghoul>of(Ghoul::new, MobCategory.MONSTER).sized(0.6F, 1.9F).build("ghoul"));

        static {
            // Gives the type its max health of 20, which is the health the rest is expected to
            // restore.
            DefaultAttributes.add(TYPE, Attributes.MAX_HEALTH, 20.0);
        }

        Ghoul(EntityType<? extends Ghoul> type, Level level) {
            super(type, level);
        }
    }

    @Test
    void restingPutsTheGraceEnemiesBackAndRaisesTheDead() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            ServerLevel level = player.serverLevel();
            // Clears any open screen so that the screen Rest is pressed on is the one the grace
            // opens.
            Minecraft.getInstance().setScreen(null);
            Ghoul ghoul = Ghoul.TYPE.create(level);
            // The position the ghoul stands at when the roster is taken, and so the one rest must
            // move it back to.
            ghoul.moveTo(5.5, 64, 5.5, 0f, 0f);
            level.addFreshEntity(ghoul);
            Graces.use(player, STARTER); // the roster is taken
            // Moving, wounding and aiming the ghoul after the roster is taken gives rest three
            // things to undo.
            ghoul.moveTo(9.5, 64, 9.5, 0f, 0f);
            ghoul.setHealth(3);
            ghoul.setTarget(player);
            Graces.press("Rest");
            assertEquals(new Vec3(5.5, 64, 5.5), ghoul.position());
            assertEquals(20f, ghoul.getHealth());
            assertEquals(null, ghoul.getTarget());
            // The death is posted before discard, as a real death would come first; the second
            // rest then raises a replacement.
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(ghoul));
            ghoul.discard();
            s.tick(200); // the encounter cooldown
            Minecraft.getInstance().setScreen(null); // the class picker a fresh character is shown
            // A fresh use is needed to reopen the grace screen before resting again.
            Graces.use(player, STARTER);
            Graces.press("Rest");
            // The raised ghoul keeps the dead one's UUID but must be a new object, standing at the
            // roster position.
            Entity raised = level.getEntity(ghoul.getUUID());
            assertTrue(raised instanceof Ghoul);
            assertNotSame(ghoul, raised);
            assertEquals(new Vec3(5.5, 64, 5.5), raised.position());
        }
    }
}
