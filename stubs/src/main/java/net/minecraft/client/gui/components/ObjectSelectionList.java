// Stand-in for Minecraft's ObjectSelectionList: a vertical list of entries with one selected entry.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    /**
     * This is a fixed constant here, whereas Minecraft takes the row width from getRowWidth, which
     * defaults to 220 and can be overridden.
     */
    private static final int ROW_WIDTH = 220;

    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return children;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        this.selected = entry;
    }

    private int rowTop(int index) {
        // Scrolling is ignored, so row 0 always sits 4 px below the list's top, where Minecraft
        // subtracts the scroll amount.
        return getY() + 4 + index * itemHeight;
    }

    private int rowLeft() {
        return getX() + width / 2 - ROW_WIDTH / 2 + 2;
    }

    /** The entry whose row is under the point, or null. */
    public E getEntryAtPosition(double mouseX, double mouseY) {
        if (mouseX < rowLeft() || mouseX >= rowLeft() + ROW_WIDTH || mouseY < getY() || mouseY >= getY() + height) {
            return null;
        }
        int index = (int) Math.floor((mouseY - getY() - 4) / itemHeight);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        E entry = getEntryAtPosition(mouseX, mouseY);
        return entry != null && entry.mouseClicked(mouseX, mouseY, button);
    }

    /** Hands each row that fits inside the list to its entry's render. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            if (top + itemHeight - 4 > getY() + height) break;
            E entry = children.get(i);
            entry.render(graphics, i, top, rowLeft(), ROW_WIDTH - 4, itemHeight - 4, mouseX, mouseY,
                    entry == hovered, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return false;
        }

        public abstract Component getNarration();
    }
}
