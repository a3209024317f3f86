// Stand-in for Minecraft's Options: the client settings the mod reads (hidden GUI, graphics mode).
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);

    public OptionInstance<GraphicsStatus> graphicsMode() {
        return graphicsMode;
    }
}
