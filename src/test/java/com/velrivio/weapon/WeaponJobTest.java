/*
 * Tests weapons in hand by posting NeoForge events straight onto the event bus:
 * LivingIncomingDamageEvent for hits, ArrowNockEvent and RightClickItem for ranged locks, and a
 * config Reloading event to apply changed weapon tiers. hit returns the damage left after every
 * listener has run, so two hits on the same mob with the same base amount show the scaling alone.
 * Arrows come from an entity type registered under minecraft:arrow when that id is missing; once
 * added to the world their persistent data carries the shooter's id and scaling. Changed config
 * values are restored in finally, followed by another reload.
 */
package com.velrivio.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.Session;
import com.velrivio.config.BKConfig;
import com.velrivio.mob.Mobs;
import com.velrivio.starterweapon.StarterWeaponItems;

import host.Main;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ArrowNockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** §4: weapons in hand as the game holds and swings them. */
class WeaponJobTest {
    /**
     * Matched by substring in the messages the session has told the player.
     */
    private static final String UNMET = "Your stats are too low to wield this weapon properly.";

    @TempDir
    Path dir;

    /** A plain arrow (vanilla's, which the stand-in host does not have). */
    static final class Arrow extends AbstractArrow {
        /**
         * Passes the type and level through unchanged; the class only makes AbstractArrow
         * concrete.
         */
        Arrow(EntityType<? extends AbstractArrow> type, Level level) {
            super(type, level);
        }
    }

    /**
     * Registers the arrow type on first use; the check and the register run under a class lock so
     * two threads cannot both find the id missing.
     */
    private static Arrow arrow(ServerPlayer owner) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace("arrow");
        synchronized (WeaponJobTest.class) {
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                Registry.register(BuiltInRegistries.ENTITY_TYPE, id,
                        EntityType.Builder.<Arrow>of(Arrow::new, MobCategory.MISC).build("arrow"));
            }
        }
        Arrow arrow = (Arrow) BuiltInRegistries.ENTITY_TYPE.get(id).create(owner.level());
        // The owner is set before the caller adds the arrow to the world, which is when the tests
        // expect the shooter's data to be written.
        arrow.setOwner(owner);
        return arrow;
    }

    /**
     * Posts an incoming-damage event with a fresh container; post returns the event, and getAmount
     * gives the amount after all listeners changed it.
     */
    private static float hit(LivingEntity target, DamageSource source, float amount) {
        return NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(target, new DamageContainer(source, amount))).getAmount();
    }

    /**
     * Posts a reload of the common spec on the mod bus so listeners read weaponTiers again after a
     * set call.
     */
    private static void reload() {
        Main.modBus().post(new ModConfigEvent.Reloading(new ModConfig(ModConfig.Type.COMMON, BKConfig.SPEC, "bk_levels-common.toml")));
    }

    @Test
    void aHeldWeaponSetsTheAttackAndItsStatsScaleTheHit() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            // One mob is used for every hit, so each comparison keeps the target the same.
            LivingEntity mob = Mobs.spawn((ServerLevel) player.level(), 3, 64, 0);
            s.tick(20);
            // Empty-handed baseline for the same 9 damage, against which the weapon's scaling is
            // measured.
            float bare = hit(mob, player.damageSources().playerAttack(player), 9f);
            player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(StarterWeaponItems.IRON_COLOSSAL_GREATSWORD.get()));
            s.tick(20);
            s.told();
            // The colossal greatsword's own 9 damage and 0.8 speed become the player's attack
            // attributes.
            assertEquals(9.0, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            assertEquals(0.8, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
            // Strength 10 counts as 15 with the offhand empty: the colossal's STR 13 is met and S scaling adds
            assertTrue(hit(mob, player.damageSources().playerAttack(player), 9f) > bare + 0.1f);
            assertFalse(s.told().contains(UNMET));
            // a shield in the offhand takes the bonus away: STR 10 < 13 cuts the hit to unmetDamage
            player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
            s.tick(20);
            // A quarter of the empty-handed hit; if that hit came to 9, this one must come to
            // 2.25.
            assertEquals(bare * 0.25f, hit(mob, player.damageSources().playerAttack(player), 9f), 1e-4);
            assertTrue(s.told().contains(UNMET));
        }
    }

    @Test
    void itemAttributesAreRewrittenToTheTierDamageAndClassSpeed() {
        // Saved so finally can put the tier list back and reload it.
        List<? extends String> tiers = BKConfig.COMMON.weaponTiers.get();
        try (Session s = new Session(dir)) {
            // Each entry maps an item id to a weapon class, optionally followed by a tier after a
            // colon.
            BKConfig.COMMON.weaponTiers.set(List.of("minecraft:iron_sword=sword:diamond", "minecraft:iron_axe=greataxe"));
            // Without this reload the new tier list would not be applied to the items.
            reload();
            ItemStack sword = new ItemStack(Items.IRON_SWORD);
            ItemStack axe = new ItemStack(Items.IRON_AXE);
            // the sword promoted to diamond deals the diamond sword's 7 at its own 1.6
            assertEquals(7.0, WeaponEvents.weaponDamage(sword), 1e-6);
            assertEquals(1.6, WeaponEvents.weaponSpeed(sword), 1e-6);
            // the axe read as a greataxe keeps its 9 (iron colossal) and its 4 - 3.1 snaps to the colossal 0.8
            assertEquals(9.0, WeaponEvents.weaponDamage(axe), 1e-6);
            assertEquals(0.8, WeaponEvents.weaponSpeed(axe), 1e-6);
            // The rewritten damage must also reach the player's attribute once the sword is held.
            s.player().setItemSlot(EquipmentSlot.MAINHAND, sword);
            s.tick(1);
            assertEquals(7.0, s.player().getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
            // items at the bare-hand base are left alone
            assertEquals(1.0, WeaponEvents.weaponDamage(new ItemStack(Items.SHIELD)), 1e-6);
        } finally {
            // Restoring alone is not enough; the reload after it applies the old tiers again for
            // later tests.
            BKConfig.COMMON.weaponTiers.set(tiers);
            reload();
        }
    }

    @Test
    void arrowsCarryTheShootersScalingAndRangedWeaponsLockBelowTheirRequirements() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            LivingEntity mob = Mobs.spawn((ServerLevel) player.level(), 3, 64, 0);
            ItemStack bow = new ItemStack(Items.BOW);
            player.setItemSlot(EquipmentSlot.MAINHAND, bow);
            s.tick(20);
            s.told();
            // the bow asks DEX 17; the player has 10
            assertEquals(InteractionResult.FAIL, NeoForge.EVENT_BUS.post(new ArrowNockEvent(player, bow)).getAction().getResult());
            assertTrue(s.told().contains(UNMET));
            player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.CROSSBOW));
            // The crossbow in the offhand is locked too: right-clicking it is cancelled.
            assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.OFF_HAND)).isCanceled());

            Arrow arrow = arrow(player);
            player.level().addFreshEntity(arrow);
            // Spawned while the requirement is unmet, the arrow carries 0.25 as its scaling.
            assertEquals(0.25, arrow.getPersistentData().getDouble("bk_levels:ranged_scaling"), 1e-9);
            assertEquals(player.getUUID(), arrow.getPersistentData().getUUID("bk_levels:shooter"));
            Arrow foreign = arrow(player);
            player.level().addFreshEntity(foreign);
            // The copy's shooter is changed to the mob after spawning, so its hit carries no
            // player scaling and gives the unscaled baseline.
            foreign.getPersistentData().putUUID("bk_levels:shooter", mob.getUUID());
            DamageSource byArrow = new DamageSource(Holder.direct(new DamageType("arrow", 0.1F)), arrow, player);
            // Both sources name the player as attacker, so the shooter tag on the arrow is the
            // only difference between the two hits.
            DamageSource byForeign = new DamageSource(Holder.direct(new DamageType("arrow", 0.1F)), foreign, player);
            float unscaled = hit(mob, byForeign, 8f);
            // Same 8 base damage; the player's arrow must deal a quarter of the unscaled hit.
            assertEquals(unscaled * 0.25f, hit(mob, byArrow, 8f), 1e-4);

            // Seven points into Dexterity take the player from 10 to the 17 the bow asks.
            s.run("velrivio runes 5000", "velrivio levelup 3", "velrivio stat dexterity 7");
            s.tick(20);
            // A null action means no listener decided the nock, so drawing goes ahead.
            assertNull(NeoForge.EVENT_BUS.post(new ArrowNockEvent(player, bow)).getAction());
            assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.OFF_HAND)).isCanceled());
            Arrow met = arrow(player);
            player.level().addFreshEntity(met);
            // With DEX met the arrow's scaling rises above 1 instead of 0.25.
            assertTrue(met.getPersistentData().getDouble("bk_levels:ranged_scaling") > 1.0);
        }
    }
}
