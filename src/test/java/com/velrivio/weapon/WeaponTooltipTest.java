/*
 * Builds tooltips by posting ItemTooltipEvent with an empty line list and reading back, as plain
 * strings, the lines the mod's listeners added. It covers a colossal greatsword with the offhand
 * empty and then holding a shield, a vanilla bow, the first starter armour piece and an item with
 * no weapon or armour data. The tooltips are built for the client's player, while the offhand is
 * changed on the session's server player, and the test expects the tooltip to reflect that change.
 */
package com.velrivio.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velrivio.Session;
import com.velrivio.starterarmor.StarterArmor;
import com.velrivio.starterweapon.StarterWeaponItems;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** §4 tooltips: weapon class, tier, scaling and requirements; armour requirements. */
class WeaponTooltipTest {
    @TempDir
    Path dir;

    /**
     * The list starts empty, so the result holds only the lines the mod's listeners add.
     */
    private static List<String> tooltip(ItemStack stack, Player player) {
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines, TooltipFlag.NORMAL, Item.TooltipContext.EMPTY));
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void weaponsShowClassTierScalingAndRequirementsAndArmourOnlyItsRequirement() {
        try (Session s = new Session(dir)) {
            // the client builds tooltips for its own player
            Player player = Minecraft.getInstance().player;
            ItemStack colossal = new ItemStack(StarterWeaponItems.IRON_COLOSSAL_GREATSWORD.get());
            assertEquals(List.of("Colossal Weapon · Iron", "Scaling: STR S · DEX D", "Requires: STR 13",
                    "Strength 10 counts as 15 with an empty offhand"), tooltip(colossal, player));
            // with the offhand taken the strength bonus line goes
            s.player().setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
            assertEquals(List.of("Colossal Weapon · Iron", "Scaling: STR S · DEX D", "Requires: STR 13"),
                    tooltip(colossal, player));
            // a bow shows its lines though it has no melee damage
            assertEquals(List.of("Bow · Netherite", "Scaling: STR C · DEX A", "Requires: DEX 17"),
                    tooltip(new ItemStack(Items.BOW), player));
            // The first starter piece asks END 20, so it comes from one of the two sets that ask
            // 20, and armour shows only its requirement line.
            assertEquals(List.of("Requires: END 20"), tooltip(new ItemStack(StarterArmor.ALL.get(0).get()), player));
            // An item with no weapon or armour data gets no lines at all.
            assertEquals(List.of(), tooltip(new ItemStack(Items.DIAMOND), player));
        }
    }
}
