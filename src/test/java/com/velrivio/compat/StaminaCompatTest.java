package com.velrivio.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.velrivio.Session;
import com.velrivio.compat.mixin.ParagliderMixinPlugin;
import com.velrivio.stat.StatEffects;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tictim.paraglider.api.stamina.Stamina;

/** Paraglider and Epic Fight Poise declared present beside Epic Fight: Endurance on Paraglider's stamina. */
class StaminaCompatTest {
    static {
        OtherMods.declare("epicfight,paraglider,epicfight_poise");
    }

    @TempDir
    Path dir;

    @Test
    void enduranceRaisesParagliderStaminaAbovePoisesFloorAndTheClampFollowsItsMaximum() throws IOException {
        // Poise reads its floor from the run's config folder when the game starts: 16 instead of its default 10.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/epicfight_poise-common.toml"), "minMaxStamina = 16.0\n");
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            Holder<Attribute> maximum = BuiltInRegistries.ATTRIBUTE.getHolder(
                    ResourceLocation.fromNamespaceAndPath("paraglider", "max_stamina")).orElseThrow();
            s.run("velrivio runes 3000", "velrivio levelup 4", "velrivio stat endurance 4");
            s.tick(20);
            // Epic Fight's stamina 15 -> 16 stays within Poise's floor of 16: no gain for Paraglider.
            assertEquals(1000.0, player.getAttributeValue(maximum), 1e-6);

            // Without Poise the sixteenth over fifteen goes to Paraglider's max_stamina, and the mixin does not add it twice.
            OtherMods.present("epicfight", "paraglider");
            OtherMods.unprobed(PoiseStaminaCompat.class, "bridge", null);
            OtherMods.unprobed(PoiseStaminaCompat.class, "probed", false);
            s.tick(20);
            assertEquals(1000 * 16 / 15.0, player.getAttributeValue(maximum), 1e-6);
            ParagliderMixinPlugin plugin = new ParagliderMixinPlugin();
            assertTrue(plugin.shouldApplyMixin("tictim.paraglider.impl.stamina.BotWStamina",
                    "com.velrivio.compat.mixin.ParagliderStaminaMixin"));
            assertTrue(plugin.shouldApplyMixin("tictim.paraglider.impl.stamina.BotWStaminaFactory",
                    "com.velrivio.compat.mixin.ParagliderStaminaFactoryMixin"));
            assertEquals(1066, StatEffects.paragliderStaminaMaximum(player, 1066));
            Stamina stamina = Stamina.get(player);
            assertEquals(1066, stamina.stamina());
            String respec = s.run("velrivio runes 1500", "velrivio respec");
            s.tick(20);
            assertEquals(1000, stamina.stamina(), respec);
        } finally {
            OtherMods.declared();
        }
    }
}
