// Stand-in for Iron's Spellbooks' SpellDamageEvent: posted when a spell hurts something; the amount can be changed.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import net.neoforged.bus.api.Event;

public class SpellDamageEvent extends Event {
    private final SpellDamageSource source;
    private float amount;

    public SpellDamageEvent(SpellDamageSource source, float amount) {
        this.source = source;
        this.amount = amount;
    }

    public SpellDamageSource getSpellDamageSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
