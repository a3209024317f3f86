// Stand-in for Iron's Spellbooks' AbstractSpell: a spell's id, school, and rarity per level.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractSpell {
    private final ResourceLocation id;
    private final SchoolType school;
    private final SpellRarity minRarity;
    private final int maxLevel;

    protected AbstractSpell(ResourceLocation id, SchoolType school, SpellRarity minRarity, int maxLevel) {
        this.id = id;
        this.school = school;
        this.minRarity = minRarity;
        this.maxLevel = Math.max(1, maxLevel);
    }

    public ResourceLocation getSpellResource() {
        return id;
    }

    public String getSpellId() {
        return id.toString();
    }

    public SchoolType getSchoolType() {
        return school;
    }

    /** The translation key of the spell's name. */
    public String getComponentId() {
        return "spell." + id.getNamespace() + "." + id.getPath();
    }

    /** Level 1 has the minimum rarity; the rarities climb evenly to LEGENDARY at the maximum level. */
    public SpellRarity getRarity(int level) {
        int clamped = Math.max(1, Math.min(level, maxLevel));
        int span = SpellRarity.LEGENDARY.ordinal() - minRarity.ordinal();
        int step = maxLevel == 1 ? 0 : (clamped - 1) * span / (maxLevel - 1);
        return SpellRarity.values()[minRarity.ordinal() + step];
    }
}
