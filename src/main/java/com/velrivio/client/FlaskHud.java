package com.velrivio.client;

import com.velrivio.config.BKConfig;
import com.velrivio.flask.Flasks;
import com.velrivio.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.world.item.ItemStack;

/**
 * The Estus flask readout: the flask icon and its charge count, drawn from {@link ClientFlaskState}.
 *
 * <p>The count is drawn dim when {@link ClientFlaskState#charges()} is zero. Nothing is drawn when flasks
 * are disabled ({@link Flasks#enabled()}) or the player carries no flask.
 */
public final class FlaskHud {

    private FlaskHud() {}

    /** Count colour while charges remain. */
    private static final int COLOUR_FULL  = 0xFFE8B0;

    /** Count colour once the flask is empty. */
    private static final int COLOUR_EMPTY = 0x8A6A5A;
    /** Built on first render rather than at class load. */
    private static ItemStack icon = ItemStack.EMPTY;

    /** Draws the readout; listens to nothing, polls {@link ClientFlaskState} and {@link Flasks#enabled()} each frame. */
    public static final LayeredDraw.Layer OVERLAY = (graphics, deltaTracker) -> {
        final int screenWidth = graphics.guiWidth();
        final int screenHeight = graphics.guiHeight();

        // The config check has to come before the config values are read. Reading them before the
        // spec has loaded would fail.
        if (!BKConfig.SPEC.isLoaded() || !BKConfig.COMMON.flaskShowHud.get()) return;
        // Disabled mode: no item to show, no charge to spend — draw nothing.
        if (!Flasks.enabled()) return;

        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui || minecraft.player.isSpectator()) return;
        if (!Flasks.hasFlask(minecraft.player)) return;

        // The stack is created lazily because the registered item may not exist yet when this
        // class loads; once built, the same stack is reused every frame.
        if (icon.isEmpty()) icon = new ItemStack(ModItems.ESTUS_FLASK.get());

        // Left of centre near the bottom of the screen, shifted by the configured offsets.
        final int x = Math.max(0, screenWidth / 2 - 142) + BKConfig.COMMON.flaskHudOffsetX.get();
        // Starts 20px above the bottom edge. A positive Y offset moves the readout further down.
        final int y = screenHeight - 20 + BKConfig.COMMON.flaskHudOffsetY.get();

        final int charges = ClientFlaskState.charges();
        graphics.renderItem(icon, x, y);

        // 19 = 16px icon + 3px gap, so the count is right-aligned against the icon's right edge.
        final String count = String.valueOf(charges);
        // The count's right edge lands at x + 19, whatever its width. For example, if "12" is 12px
        // wide, it starts at x + 7.
        final int textX = x + 19 - minecraft.font.width(count);
        graphics.drawString(minecraft.font, count, textX, y + 9,
                charges > 0 ? COLOUR_FULL : COLOUR_EMPTY, true);
    };
}
