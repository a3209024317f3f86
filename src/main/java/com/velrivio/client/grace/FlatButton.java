/*
 * A flat-styled button that draws a translucent fill, brighter when hovered or focused. While
 * active and hovered or focused, it also draws a one-pixel gold border. Its label is either
 * centred or left-aligned, and a disabled button uses a darker fill and dimmed text.
 */
package com.velrivio.client.grace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class FlatButton extends Button {
    public static final int TEXT = 0xE8D9A8;
    public static final int TEXT_DIM = 0x6A6152;
    public static final int BORDER = 0xFFC8A85A;
    private static final int FILL = 0x30121411;
    private static final int FILL_HOVER = 0x90574F32;
    private static final int FILL_DISABLED = 0x50000000;

    public FlatButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    private boolean alignLeft;
    /**
     * Returns this so it can be chained on construction, as GraceHubScreen.action does.
     */
    public FlatButton alignLeft() { this.alignLeft = true; return this; }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = getX();
        int y0 = getY();
        int x1 = x0 + width;
        int y1 = y0 + height;
        // Disabled takes priority over hover, so an inactive button never shows the hover fill.
        graphics.fill(x0, y0, x1, y1, !active ? FILL_DISABLED : isHoveredOrFocused() ? FILL_HOVER : FILL);
        if (active && isHoveredOrFocused()) {
            // Four one-pixel strips form the top, bottom, left and right edges, all inside the
            // button's bounds.
            graphics.fill(x0, y0, x1, y0 + 1, BORDER);
            graphics.fill(x0, y1 - 1, x1, y1, BORDER);
            graphics.fill(x0, y0, x0 + 1, y1, BORDER);
            graphics.fill(x1 - 1, y0, x1, y1, BORDER);
        }
        Font font = Minecraft.getInstance().font;
        // Centres an 8-pixel line of text vertically, so a 21-pixel button puts the text at y0+6.
        int textY = y0 + (height - 8) / 2;
        if (alignLeft) {
            // Left-aligned text is inset 12 pixels and drawn without a shadow. The centred branch
            // uses drawCenteredString's defaults.
            graphics.drawString(font, getMessage(), x0 + 12, textY, active ? TEXT : TEXT_DIM, false);
        } else {
            graphics.drawCenteredString(font, getMessage(), (x0 + x1) / 2, textY, active ? TEXT : TEXT_DIM);
        }
    }
}
