// Stand-in for Minecraft's Enemy: marker interface of hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
