// Stand-in for Minecraft's GuiGraphics: records the text, tooltips and items it is asked to draw; other drawing is a no-op.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    /** A string drawn at (x, y) in screen coordinates (after the pose), with its colour. */
    public record Text(String text, int x, int y, int colour) {}

    /** An item stack drawn at (x, y) in screen coordinates. */
    public record ItemDraw(ItemStack stack, int x, int y) {}

    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    /**
     * Each string drawn here is kept in this list with its position after the pose transform,
     * while Minecraft's GuiGraphics draws it and keeps nothing.
     */
    private final List<Text> texts = new ArrayList<>();
    private final List<Text> tooltips = new ArrayList<>();
    private final List<ItemDraw> items = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public GuiGraphics(Minecraft minecraft) {
        this(minecraft.guiWidth(), minecraft.guiHeight());
    }

    public List<Text> texts() {
        return texts;
    }

    public List<Text> tooltips() {
        return tooltips;
    }

    public List<ItemDraw> items() {
        return items;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public void flush() {}

    /**
     * This does nothing, so later draws are not clipped to the rectangle as they are in Minecraft.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {}

    public void disableScissor() {}

    /**
     * Nothing is drawn or recorded for fills in this stub.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int colour) {}

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colourFrom, int colourTo) {}

    public int drawString(Font font, String text, int x, int y, int colour) {
        return drawString(font, text, x, y, colour, true);
    }

    public int drawString(Font font, String text, int x, int y, int colour, boolean dropShadow) {
        if (text == null) return 0;
        texts.add(at(text, x, y, colour));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int colour) {
        return drawString(font, text, x, y, colour, true);
    }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, colour, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int colour, boolean dropShadow) {
        return drawString(font, Font.plain(text), x, y, colour, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int colour) {
        drawString(font, text, x - font.width(text) / 2, y, colour);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int colour) {
        drawCenteredString(font, text.getString(), x, y, colour);
    }

    /** Wraps the text to the width and draws each line 9 px below the last. */
    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int colour) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, colour, false);
            y += font.lineHeight;
        }
    }

    /**
     * This stores the stack and its transformed position instead of rendering the item model.
     */
    public void renderItem(ItemStack stack, int x, int y) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        items.add(new ItemDraw(stack, Math.round(at.x), Math.round(at.y)));
    }

    /**
     * The line is recorded at the mouse point itself, whereas Minecraft places the tooltip box
     * beside the cursor and keeps it on screen.
     */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltips.add(at(text.getString(), mouseX, mouseY, 0xFFFFFF));
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) {
            tooltips.add(at(lines.get(i).getString(), mouseX, mouseY + i * (font.lineHeight + 1), 0xFFFFFF));
        }
    }

    private Text at(String text, int x, int y, int colour) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        return new Text(text, Math.round(at.x), Math.round(at.y), colour);
    }
}
