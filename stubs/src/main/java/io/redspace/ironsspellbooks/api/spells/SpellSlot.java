// Stand-in for Iron's Spellbooks' SpellSlot: one filled slot of a spell container.
package io.redspace.ironsspellbooks.api.spells;

public class SpellSlot {
    private final SpellData data;
    private final int index;

    public SpellSlot(SpellData data, int index) {
        this.data = data;
        this.index = index;
    }

    public SpellData spellData() {
        return data;
    }

    public int index() {
        return index;
    }

    public AbstractSpell getSpell() {
        return data.getSpell();
    }

    public int getLevel() {
        return data.getLevel();
    }
}
