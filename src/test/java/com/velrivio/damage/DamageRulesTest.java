/*
 * Checks the mod's damage rules by posting LivingIncomingDamageEvent for a fixed 10-point player
 * attack and reading back the amount the listeners leave, so each percentage shows directly in the
 * result. Armour, enchantments and Strength are put on a player in a live Session, which is ticked
 * between equipping and hitting. The combat numbers are read from the client-side state the
 * session syncs. The second test switches the rules off through the shared common config and
 * reloads, then switches them back on in a finally block so later tests start from the same
 * config.
 */
package com.velrivio.damage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velrivio.Session;
import com.velrivio.VelriVio;
import com.velrivio.client.ClientLevelState;
import com.velrivio.combat.CombatStats;
import com.velrivio.config.BKConfig;
import com.velrivio.mob.Mobs;
import com.velrivio.registry.ModEnchantments;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** The damage rules on a player: the outgoing pool, Tough/Hearty/Skilled armour, Strength, reloads, the combat numbers. */
class DamageRulesTest {

    /**
     * A fresh directory for each test, handed to the Session that runs in it.
     */
    @TempDir
    Path dir;

    /**
     * Returns what a 10-point player attack on target comes to after the event's listeners have
     * adjusted it; with 10 as the base, 12 reads as +20% and 10 as no change.
     */
    private static float hit(ServerPlayer player, LivingEntity target) {
        return NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(target,
                new DamageContainer(player.damageSources().playerAttack(player), 10f))).getAmount();
    }

    /**
     * Looks up a knight_ds_ armour piece in the mod's namespace, such as "helmet" or "boots".
     */
    private static ItemStack knight(String piece) {
        return new ItemStack(BuiltInRegistries.ITEM.get(VelriVio.id("knight_ds_" + piece)));
    }

    @Test
    void thePoolFollowsArmourWeightSkilledAndStrengthAndTheCombatNumbersAreSynced() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            LivingEntity mob = Mobs.spawn(player.serverLevel(), 0.5, 64, 0.5); // level 0: no level gap
            assertEquals(12f, hit(player, mob), 1e-4); // unarmoured: +20%

            // Without the MobEffectAccess mixin Strength keeps its flat +3 a level and adds no percent.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 1));
            // Level II Strength (amplifier 1) adds no outgoing percent, so the hit stays at 12.
            assertEquals(12f, hit(player, mob), 1e-4);
            // The player's base attack of 1 plus 3 for each of Strength's two levels: 1 + 6 = 7.
            assertEquals(7.0, player.getAttributeValue(Attributes.ATTACK_DAMAGE));

            // The heavy knight set: 20 armour, halfway from light (12) to heavy (28): no bonus.
            var skilled = player.server.registryAccess().<Enchantment>registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(ModEnchantments.SKILLED);
            // Only the chestplate carries Skilled, at level IV, so the bonus below comes from one
            // worn piece.
            ItemStack chest = knight("chestplate");
            chest.enchant(skilled, 4);
            player.setItemSlot(EquipmentSlot.HEAD, knight("helmet"));
            player.setItemSlot(EquipmentSlot.CHEST, chest);
            player.setItemSlot(EquipmentSlot.LEGS, knight("leggings"));
            player.setItemSlot(EquipmentSlot.FEET, knight("boots"));
            session.tick(20);
            // 10 × (1 + 4 × 0.00625) = 10.25: at 20 armour the unarmoured 20% is gone, and
            // Skilled's 2.5% is all that remains.
            assertEquals(10f * (1 + 4 * 0.00625f), hit(player, mob), 1e-4); // Skilled IV alone

            // The numbers the client holds after the server synced them.
            CombatStats stats = ClientLevelState.combat();
            // Attack carries Skilled's 2.5% as well: 7 × 1.025 = 7.175.
            assertEquals(7f * (1 + 4 * 0.00625f), stats.attack(), 1e-4);
            assertEquals(20f, stats.armor());
            assertEquals(12f, stats.toughness());
            // Vanilla's armour formula for a 10-point hit gives a toughness term of 2 + 12/4 = 5,
            // so 20 − 10/5 = 18 points, and 18/25 = 0.72 of the damage is blocked.
            assertEquals(0.72f, stats.armorDr10(), 1e-4); // vanilla armour: 20 points, toughness 12
            // For a 30-point hit: 20 − 30/5 = 14 points, and 14/25 = 0.56.
            assertEquals(0.56f, stats.armorDr30(), 1e-4);
            assertEquals(player.getMaxHealth(), stats.health());
        }
    }

    @Test
    void toughAndHeartyArmourRaiseToughnessAndHealthUntilTheRulesAreSwitchedOff() {
        try (Session session = new Session(dir)) {
            ServerPlayer player = session.player();
            LivingEntity mob = Mobs.spawn(player.serverLevel(), 0.5, 64, 0.5);
            session.tick(1);
            // Read before the chestplate goes on, as the baseline that Hearty scales.
            double health = player.getMaxHealth();
            var enchantments = player.server.registryAccess().<Enchantment>registryOrThrow(Registries.ENCHANTMENT);
            ItemStack chest = knight("chestplate");
            chest.enchant(enchantments.getHolderOrThrow(ModEnchantments.TOUGH), 4);
            chest.enchant(enchantments.getHolderOrThrow(ModEnchantments.HEARTY), 2);
            player.setItemSlot(EquipmentSlot.CHEST, chest);
            session.tick(1);
            // The chestplate's own 3 toughness plus 0.25 for each of Tough's four levels gives 4.
            assertEquals(3 + 4 * 0.25, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-6);
            // Hearty II adds 2 × 1.25% = 2.5% max health, so 20 would become 20.5.
            assertEquals(health * (1 + 2 * 0.0125), player.getMaxHealth(), 1e-4);
            try {
                // The rules are switched off in the shared config; the finally block turns them
                // back on even if an assertion fails.
                BKConfig.COMMON.damageEnabled.set(false);
                Mobs.reloadConfig();
                // The reload's fix-ups run on the server thread; without the MobEffectAccess mixin they
                // stop at Strength's template (logged), and the server goes on.
                session.tick(1);
                // With the rules off, the plain 10-point attack comes through unchanged.
                assertEquals(10f, hit(player, mob)); // no outgoing pool
                // Only the material's toughness entry is left on the stack, so Tough's modifier is
                // gone from the chestplate after the reload.
                assertEquals(1, chest.getAttributeModifiers().modifiers().stream() // the material's alone
                        .filter(entry -> entry.attribute().equals(Attributes.ARMOR_TOUGHNESS)).count());
            } finally {
                // Switched back on so later tests in the same run see the damage rules active.
                BKConfig.COMMON.damageEnabled.set(true);
                Mobs.reloadConfig();
            }
        }
    }
}
