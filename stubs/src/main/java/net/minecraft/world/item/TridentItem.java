// Stand-in for Minecraft's TridentItem: the trident kind (throwing is not modelled).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
