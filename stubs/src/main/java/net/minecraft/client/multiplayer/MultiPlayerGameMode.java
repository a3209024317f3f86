// Stand-in for Minecraft's MultiPlayerGameMode: forwards menu button clicks to the open menu of the server player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** As the server does on the button packet: the click reaches the menu only if it is still the open one. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        if (minecraft.player == null) return;
        ServerPlayer server = minecraft.player.serverPlayer();
        AbstractContainerMenu menu = server.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(server)) {
            menu.clickMenuButton(server, buttonId);
        }
    }
}
