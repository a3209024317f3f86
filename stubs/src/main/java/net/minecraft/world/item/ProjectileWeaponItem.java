// Stand-in for Minecraft's ProjectileWeaponItem: the kind of bows and crossbows (shooting is not modelled).
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
