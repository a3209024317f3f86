package com.velrivio.client;

import com.velrivio.config.BKConfig;
import com.velrivio.level.RuneCurve;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The level HUD: level, offence, defence and runes on one line, with the over-level warning and the
 * stat-point and level-available hints stacked above it.
 *
 * <p>Cosmetic. The numbers it shows belong to the server; this class listens to nothing, it polls
 * {@link ClientLevelState} once a frame and paints.
 */
public final class LevelHud {

	private LevelHud() {
	}

	/** The level readout — white, so it reads against any background. */
	private static final int COLOUR_LEVEL = 0xFFFFFF;

	/** Offence reads warm. */
	private static final int COLOUR_OFFENCE = 0xFF7B5C;

	/** Defence a cool blue so the eye separates the two damage stats at a glance. */
	private static final int COLOUR_DEFENCE = 0x7FB8FF;

	/** Rune count. */
	private static final int COLOUR_RUNES = 0xE8C878;

	/** The "level available" nudge — dimmed so it never shouts. */
	private static final int COLOUR_DIM = 0x9A9A9A;

	/** The over-level warning. */
	private static final int COLOUR_WARN = 0xFF5555;

	/** The points-to-spend line. */
	private static final int COLOUR_STAT = 0xB9E67C;

	/** Pixels between the stacked lines. */
	private static final int LINE_HEIGHT = 10;

	/**
	 * Paces one hint: it shows for {@code lifetime} ticks from the moment its reason first appears, then stays
	 * hidden until the reason changes or the nudge is cleared. A lifetime of zero or less shows it always.
	 */
	private static final class Nudge {
		/**
		 * Long.MIN_VALUE stands for "no reason yet". The first real reason always differs from it,
		 * so the window opens on first sight.
		 */
		private long reason = Long.MIN_VALUE;
		private long shownAt;

		boolean visible(final long now, final long reason, final int lifetime) {
			if (reason != this.reason) {
				this.reason = reason;
				this.shownAt = now;
			}
			/* The game clock can go backwards; restart the window rather than hiding the hint. */
			if (now < this.shownAt) this.shownAt = now;
			// This is a strict less-than, so a lifetime of 100 shows the hint from tick 0 to tick
			// 99. With a lifetime of zero or less, the start time is ignored.
			return lifetime <= 0 || now - this.shownAt < lifetime;
		}

		void clear() {
			this.reason = Long.MIN_VALUE;
		}
	}

	private static final Nudge STAT_NUDGE = new Nudge();
	private static final Nudge LEVEL_NUDGE = new Nudge();

	/** Draws the block; listens to nothing, polls {@link ClientLevelState} each frame. */
	public static final LayeredDraw.Layer OVERLAY = (graphics, deltaTracker) -> {
		final Gui gui = Minecraft.getInstance().gui;
		final int screenWidth = graphics.guiWidth();
		final int screenHeight = graphics.guiHeight();

		/* Nothing to read until the config has loaded. */
		if (!BKConfig.SPEC.isLoaded()) return;

		final Minecraft minecraft = Minecraft.getInstance();
		final LocalPlayer player = minecraft.player;
		if (player == null || minecraft.options.hideGui || player.isSpectator()) {
			return;
		}

		/* The shown level is capped at the curve's maximum. */
		final int level = Math.min(player.experienceLevel, RuneCurve.maxLevel());

		/* Sit above the taller of vanilla's left and right status stacks, and at least 68px up. */
		final int stack = Math.max(gui.leftHeight, gui.rightHeight);
		// The 9px clears the tallest stack, and the 68px floor keeps the block above the hotbar
		// even when both stacks are short.
		final int actionBar = Math.max(stack + 9, 68);
		final int centreX = screenWidth / 2 + BKConfig.COMMON.hudOffsetX.get();
		// The readout sits one line plus 4px above the action-bar height. A positive Y offset
		// lowers the whole block.
		final int y = screenHeight - actionBar - 4 - LINE_HEIGHT + BKConfig.COMMON.hudOffsetY.get();
		/* Each further line stacks upwards from here. */
		int nextY = y;

		if (BKConfig.COMMON.showHud.get()) {
			final MutableComponent readout = Component.translatable("hud.bk_levels.level", level)
				.append(Component.literal("   "))
				.append(Component.translatable("hud.bk_levels.offence", ClientLevelState.offence())
					.withStyle(style -> style.withColor(COLOUR_OFFENCE)))
				.append(Component.literal("   "))
				.append(Component.translatable("hud.bk_levels.defence", ClientLevelState.defence())
					.withStyle(style -> style.withColor(COLOUR_DEFENCE)))
				.append(Component.literal("   "))
				.append(Component.translatable("hud.bk_levels.runes", String.format("%,d", ClientLevelState.runes()))
					.withStyle(style -> style.withColor(COLOUR_RUNES)));

			drawCentred(graphics, minecraft, centreX, y, readout, COLOUR_LEVEL);
			// When the readout is hidden, the warnings take its slot at y rather than leaving a
			// gap.
			nextY = y - LINE_HEIGHT;
		}

		if (ClientLevelState.overLevelled()) {
			drawCentred(graphics, minecraft, centreX, nextY, Component.translatable("hud.bk_levels.over_level"),
				COLOUR_WARN);
			nextY -= LINE_HEIGHT;
		}
		// With no world loaded the clock reads 0. Nudge then treats this as time going backwards,
		// and the window restarts.
		final long now = minecraft.level == null ? 0 : minecraft.level.getGameTime();
		final int lifetime = BKConfig.COMMON.hudPromptTicks.get();

		/* Unspent stat points; the hint restarts whenever the number of points changes. */
		final boolean points = ClientLevelState.statPoints() > 0;
		// The point count itself is the reason. Going from 2 points to 1 restarts the window,
		// while staying at 2 never does.
		if (points && STAT_NUDGE.visible(now, ClientLevelState.statPoints(), lifetime)) {
			drawCentred(graphics, minecraft, centreX, nextY,
				Component.translatable("hud.bk_levels.stat_points", ClientLevelState.statPoints()),
				COLOUR_STAT);
			nextY -= LINE_HEIGHT;
		}
		// Clearing when there are no points means the same count showing up again later opens a
		// fresh window.
		if (!points) STAT_NUDGE.clear();

		/* A level you could reach with the runes you carry gets a faint cue; says nothing at the cap. */
		final boolean levelWaiting = level < RuneCurve.maxLevel()
			&& ClientLevelState.runes() >= RuneCurve.costToReach(level + 1);
		// The reason is the target level. Once that level is reached, the next target gives a new
		// reason and the cue shows again.
		if (levelWaiting && LEVEL_NUDGE.visible(now, level + 1, lifetime)) {
			drawCentred(graphics, minecraft, centreX, nextY, Component.translatable("hud.bk_levels.level_available"), COLOUR_DIM);
		}

		/* Re-arm the cue once the next level is no longer affordable. */
		if (!levelWaiting) LEVEL_NUDGE.clear();
	};

	/** Draw centred text at {@code centreX} with a one-pixel shadow so it reads on any background. */
	private static void drawCentred(final GuiGraphics graphics, final Minecraft minecraft, final int centreX,
		final int y, final Component text, final int colour) {
		graphics.drawString(minecraft.font, text, centreX - minecraft.font.width(text) / 2, y, colour, true);
	}
}
