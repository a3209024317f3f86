/*
 * Full-screen menu for picking a class from an OpenClassPacket, showing stats, detail text, six
 * gear slots and a live character preview. init() works out the whole layout from the window size
 * and builds the buttons. Selection, paging and the arrows change state and call rebuildWidgets(),
 * which reruns init(). render() draws from the cached layout fields and hands the preview box to
 * ClassCharacterPreview, while choose() sends a server command and closes the screen. Wide panels
 * get a paged class list on the left; narrow ones step through classes with arrows beside the
 * title.
 */
package com.velrivio.client.classes;

import com.velrivio.client.grace.FlatButton;
import com.velrivio.net.OpenClassPacket;
import com.velrivio.stat.Stat;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public final class ClassSelectionScreen extends Screen {
    private static final int GOLD = 0xE8D9A8;
    private static final int TEXT = 0xC9C7B7;
    private static final int MUTED = 0xA69B81;
    /**
     * Stats are drawn in this order, and each value is read from option.stats() at the Stat's
     * ordinal.
     */
    private static final Stat[] DISPLAY_STATS = {
            Stat.VIGOR, Stat.MIND, Stat.ENDURANCE, Stat.STRENGTH,
            Stat.DEXTERITY, Stat.INTELLIGENCE, Stat.FAITH, Stat.ARCANE};
    /**
     * Labels for preview slots 0 to 5, matching the order in which ClassCharacterPreview.equipment
     * returns them.
     */
    private static final String[] SLOT_NAMES = {
            "Main hand", "Offhand", "Head", "Chest", "Legs", "Feet"};

    private final OpenClassPacket data;
    /**
     * Index into data.options(); it survives rebuilds and is clamped in init().
     */
    private int selected;
    /**
     * Zero-based list page, used only by the wide layout.
     */
    private int page;
    private int rows;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int listWidth;
    private int statsX;
    private int statsY;
    private int statsWidth;
    private int rowHeight;
    private int previewX;
    private int previewY;
    private int previewWidth;
    private int previewHeight;
    private int gearY;
    /**
     * Chooses between the paged list layout and the arrow-stepping layout.
     */
    private boolean wide;
    /**
     * Set to null when the selection changes and recreated in init(), so a failed preview does not
     * carry over to another class.
     */
    private ClassCharacterPreview preview;

    public static void open(OpenClassPacket data) {
        Minecraft.getInstance().setScreen(new ClassSelectionScreen(data));
    }

    public ClassSelectionScreen(OpenClassPacket data) {
        // stoneChange takes precedence over testing when both are set; the same order picks the
        // action label and the command verb.
        super(Component.literal(data.stoneChange() ? "Rebirth"
                : data.testing() ? "Test a class" : "Choose your origin"));
        this.data = data;
    }

    @Override
    protected void init() {
        // The panel is capped at 960 by 540 and keeps an 8 pixel margin. For example, an 800 wide
        // window gives 784, which counts as wide.
        panelWidth = Math.min(960, width - 16);
        panelHeight = Math.min(540, height - 16);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        wide = panelWidth >= 650;
        listWidth = wide ? 152 : 0;
        // Rows per page come from panel height, with a minimum of 1 so the page arithmetic never
        // divides by zero. For example, a 540 high panel gives (540 - 96) / 22 = 20 rows.
        rows = Math.max(1, (panelHeight - 96) / 22);
        // Clamps to 0 when there are no options, so get(selected) is reached only behind isEmpty
        // checks.
        selected = Mth.clamp(selected, 0,
                Math.max(0, data.options().size() - 1));
        // For example, 25 options at 20 rows allow pages 0 and 1, since (25 - 1) / 20 = 1.
        page = Mth.clamp(page, 0, Math.max(0, (data.options().size() - 1) / rows));

        statsX = left + listWidth + 12;
        // In the narrow layout the width is a third of the panel, clamped to 120..174. A 600 wide
        // panel gives (600 - 36) / 3 = 188, capped to 174; a 300 wide panel gives 88, raised to
        // 120.
        statsWidth = wide ? 184 : Math.max(120, Math.min(174, (panelWidth - 36) / 3));
        statsY = top + 55;
        // Stat row spacing is clamped to 12..19. A 540 high panel gives 400 / 7 = 57, capped to
        // 19; a 200 high panel gives 8, raised to 12.
        rowHeight = Math.max(12, Math.min(19, (panelHeight - 140) / 7));
        previewX = statsX + statsWidth + 12;
        previewY = top + (wide ? 44 : 53);
        // The preview takes whatever width remains to the right of the stats column, less a 12
        // pixel margin.
        previewWidth = left + panelWidth - 12 - previewX;
        previewHeight = top + panelHeight - 35 - previewY;
        gearY = top + panelHeight - 50;

        if (wide) {
            for (int row = 0; row < rows; row++) {
                // Each lambda captures its own index, so every row button selects its own class.
                int index = page * rows + row;
                if (index >= data.options().size()) break;
                OpenClassPacket.Option option = data.options().get(index);
                FlatButton b = new FlatButton(left + 8, top + 44 + row * 22,
                        listWidth - 16, 20,
                        Component.literal(font.plainSubstrByWidth(
                                option.name(), listWidth - 40)),
                        ignored -> select(index)).alignLeft();
                b.setTooltip(Tooltip.create(Component.literal(option.name())));
                addRenderableWidget(b);
            }
            button(left + 8, gearY, 24, "‹", "Previous classes", () -> {
                page--;
                rebuildWidgets();
            }).active = page > 0;
            // Next stays active only while a later page has entries. For example, page 0 at 20
            // rows with 25 options gives 20 < 25.
            button(left + listWidth - 32, gearY, 24, "›", "Next classes", () -> {
                page++;
                rebuildWidgets();
            }).active = (page + 1) * rows < data.options().size();
        } else if (!data.options().isEmpty()) {
            // The narrow layout moves the selection itself instead of paging.
            button(left + 12, top + 29, 24, "‹", "Previous class", () ->
                    select(selected - 1)).active = selected > 0;
            button(left + panelWidth - 36, top + 29, 24, "›",
                    "Next class", () -> select(selected + 1)).active =
                    selected + 1 < data.options().size();
        }

        // The preview is created only when missing, so rebuilds from resizing or paging keep the
        // same instance and its failure flag.
        if (!data.options().isEmpty() && preview == null) {
            preview = new ClassCharacterPreview(data.options().get(selected));
        }
        button(left + 12, top + panelHeight - 25, 68, "Close", null, this::onClose);
        boolean canChoose = !data.options().isEmpty()
                && data.options().get(selected).available();
        // Unavailable classes can still be browsed: the action button reads View only and stays
        // inactive.
        String action = !data.options().isEmpty() && !canChoose ? "View only"
                : data.stoneChange() ? "Change class"
                : data.testing() ? "Test this class" : "Begin journey";
        button(left + panelWidth - 152, top + panelHeight - 25, 140, action,
                null, this::choose).active = canChoose;
    }

    /**
     * Shared factory for 18 pixel high buttons; a null tooltip leaves the button without one.
     */
    private FlatButton button(int x, int y, int width, String text,
                              String tooltip, Runnable action) {
        FlatButton button = new FlatButton(x, y, width, 18,
                Component.literal(text), ignored -> action.run());
        if (tooltip != null) button.setTooltip(Tooltip.create(Component.literal(tooltip)));
        return addRenderableWidget(button);
    }

    private void select(int index) {
        // Steps past either end from the arrow buttons are ignored.
        if (index < 0 || index >= data.options().size()) return;
        if (selected != index) {
            selected = index;
            preview = null;
        }
        // Rebuilding reruns init(), which recreates a discarded preview and refreshes which arrows
        // and actions are active.
        rebuildWidgets();
    }

    private void choose() {
        // Checks availability again here rather than relying only on the button's active state.
        if (data.options().isEmpty() || !data.options().get(selected).available()) {
            return;
        }
        // Without a connection nothing is sent and the screen stays open.
        if (minecraft.getConnection() != null) {
            String action = data.stoneChange() ? "rebirth "
                    : data.testing() ? "test " : "choose ";
            // Sends a chat command; for example, testing a class with id abc sends "bkclass test
            // abc".
            minecraft.getConnection().sendCommand(
                    "bkclass " + action + data.options().get(selected).id());
            minecraft.setScreen(null);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen here, since renderBackground is overridden to draw nothing.
        graphics.fill(0, 0, width, height, 0xD9101012);
        graphics.fillGradient(left, top, left + panelWidth, top + panelHeight,
                0xFF202521, 0xFF0C100F);
        graphics.fill(left, top, left + panelWidth, top + 1, 0xFFB69B62);
        graphics.fill(left, top + panelHeight - 1, left + panelWidth,
                top + panelHeight, 0xFFB69B62);
        graphics.drawString(font, title, left + 12, top + 10, GOLD, false);
        if (wide) {
            graphics.drawString(font, "AVAILABLE CLASSES", left + 12, top + 29,
                    MUTED, false);
            rule(graphics, left + listWidth, top + 38, 1, panelHeight - 70);
        }
        rule(graphics, previewX - 7, top + 52, 1, panelHeight - 86);
        rule(graphics, left + 8, top + panelHeight - 31, panelWidth - 16, 1);

        if (!data.options().isEmpty()) {
            OpenClassPacket.Option option = data.options().get(selected);
            if (wide) {
                // This is the selection's row on the current page. It is highlighted only when the
                // selection falls on this page.
                int selectedRow = selected - page * rows;
                if (selectedRow >= 0 && selectedRow < rows) {
                    graphics.fill(left + 8, top + 44 + selectedRow * 22,
                            left + listWidth - 8, top + 64 + selectedRow * 22,
                            0x40574F32);
                }
                graphics.drawString(font, option.name(), statsX, top + 29,
                        GOLD, false);
                // The page count is a ceiling division: 25 options at 20 rows gives (25 + 19) / 20
                // = 2.
                graphics.drawCenteredString(font, (page + 1) + " / "
                                + ((data.options().size() + rows - 1) / rows),
                        left + listWidth / 2, gearY + 5, MUTED);
            } else {
                // The narrow layout shows the position, for example "Name  3/7", trimmed to fit
                // between the arrows.
                String name = option.name() + "  " + (selected + 1)
                        + "/" + data.options().size();
                graphics.drawCenteredString(font,
                        font.plainSubstrByWidth(name, panelWidth - 88),
                        left + panelWidth / 2, top + 34, GOLD);
            }
            renderStats(graphics, option);
            graphics.fillGradient(previewX, previewY,
                    previewX + previewWidth, previewY + previewHeight,
                    0x30100F09, 0x80675B3C);
            // preview is non-null here because init() creates it whenever options exist.
            if (!preview.render(graphics, previewX, previewY, previewWidth,
                    previewHeight, mouseX, mouseY)) {
                drawWrapped(graphics, "Character preview unavailable.",
                        previewX + 8, previewY + 8, previewWidth - 16, MUTED);
            }
            renderLoadout(graphics, option);
            renderEquipment(graphics, mouseX, mouseY);
        } else {
            drawWrapped(graphics,
                    "No classes available with the current equipment and mods.",
                    left + 16, top + 61, panelWidth - 32, GOLD);
        }
        // Widgets are drawn last, so the buttons sit above the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void renderStats(GuiGraphics graphics, OpenClassPacket.Option option) {
        statLine(graphics, "Level", option.level(), statsY, GOLD);
        rule(graphics, statsX, statsY + 14, statsWidth, 1);
        for (int i = 0; i < DISPLAY_STATS.length; i++) {
            Stat stat = DISPLAY_STATS[i];
            statLine(graphics, stat.displayName(),
                    option.stats().get(stat.ordinal()),
                    statsY + 23 + i * rowHeight, TEXT);
        }
    }

    private void statLine(GuiGraphics graphics, String label, int value, int y,
                          int color) {
        graphics.drawString(font, label, statsX, y, color, false);
        String text = Integer.toString(value);
        graphics.drawString(font, text, statsX + statsWidth - font.width(text),
                y, TEXT, false);
    }

    private void renderLoadout(GuiGraphics graphics, OpenClassPacket.Option option) {
        // Starts below the last stat row and skips the section when fewer than 36 pixels remain
        // above the gear row.
        int y = statsY + 23 + DISPLAY_STATS.length * rowHeight + 14;
        if (gearY - y < 36) return;
        graphics.drawString(font, "Equipment", statsX, y, GOLD, false);
        y += 14;
        ArrayList<FormattedCharSequence> lines = new ArrayList<>();
        // Skips the first 1 + Stat.VALUES.length detail entries and wraps each later entry to the
        // stats column width.
        for (int i = 1 + Stat.VALUES.length; i < option.detail().size(); i++) {
            lines.addAll(font.split(Component.literal(option.detail().get(i)),
                    statsWidth));
        }
        for (FormattedCharSequence line : lines) {
            // Stops before a line would run into the 4 pixel gap above the gear row.
            if (y + 9 > gearY - 4) break;
            graphics.drawString(font, line, statsX, y, MUTED, false);
            y += 11;
        }
    }

    private void renderEquipment(GuiGraphics graphics, int mouseX, int mouseY) {
        // Centres a 120 pixel strip of six slots, spaced 20 pixels apart, under the stats column.
        int x = statsX + (statsWidth - 120) / 2;
        for (int i = 0; i < SLOT_NAMES.length; i++) {
            int itemX = x + i * 20;
            graphics.fill(itemX, gearY, itemX + 18, gearY + 18, 0x90302C22);
            ItemStack stack = preview.equipment(i);
            if (!stack.isEmpty()) {
                graphics.renderItem(stack, itemX + 1, gearY + 1);
            } else {
                graphics.drawCenteredString(font, "–", itemX + 9,
                        gearY + 5, 0x635E50);
            }
            // The hover test uses half-open bounds over each 18 pixel square.
            if (mouseX >= itemX && mouseX < itemX + 18
                    && mouseY >= gearY && mouseY < gearY + 18) {
                graphics.renderTooltip(font, Component.literal(SLOT_NAMES[i] + ": ")
                        .append(stack.isEmpty() ? Component.literal("Empty")
                                : stack.getHoverName()), mouseX, mouseY);
            }
        }
    }

    private void rule(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0x805D5944);
    }

    private void drawWrapped(GuiGraphics graphics, String message, int x, int y,
                             int width, int color) {
        for (FormattedCharSequence line : font.split(
                Component.literal(message), Math.max(40, width))) {
            graphics.drawString(font, line, x, y, color, false);
            y += 11;
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY,
                                 float partialTick) {
        // The backdrop is drawn in render().
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the menu is open.
        return false;
    }
}
