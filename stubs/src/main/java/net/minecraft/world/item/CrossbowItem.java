// Stand-in for Minecraft's CrossbowItem: a projectile weapon of the crossbow kind.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
