// Stand-in for Minecraft's Gui (NeoForge-patched): the heights of the left and right HUD status stacks.
package net.minecraft.client.gui;

public class Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;
}
