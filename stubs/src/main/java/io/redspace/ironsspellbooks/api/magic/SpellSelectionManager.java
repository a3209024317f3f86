// Stand-in for Iron's Spellbooks' SpellSelectionManager: the spells a player can select from held spell weapons.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SpellSelectionManager {
    private static final String MAINHAND = "mainhand";
    private static final String OFFHAND = "offhand";

    private final List<SelectionOption> options = new ArrayList<>();

    /** Gathers the spells of the containers held in either hand that need no equipping. */
    public SpellSelectionManager(Player player) {
        // Only the two hands are read here, while Iron's Spellbooks also offers the spells of the
        // spell book worn in its spellbook slot.
        addFrom(player.getMainHandItem(), MAINHAND);
        addFrom(player.getOffhandItem(), OFFHAND);
    }

    private void addFrom(ItemStack stack, String slot) {
        ISpellContainer container = ISpellContainer.get(stack);
        if (container == null || container.mustEquip()) return;
        for (SpellSlot spell : container.getAllSpells()) {
            if (spell != null) options.add(new SelectionOption(spell.spellData(), slot));
        }
    }

    public List<SelectionOption> getAllSpells() {
        return options;
    }

    public static class SelectionOption {
        public final SpellData spellData;
        public final String slot;

        public SelectionOption(SpellData spellData, String slot) {
            this.spellData = spellData;
            this.slot = slot;
        }
    }
}
