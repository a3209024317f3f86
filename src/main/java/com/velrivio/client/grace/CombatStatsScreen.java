/*
 * Shows a read-only panel of the player's combat values taken from ClientLevelState. A Back button
 * returns to the screen that opened it. The labels and the closing note change depending on
 * whether the stats come from the custom defense path or from the server.
 */
package com.velrivio.client.grace;

import com.velrivio.client.ClientLevelState;
import com.velrivio.combat.CombatStats;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CombatStatsScreen extends Screen {
    private final Screen parent;

    public CombatStatsScreen(Screen parent) {
        super(Component.literal("Combat status"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel spans height/2-110 to height/2+110. The 16-pixel button starts at +91 and ends
        // at +107, so it sits inside the panel's lower edge.
        addRenderableWidget(new FlatButton(width / 2 - 40, height / 2 + 91, 80, 16,
                Component.literal("Back"), b -> onClose()));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = width / 2 - 150;
        int y = height / 2 - 110;
        // A 300 by 220 panel centred on the screen.
        graphics.fill(x, y, x + 300, y + 220, 0xE8141714);
        graphics.drawString(font, title, x + 12, y + 10, 0xE0C88C);
        CombatStats s = ClientLevelState.combat();
        String[] lines = {
                "Max health: " + number(s.health()),
                (s.customDefense() ? "Attribute + scaling rating: " : "Melee attack rating: ") + number(s.attack()),
                "Held weapon stat scaling: " + percent(s.scaling() - 1),
                "Armor: " + number(s.armor()),
                "Armor toughness: " + number(s.toughness()),
                "Armor reduction (10 damage): " + percent(s.armorDr10()),
                "Armor reduction (30 damage): " + percent(s.armorDr30()),
                "Resistance reduction: " + percent(s.resistance()),
                "Rating excludes enchantment effects and crits.",
                "Armor excludes enchantments and penetration.",
                "Final damage depends on the target and hit.",
                s.customDefense() ? "External combat bonuses are not estimated." : "Values supplied by the server."
        };
        for (int i = 0; i < lines.length; i++) {
            // The first eight lines are values in a bright colour. From index 8, the four
            // explanatory notes use a dimmer colour.
            graphics.drawString(font, lines[i], x + 12, y + 30 + i * 13, i >= 8 ? 0x8F8672 : 0xF2E9D0);
        }
        // Buttons are drawn after the panel so they appear on top of it.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private static String number(float value) { return String.format(Locale.ROOT, "%.2f", value); }
    /**
     * NaN is shown as text instead of a percentage. Locale.ROOT keeps a dot as the decimal
     * separator.
     */
    private static String percent(float value) { return Float.isNaN(value) ? "External formula" : String.format(Locale.ROOT, "%.1f%%", value * 100F); }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return false; }
}
