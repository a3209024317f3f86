// Stand-in for Minecraft's Rarity: the rarity class an item's properties give it.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
