package com.velrivio.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.epicfightaddon.config.PoiseConfig;
import com.velrivio.Session;
import com.velrivio.compat.mixin.ParagliderMixinPlugin;
import com.velrivio.stat.StatEffects;

import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tictim.paraglider.api.stamina.Stamina;

/** Paraglider and Epic Fight Poise declared present beside Epic Fight: Endurance on Paraglider's stamina. */
class StaminaCompatTest {
    @TempDir
    Path dir;

    @AfterEach
    void restore() {
        OtherMods.present();
    }

    static void unprobed() {
        OtherMods.unprobed(ParagliderCompat.class, "probed", false);
        OtherMods.unprobed(PoiseStaminaCompat.class, "bridge", null);
        OtherMods.unprobed(PoiseStaminaCompat.class, "probed", false);
        StatEffects.invalidate();
    }

    @Test
    void enduranceRaisesParagliderStaminaAbovePoisesFloorAndTheClampFollowsItsMaximum() {
        OtherMods.present("epicfight", "paraglider");
        OtherMods.attribute("epicfight", "stamina", 5);
        unprobed();
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            s.run("velrivio runes 3000", "velrivio levelup 4", "velrivio stat endurance 4");
            s.tick(20);
            // Epic Fight stamina 5 -> 6: the maxStamina mixin adds the same fifth to Paraglider's maximum.
            ParagliderMixinPlugin plugin = new ParagliderMixinPlugin();
            assertTrue(plugin.shouldApplyMixin("tictim.paraglider.impl.stamina.BotWStamina",
                    "com.velrivio.compat.mixin.ParagliderStaminaMixin"));
            assertTrue(plugin.shouldApplyMixin("tictim.paraglider.impl.stamina.BotWStaminaFactory",
                    "com.velrivio.compat.mixin.ParagliderStaminaFactoryMixin"));
            assertEquals(1200, StatEffects.paragliderStaminaMaximum(player, 1000));

            // Poise's floor of 10 stamina swallows the gain.
            OtherMods.present("epicfight", "paraglider", "epicfight_poise");
            PoiseConfig.SPEC.load(dir.resolve("epicfight_poise.toml"));
            unprobed();
            assertEquals(1000, StatEffects.paragliderStaminaMaximum(player, 1000));
            OtherMods.present("epicfight", "paraglider");
            unprobed();

            // With Paraglider's own max_stamina attribute the gain goes there, and is not added twice.
            Attribute maximum = OtherMods.attribute("paraglider", "max_stamina", 1000);
            unprobed();
            s.tick(20);
            assertEquals(1200.0, player.getAttributeValue(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(maximum)), 1e-6);
            assertEquals(1200, StatEffects.paragliderStaminaMaximum(player, 1200));
            Stamina stamina = Stamina.get(player);
            assertEquals(1200, stamina.stamina());
            String respec = s.run("velrivio runes 1500", "velrivio respec");
            s.tick(20);
            assertEquals(1000, stamina.stamina(), respec);
        }
    }
}
