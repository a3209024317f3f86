/*
 * Shows the bonfire hub menu in one of three modes, main, time or stash, chosen by the timeMenu
 * and stashMenu flags. init rebuilds the buttons for the current mode, so every flag change is
 * followed by rebuildWidgets. Buttons either send a GraceActionPacket for the grace at gracePos or
 * open a sub-screen with this screen as its parent. onClose first backs out of a sub-menu and only
 * then closes the screen and calls GraceSession.leave.
 */
package com.velrivio.client.grace;

import com.velrivio.client.ClientLevelState;
import com.velrivio.config.BKConfig;
import com.velrivio.level.RuneCurve;
import com.velrivio.net.GraceActionPacket;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GraceHubScreen extends Screen {
    private final BlockPos gracePos;
    /**
     * row is the next layout row index that action() consumes. init resets it so each rebuild lays
     * buttons out from the top.
     */
    private GraceHubLayout layout; private int row; private boolean timeMenu; private boolean stashMenu; private int stashPage; private FlatButton championButton;

    public GraceHubScreen(BlockPos gracePos) {
        super(Component.translatable("screen.bk_levels.grace_hub"));
        this.gracePos = gracePos;
    }

    @Override
    protected void init() {
        // The champion option appears only at or above the curve's maximum level and when champion
        // levels are enabled in config.
        boolean champion = minecraft.player != null && minecraft.player.experienceLevel >= RuneCurve.maxLevel()
                && BKConfig.COMMON.championLevelsEnabled.get();
        // The row counts match the buttons each mode adds: stash 4, time 4, and main 9, or 10 when
        // the champion button is added.
        layout = GraceHubLayout.of(width, height, stashMenu ? 4 : timeMenu ? 4 : champion ? 10 : 9);
        row = 0;
        championButton = null;
        if (stashMenu) {
            int pages = BKConfig.COMMON.stashPages.get();
            // Clamps the remembered page into 0..pages-1, so page 5 with 3 pages becomes 2.
            stashPage = Math.max(0, Math.min(stashPage, pages - 1));
            // Previous and next disable themselves on the first and last pages.
            action("previous", () -> { stashPage--; rebuildWidgets(); }).active = stashPage > 0;
            // The label is replaced with a one-based page count, such as page 2 of 3.
            action("stash", () -> PacketDistributor.sendToServer(
                    GraceActionPacket.openStash(gracePos, stashPage))).setMessage(Component.translatable(
                    "screen.bk_levels.grace.stash_page", stashPage + 1, pages));
            action("next", () -> { stashPage++; rebuildWidgets(); }).active = stashPage < pages - 1;
            action("back", () -> { stashMenu = false; rebuildWidgets(); });
        } else if (timeMenu) {
            // Each time button sends its tick value in the packet's time field and returns to the
            // main menu.
            timeButton("morning", 0); timeButton("noon", 6000); timeButton("night", 13000);
            action("back", () -> { timeMenu = false; rebuildWidgets(); });
        } else {
            action("rest", () -> send(GraceActionPacket.Action.REST));
            action("level_up", () -> minecraft.setScreen(new GraceScreen(gracePos, this)));
            action("travel", () -> minecraft.setScreen(new GraceTeleportScreen(this, gracePos)));
            action("smith", () -> send(GraceActionPacket.Action.OPEN_SMITH));
            action("stash", () -> { stashMenu = true; rebuildWidgets(); });
            action("status", () -> minecraft.setScreen(new CombatStatsScreen(this)));
            // Whether or not the player confirms, the dialog returns to this hub. The shown cost
            // is the flat cost plus the per-level cost times the current level, computed as a
            // long. For example, 100 + 5 × 20 gives 200.
            action("respec", () -> minecraft.setScreen(new ConfirmScreen(confirmed -> {
                if (confirmed) {
                    send(GraceActionPacket.Action.RESPEC);
                }
                minecraft.setScreen(this);
            }, Component.translatable("screen.bk_levels.hub.respec"), Component.translatable(
                    "screen.bk_levels.hub.respec_confirm", BKConfig.COMMON.respecFlatCost.get()
                            + (long) BKConfig.COMMON.respecCostPerLevel.get() * minecraft.player.experienceLevel)) {
                // Overridden to skip the blurred background behind the confirm dialog.
                @Override protected void renderBlurredBackground(float partialTick) {}
            }));
            action("pass_time", () -> { timeMenu = true; rebuildWidgets(); });
            if (champion) {
                championButton = action("champion", () -> PacketDistributor.sendToServer(
                        GraceActionPacket.levelUp(gracePos, 1)));
                championButton.setTooltip(Tooltip.create(Component.translatable(
                        "screen.bk_levels.hub.champion_cost", BKConfig.COMMON.championLevelCost.get())));
            }
            action("leave", this::onClose);
        }
    }

    private void timeButton(String key, int time) {
        var b = action(key, () -> { PacketDistributor.sendToServer(new GraceActionPacket(
                GraceActionPacket.Action.PASS_TIME, gracePos, 0, time, null, null)); timeMenu = false; rebuildWidgets(); });
        b.setTooltip(Tooltip.create(Component.translatable("screen.bk_levels.hub.time_shared")));
    }

    private FlatButton action(String key, Runnable run) {
        // Each call takes the next row, insets the button 12 pixels on each side and leaves a
        // 2-pixel gap below it.
        return addRenderableWidget(new FlatButton(layout.x() + 12, layout.rowY(row++), layout.width() - 24,
                layout.rowHeight() - 2, Component.translatable("screen.bk_levels.hub." + key), b -> run.run()).alignLeft());
    }

    private void send(GraceActionPacket.Action action) {
        PacketDistributor.sendToServer(GraceActionPacket.simple(action, gracePos));
    }

    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        int x = layout.x();
        int y = layout.y();
        int right = x + layout.width();
        graphics.fill(x, y, right, y + layout.height(), 0xD9141714);
        // A one-pixel divider under the title.
        graphics.fill(x + 10, y + 30, right - 10, y + 31, 0xA09F9061);
        graphics.drawString(font, title, x + 14, y + 13, 0xECE6D2, false);
        // Groups thousands with commas, so 12345 prints as 12,345 XP.
        String xp = String.format(Locale.ROOT, "%,d XP", ClientLevelState.runes());
        graphics.drawString(font, xp, x + 14, y + 42, 0xD7BD7C, false);
        if (minecraft.player != null) {
            String level = "Lv. " + minecraft.player.experienceLevel;
            // The level text is right-aligned 14 pixels from the panel edge.
            graphics.drawString(font, level, right - 14 - font.width(level), y + 42, 0xC5C1AF, false);
        }
        super.render(graphics, mouseX, mouseY, partial);
    }
    @Override public void tick() {
        if (championButton != null) {
            // A cap of 0 means no limit. Otherwise the button is enabled only while runes cover
            // the cost and the champion level is below the cap. This is rechecked each tick as the
            // values change.
            int cap = BKConfig.COMMON.championLevelMax.get();
            championButton.active = ClientLevelState.runes() >= BKConfig.COMMON.championLevelCost.get()
                    && (cap == 0 || ClientLevelState.championLevel() < cap);
        }
    }
    /**
     * Escape steps from the stash or time menu back to the main menu. Only from the main menu does
     * it close the screen and leave the session.
     */
    @Override public void onClose() { if (stashMenu) { stashMenu = false; rebuildWidgets(); return; } if (timeMenu) { timeMenu = false; rebuildWidgets(); return; } super.onClose(); GraceSession.leave(); }
    @Override public boolean isPauseScreen() { return false; }
}
