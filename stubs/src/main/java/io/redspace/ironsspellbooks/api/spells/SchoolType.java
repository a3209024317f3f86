// Stand-in for Iron's Spellbooks' SchoolType: a school of magic, known by its id.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.resources.ResourceLocation;

public class SchoolType {
    private final ResourceLocation id;

    public SchoolType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }
}
