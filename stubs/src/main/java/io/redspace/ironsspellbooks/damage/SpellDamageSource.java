// Stand-in for Iron's Spellbooks' SpellDamageSource: a damage source that knows the spell behind it.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public class SpellDamageSource extends DamageSource {
    private final AbstractSpell spell;

    public SpellDamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, AbstractSpell spell) {
        super(type, directEntity, causingEntity);
        this.spell = spell;
    }

    public AbstractSpell spell() {
        return spell;
    }
}
