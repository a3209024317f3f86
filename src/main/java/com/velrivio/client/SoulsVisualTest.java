/*
 * Drives an opt-in screenshot run. Once the client shows a TitleScreen or an
 * AccessibilityOnboardingScreen, tick() opens the grace hub. At fixed call counts it captures that
 * screen, swaps to the level-up GraceScreen and captures it, then swaps to a private item preview
 * screen and captures that too. Finally it calls mc.m_91395_(). The static ticks counter is the
 * only shared state, and each call to tick() advances the schedule by one step.
 */
package com.velrivio.client;

import com.velrivio.client.grace.GraceHubScreen;
import com.velrivio.client.grace.GraceScreen;
import com.velrivio.registry.ModBlocks;
import com.velrivio.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Opt-in deterministic screenshots for the native Souls interface. */
public final class SoulsVisualTest {
    /**
     * -1 means the run has not started yet. Once setup sets it to 0 it never returns below zero,
     * so setup happens at most once per JVM.
     */
    private static int ticks = -1;

    private SoulsVisualTest() {}

    public static void tick() {
        // Runs only when the JVM system property velrivio.visualtest is "true". Otherwise every
        // call returns at once.
        if (!Boolean.getBoolean("velrivio.visualtest")) return;
        Minecraft mc = Minecraft.m_91087_();
        if (ticks < 0) {
            if (mc.m_91265_() != null || mc.f_91080_ == null) return;
            if (!(mc.f_91080_ instanceof TitleScreen)
                    && !mc.f_91080_.getClass().getSimpleName().equals("AccessibilityOnboardingScreen"))
                return;
            mc.f_91066_.m_231928_().m_231514_(2);
            mc.m_5741_();
            mc.m_91152_(new GraceHubScreen(BlockPos.f_121853_));
            ticks = 0;
        }
        // The setup call counts as a step: it sets 0 and then 1 here, so the capture at 30 fires
        // on the 30th call, including the setup call.
        ticks++;
        if (ticks == 30) capture(mc, "souls_hub.png");
        if (ticks == 40) mc.m_91152_(new GraceScreen(BlockPos.f_121853_, new GraceHubScreen(BlockPos.f_121853_)));
        if (ticks == 70) capture(mc, "souls_level_up.png");
        if (ticks == 80) mc.m_91152_(new AssetScreen());
        if (ticks == 110) capture(mc, "souls_assets.png");
        // No branch matches past 130, so any later calls only keep incrementing the counter.
        if (ticks == 130) mc.m_91395_();
    }

    /**
     * The file name is passed straight through. The callback argument is discarded, so whatever it
     * reports is neither logged nor shown.
     */
    private static void capture(Minecraft mc, String name) {
        Screenshot.m_92295_(mc.f_91069_, name, mc.m_91385_(), c -> {});
    }

    /**
     * Draws a fixed preview: a background fill over the whole width and height, the title near the
     * top, and two mod items. Each item has a label beneath it, placed at half the width minus and
     * plus 70 on row 160. On a 400-wide screen the labels sit at x 130 and 270.
     */
    private static final class AssetScreen extends Screen {
        AssetScreen() {
            super(Component.m_237113_("Native asset preview"));
        }

        @Override
        public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF141714);
            g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xECE6D2);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(f_96543_ / 2f - 110, 65, 0);
            g.m_280168_().m_85841_(5, 5, 5);
            // The registry value is cast to ItemLike because the ItemStack constructor takes one.
            g.m_280480_(new ItemStack((ItemLike) ModItems.CLASS_STONE.get()), 0, 0);
            g.m_280480_(new ItemStack((ItemLike) ModBlocks.SITE_OF_GRACE.get()), 28, 0);
            g.m_280168_().m_85849_();
            g.m_280137_(f_96547_, "Rebirth Orb", f_96543_ / 2 - 70, 160, 0xD7BD7C);
            g.m_280137_(f_96547_, "Resting place", f_96543_ / 2 + 70, 160, 0xD7BD7C);
        }
    }
}
