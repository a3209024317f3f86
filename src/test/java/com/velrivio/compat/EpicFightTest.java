/*
 * Runs a game with Epic Fight declared and checks three links to it. The weapon category Epic
 * Fight gives an item decides the class shown in its tooltip. A data pack is added on top of
 * server data only when er_animations is present too. Endurance raises Epic Fight's stamina
 * attribute. One game serves every test, so tests switch which mods the probes see and reset the
 * probed state between uses.
 */
package com.velrivio.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.velrivio.Session;
import com.velrivio.starterweapon.StarterWeaponItem;
import com.velrivio.starterweapon.StarterWeaponPacks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/** Epic Fight declared present: weapon categories, the Armaments pack, stamina from Endurance. */
class EpicFightTest {
    static {
        // Must run before the class's first Session, which reads the setting when the game boots.
        OtherMods.declare("epicfight");
    }

    @TempDir
    Path dir;

    /**
     * Puts the probes back to the declared mods and both compat parts back to not probed, so one
     * test's switches do not reach the next.
     */
    @AfterEach
    void restore() {
        OtherMods.declared();
        OtherMods.unprobed(EpicWeaponCompat.class, "bridge", null);
        OtherMods.unprobed(StarterWeaponPacks.class, "armamentsAvailable", null);
    }

    /**
     * Posts a tooltip event for a fresh stack and returns the first line, where the weapon's class
     * is named.
     */
    static String kind(Session s, Item item) {
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(item), s.player(), lines, TooltipFlag.NORMAL, Item.TooltipContext.EMPTY));
        return lines.get(0).getString();
    }

    @Test
    void epicFightsWeaponCategoryDecidesTheClassOfAWeaponWhoseNameSaysNothing() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("relics", "heirloom");
        // Registers the item only while its id is free, so running again in the same game reuses
        // it instead of registering it twice.
        Item heirloom = BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id)
                : Registry.register(BuiltInRegistries.ITEM, id, new StarterWeaponItem(8, 1.6));
        EpicFightCapabilities.setItemCapability(heirloom, new CapabilityItem(CapabilityItem.WeaponCategories.TACHI));
        try (Session s = new Session(dir)) {
            OtherMods.present();
            // With no mods present the category is not consulted and the name alone gives no
            // Katana. Resetting probed makes the next tooltip probe again.
            OtherMods.unprobed(EpicWeaponCompat.class, "probed", false);
            String without = kind(s, heirloom);
            assertFalse(without.startsWith("Katana"), without);
            OtherMods.declared();
            OtherMods.unprobed(EpicWeaponCompat.class, "probed", false);
            assertTrue(kind(s, heirloom).startsWith("Katana"), kind(s, heirloom));
        }
    }

    @Test
    void theArmamentsPackIsAddedOnTopOfServerDataOnlyWithArmamentsPresent() {
        // Epic Fight alone, then together with er_animations: only the second case should add the
        // pack at TOP, and client resources get nothing in either case.
        for (List<String> mods : List.of(List.of("epicfight"), List.of("epicfight", "er_animations"))) {
            OtherMods.present(mods.toArray(String[]::new));
            OtherMods.unprobed(StarterWeaponPacks.class, "armamentsAvailable", null);
            AddPackFindersEvent client = new AddPackFindersEvent(PackType.CLIENT_RESOURCES);
            AddPackFindersEvent server = new AddPackFindersEvent(PackType.SERVER_DATA);
            StarterWeaponPacks.addPackFinders(client);
            StarterWeaponPacks.addPackFinders(server);
            assertEquals(List.of(), client.getAddedPacks());
            assertEquals(mods.size() == 2 ? List.of("bk_levels:starter_weapon_armaments TOP") : List.of(),
                    server.getAddedPacks().stream().map(p -> p.location() + " " + p.position()).toList());
        }
    }

    @Test
    void enduranceRaisesEpicFightsStamina() {
        try (Session s = new Session(dir)) {
            Attribute stamina = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.fromNamespaceAndPath("epicfight", "stamina"));
            // Grants runes, levels up four times and puts four points into Endurance; after the
            // ticks the stamina attribute is expected at 16.
            s.run("velrivio runes 3000", "velrivio levelup 4", "velrivio stat endurance 4");
            s.tick(20);
            assertEquals(16.0, s.player().getAttributeValue(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(stamina)), 1e-9);
        }
    }
}
