// Stand-in for Minecraft's Abilities: a player's creative-style abilities.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean instabuild;

    public void addSaveData(CompoundTag tag) {
        CompoundTag abilities = new CompoundTag();
        // Minecraft also saves flying, invulnerability, building and speed fields here.
        abilities.putBoolean("instabuild", instabuild);
        tag.put("abilities", abilities);
    }

    public void loadSaveData(CompoundTag tag) {
        if (!tag.contains("abilities")) return;
        CompoundTag abilities = tag.getCompound("abilities");
        instabuild = abilities.getBoolean("instabuild");
    }
}
