// Stand-in for Iron's Spellbooks' ISpellContainerMutable: a container copy that spells can be added to.
package io.redspace.ironsspellbooks.api.spells;

public interface ISpellContainerMutable extends ISpellContainer {
    /** Puts the spell in the first empty slot; false when it is full or already holds the spell. */
    boolean addSpell(AbstractSpell spell, int level, boolean locked);

    ISpellContainer toImmutable();
}
