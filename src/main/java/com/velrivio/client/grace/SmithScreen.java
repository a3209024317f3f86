/*
 * Draws the smith container: a framed panel with slot backgrounds, two buttons whose ids go to the
 * menu as inventory button clicks, and text about the held item's next upgrade. Every frame,
 * render reads menu.held() to switch the buttons on or off. renderLabels reads it again and shows
 * exactly one outcome: a prompt to place an item, the gear cap, the checkpoint limit, or the level
 * step with its stone cost and the optional rune fee.
 */
package com.velrivio.client.grace;

import com.velrivio.config.BKConfig;
import com.velrivio.gear.GearLevel;
import com.velrivio.gear.UpgradeCosts;
import com.velrivio.grace.SmithMenu;
import com.velrivio.level.PlayerLevels;
import com.velrivio.level.RuneBank;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The upgrade smith. Reads the held item to show what its next upgrade would
 * cost, and offers upgrade and salvage buttons.
 */
public class SmithScreen extends AbstractContainerScreen<SmithMenu> {
    private static final int PANEL = 0xF0101014, EDGE = 0xFF8A6D3B, SLOT_BG = 0xFF1E1E26, SLOT_EDGE = 0xFF55575E;
    private static final int GOLD = 0xFFE8C878, DIM = 0xFF9A8A68, RED = 0xFFD06050;

    private Button upgradeButton;
    private Button salvageButton;

    public SmithScreen(SmithMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 190;
        // With imageHeight 190 this puts the inventory label at y 96, 94 pixels above the panel's
        // bottom edge.
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        // The parent init computes leftPos and topPos from imageWidth and imageHeight, so it must
        // run before x and y are read.
        super.init();
        int x = leftPos;
        int y = topPos;
        // Button ids sent to the menu: 0 upgrades, 1 salvages.
        upgradeButton = addRenderableWidget(Button.builder(
                Component.translatable("screen.bk_levels.grace.upgrade_short"),
                b -> press(0)).bounds(x + 14, y + 54, 70, 18).build());
        salvageButton = addRenderableWidget(Button.builder(
                Component.translatable("screen.bk_levels.grace.salvage_short"),
                b -> press(1)).bounds(x + 92, y + 54, 70, 18).build());
    }

    /**
     * Sends the id through the game mode, which forwards it to the server-side menu; does nothing
     * while no game mode exists.
     */
    private void press(int button) {
        if (minecraft == null || minecraft.gameMode == null) return;
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only togglable, never hideable.
        ItemStack held = menu.held();
        // Button state is set before super.render draws the widgets, so it follows the held item
        // within the same frame.
        boolean workable = !held.isEmpty();
        upgradeButton.active = workable;
        // Salvage needs something already invested; a fresh item can be upgraded but not salvaged.
        salvageButton.active = workable && GearLevel.invested(held) > 0;

        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn last so hovered-slot tooltips sit above the panel and buttons.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // The edge colour fills a rectangle 2 pixels larger on every side, and the panel then
        // covers the interior, leaving a 2-pixel frame.
        graphics.fill(x - 2, y - 2, x + imageWidth + 2, y + imageHeight + 2, EDGE);
        graphics.fill(x, y, x + imageWidth, y + imageHeight, PANEL);
        for (Slot slot : menu.slots) {
            int sx = x + slot.x;
            int sy = y + slot.y;
            // A 1-pixel frame around the 16x16 item area, spanning sx-1 to sx+17.
            graphics.fill(sx - 1, sy - 1, sx + 17, sy + 17, SLOT_EDGE);
            graphics.fill(sx, sy, sx + 16, sy + 16, SLOT_BG);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to leftPos and topPos, so imageWidth / 2 is the panel's
        // centre.
        graphics.drawCenteredString(font, title, imageWidth / 2, 6, GOLD);

        ItemStack held = menu.held();
        if (held.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("screen.bk_levels.smith.place"),
                    imageWidth / 2, 76, DIM);
            return;
        }
        if (minecraft == null || minecraft.player == null) return;

        int step = BKConfig.COMMON.gearLevelStep.get();
        int checkpoint = PlayerLevels.checkpointOf(minecraft.player);
        int current = GearLevel.rawLevel(held);
        // An item with no stored level is costed from the entry level it would get at the player's
        // checkpoint.
        if (current == GearLevel.UNASSIGNED) current = GearLevel.entryLevelFor(held, checkpoint);

        // For example, current 10 and step 5 give target 15; with a max of 14 the cap message
        // shows, and with checkpoint 12 the limit message names 12.
        int target = current + step;
        if (target > BKConfig.COMMON.maxGearLevel.get()) {
            graphics.drawCenteredString(font, Component.translatable("message.bk_levels.upgrade_at_cap"),
                    imageWidth / 2, 76, GOLD);
            return;
        }
        if (target > checkpoint) {
            graphics.drawCenteredString(font,
                    Component.translatable("screen.bk_levels.smith.capped", checkpoint),
                    imageWidth / 2, 76, RED);
            return;
        }

        UpgradeCosts.Price price = UpgradeCosts.forTarget(target, GearLevel.isArmor(held));
        // Without a price for this target, only the title stays on screen.
        if (price == null) return;

        graphics.drawCenteredString(font,
                Component.translatable("screen.bk_levels.smith.step", current, target),
                imageWidth / 2, 76, GOLD);

        // The price tier is appended to the stone's translation key, so each tier needs its own
        // item name.
        Component cost = Component.translatable("screen.bk_levels.smith.cost",
                price.count(), Component.translatable("item.bk_levels.upgrade_stone_" + price.tier()));
        fitted(graphics, cost, 87, GOLD);

        // Shows the flat rune fee when that is enabled, dimmed if affordable.
        if (BKConfig.COMMON.flatCostAnvil.get()) {
            boolean canPay = RuneBank.canAfford(minecraft.player, RuneBank.flatCost());
            graphics.drawCenteredString(font,
                    Component.translatable("screen.bk_levels.smith.fee", RuneBank.flatCost()),
                    imageWidth / 2, 98, canPay ? DIM : RED);
        }
    }

    private void fitted(GuiGraphics graphics, Component text, int y, int colour) {
        // Leaves 6 pixels per side; with imageWidth 176 the limit is 164.
        int limit = imageWidth - 12;
        if (font.width(text) <= limit) {
            graphics.drawCenteredString(font, text, imageWidth / 2, y, colour);
            return;
        }
        // Too wide for the panel; clip with an ellipsis rather than spilling.
        String trimmed = font.plainSubstrByWidth(text.getString(), limit - font.width("...")) + "...";
        graphics.drawCenteredString(font, trimmed, imageWidth / 2, y, colour);
    }

}
