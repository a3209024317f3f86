// Stand-in for NeoForge's AnvilRepairEvent: a player took the output of an anvil.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class AnvilRepairEvent extends PlayerEvent {
    public AnvilRepairEvent(Player player) {
        super(player);
    }
}
