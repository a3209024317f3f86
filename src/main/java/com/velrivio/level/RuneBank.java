package com.velrivio.level;

import com.velrivio.config.BKConfig;
import com.velrivio.net.BKNetwork;
import com.velrivio.progression.Milestones;

import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * The shared level logic: receiving runes, spending them to level up, and
 * forced level sets.
 *
 * <p>Two ways to level, layered on top of the rune curve
 * ({@link RuneCurve}):
 * <ul>
 *   <li><b>Auto:</b> gaining runes spends them on every
 *       {@code AutoLevelInterval} milestone the bank can pay for (not on the
 *       Souls curve). Several milestones can be crossed at once.
 *   <li><b>Manual:</b> spend runes to buy individual levels, one at a time,
 *       each at its curve cost.
 * </ul>
 *
 * <p>At the level cap ({@link RuneCurve#maxLevel()}) runes can be spent on
 * <b>champion levels</b> when they are enabled; each grants 1 stat point.
 * Forcing a level bypasses the cost entirely.
 */
public final class RuneBank {

	private RuneBank() {}

	// ---------------------------------------------------------------------
	// receiving runes
	// ---------------------------------------------------------------------

	/**
	 * Gives a player <b>recovered</b> runes. Unlike {@link #deposit}, the rune
	 * gain multiplier is not applied.
	 */
	public static void recover(ServerPlayer player, long points) {
		// Zero and negative amounts are ignored, so unlike deposit this path can never take runes
		// away.
		if (points <= 0) {
			return;
		}
		LevelData data = LevelCapability.of(player);
		data.addRunes(points);
		Milestones.award(player, "recover");
		autoLevel(player, data);
		mirror(player, data);
		BKNetwork.syncTo(player);
	}

	/**
	 * Gives a player rune points (positive amounts scaled by the rune gain
	 * multiplier) and immediately applies any auto-level milestones the new
	 * total crosses, spending the runes on them.
	 */
	public static void deposit(ServerPlayer player, int points) {
		if (points == 0) {
			return;
		}
		LevelData data = LevelCapability.of(player);
		// Only gains are scaled, and the result is rounded, so a small gain can round to nothing:
		// 10 points at ×0.04 is 0.4, which becomes 0. Negative amounts pass through unscaled and
		// withdraw runes.
		long awarded = points > 0
				? Math.round(points * BKConfig.COMMON.runeGainMultiplier.get()) : points;
		data.addRunes(awarded);
		autoLevel(player, data);
		mirror(player, data);
		BKNetwork.syncTo(player);
	}

	/** Spends runes on auto-level milestones until the bank can't reach the next one. */
	private static void autoLevel(ServerPlayer player, LevelData data) {
		// No automatic levelling on the Souls curve.
		if (BKConfig.COMMON.curveMode.get() == RuneCurve.Mode.SOULS) {
			return;
		}
		boolean leveled = false;
		while (data.getLevel() < RuneCurve.maxLevel()) {
			int next = RuneCurve.nextMilestone(data.getLevel());
			long cost = RuneCurve.costBetween(data.getLevel(), next);
			// A zero cost would let the loop spin without progress, so it stops instead.
			if (cost <= 0 || data.getRunes() < cost) {
				break;
			}
			data.addRunes(-cost);
			// This must run before setLevel, because the point count is taken from the old level.
			// For example, jumping from 7 to 10 grants 3 points.
			grantLevels(data, next - data.getLevel());
			data.setLevel(next);
			leveled = true;
		}
		// This runs on every auto-level pass, so runes earned at the cap flow straight into
		// champion levels.
		if (buyChampionLevels(data)) {
			leveled = true;
		}
		if (leveled) {
			levelUpFx(player);
		}
	}

	/**
	 * Champion levels bought from the automatic flow (e.g. runes earned while
	 * already max level). Returns whether any were bought.
	 */
	private static boolean buyChampionLevels(LevelData data) {
		if (!BKConfig.COMMON.championLevelsEnabled.get()
				|| data.getLevel() < RuneCurve.maxLevel()) {
			return false;
		}
		long cost = BKConfig.COMMON.championLevelCost.get();
		int max = BKConfig.COMMON.championLevelMax.get();
		boolean bought = false;
		// Hold back enough runes to pay a respec at its current price before
		// spending any on champion levels.
		long respecReserve = BKConfig.COMMON.respecFlatCost.get()
				+ (long) BKConfig.COMMON.respecCostPerLevel.get() * data.getLevel();
		// Spending leaves the respec reserve untouched. With a flat cost of 1000, 50 per level,
		// level 100, a champion cost of 2000 and 10000 runes, the reserve is 6000 and two levels
		// are bought. A max of zero or less means no limit.
		while (data.getRunes() - respecReserve >= cost
				&& (max <= 0 || data.getChampionLevel() < max)) {
			data.addRunes(-cost);
			data.setChampionLevel(data.getChampionLevel() + 1);
			data.addStatPoints(1);
			bought = true;
		}
		return bought;
	}

	// ---------------------------------------------------------------------
	// manual buying
	// ---------------------------------------------------------------------

	/**
	 * Buys up to {@code times} individual levels, each at its curve cost.
	 * Once the cap is reached this buys champion levels instead. Returns the
	 * number of levels actually bought.
	 */
	public static int buyLevels(ServerPlayer player, int times) {
		LevelData data = LevelCapability.of(player);

		// Past the cap: spend the same runes on champion levels.
		if (data.getLevel() >= RuneCurve.maxLevel()) {
			return buyChampionLevels(player, times);
		}

		int bought = 0;
		while (bought < times && data.getLevel() < RuneCurve.maxLevel()) {
			long cost = RuneCurve.costToReach(data.getLevel() + 1);
			if (data.getRunes() < cost) {
				break;
			}
			data.addRunes(-cost);
			// The level is raised before the next cost is read, so each loop pass prices the
			// following level.
			data.setLevel(data.getLevel() + 1);
			grantLevels(data, 1);
			bought++;
		}
		if (bought > 0) {
			Milestones.award(player, "level");
			// Runes left over after manual buys may still reach an auto-level milestone or a
			// champion level.
			autoLevel(player, data);
			levelUpFx(player);
			mirror(player, data);
			BKNetwork.syncTo(player);
		}
		return bought;
	}

	/**
	 * Buys up to {@code times} champion levels (at most 100 per call). Each
	 * costs {@code ChampionLevelCost} runes and grants 1 stat point. Returns
	 * the number bought.
	 */
	public static int buyChampionLevels(ServerPlayer player, int times) {
		LevelData data = LevelCapability.of(player);
		// Only available when enabled and at the cap.
		if (!BKConfig.COMMON.championLevelsEnabled.get()
				|| data.getLevel() < RuneCurve.maxLevel()) {
			return 0;
		}
		long cost = BKConfig.COMMON.championLevelCost.get();
		int max = BKConfig.COMMON.championLevelMax.get();
		int bought = 0;
		// Each call buys 0 to 100 levels. Unlike the automatic path, no respec reserve is held
		// back here. A max of exactly 0 means no limit, and the MAX_VALUE check keeps the +1 from
		// overflowing.
		while (bought < Math.min(100, Math.max(0, times))
				&& data.getRunes() >= cost
				&& data.getChampionLevel() < Integer.MAX_VALUE
				&& (max == 0 || data.getChampionLevel() < max)) {
			data.addRunes(-cost);
			data.setChampionLevel(data.getChampionLevel() + 1);
			data.addStatPoints(1);
			bought++;
		}
		if (bought > 0) {
			levelUpFx(player);
			mirror(player, data);
			BKNetwork.syncTo(player);
		}
		return bought;
	}

	// ---------------------------------------------------------------------
	// privileged level changes
	// ---------------------------------------------------------------------

	/** Forces the player to exactly {@code newLevel} (clamped to 1..cap). */
	public static void setLevel(ServerPlayer player, int newLevel) {
		LevelData data = LevelCapability.of(player);
		// The runes are left untouched, so forcing a level neither costs nor refunds anything.
		// Moving from level 10 to 25 adds 15 stat points, and moving to 5 removes 5.
		int level = Math.max(1, Math.min(newLevel, RuneCurve.maxLevel()));
		// Adjust stat points by the delta so already-raised stats are kept.
		data.addStatPoints(level - data.getLevel());
		data.setLevel(level);
		mirror(player, data);
		// This pushes the mirrored level, progress and total straight into the client's vanilla XP
		// bar.
		player.connection.send(new ClientboundSetExperiencePacket(
				player.experienceProgress, player.totalExperience, player.experienceLevel));
		BKNetwork.syncTo(player);
	}

	// ---------------------------------------------------------------------
	// helpers
	// ---------------------------------------------------------------------

	private static void grantLevels(LevelData data, int levels) {
		// Each level gained grants one stat point.
		data.addStatPoints(levels);
	}

	private static void levelUpFx(ServerPlayer player) {
		// A null player means every nearby listener hears the sound, the levelling player
		// included.
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
				SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1, 1);
	}

	// ---------------------------------------------------------------------
	// costs and charging
	// ---------------------------------------------------------------------

	/** The configured flat XP cost. */
	public static int flatCost() {
		return BKConfig.COMMON.flatXpCost.get();
	}

	/**
	 * Whether the player can afford to spend {@code cost} runes. Creative
	 * players are exempt.
	 */
	public static boolean canAfford(Player player, long cost) {
		if (player.getAbilities().instabuild) {
			return true;
		}
		return LevelCapability.of(player).getRunes() >= cost;
	}

	/**
	 * Charges {@code cost} runes. Creative players are free (see
	 * {@link #canAfford}). Returns {@code false} when the player can't afford it.
	 */
	public static boolean charge(Player player, long cost) {
		if (player.getAbilities().instabuild) {
			return true; // creative is free; no debit
		}
		// A cost of zero or less always succeeds and debits nothing.
		if (cost <= 0) {
			return true;
		}
		LevelData data = LevelCapability.of(player);
		if (data.getRunes() < cost) {
			return false;
		}
		data.addRunes(-cost);
		// Only server-side players get mirrored and synced; a client-side Player is only debited.
		if (player instanceof ServerPlayer serverPlayer) {
			mirror(serverPlayer, data);
			BKNetwork.syncTo(serverPlayer);
		}
		return true;
	}

	/**
	 * The rune cost of the next thing buyable from {@code data}'s state: the
	 * next level below the cap, or (at the cap, when champion levels are on)
	 * one champion level. {@code 0} when nothing further can be bought.
	 */
	public static long nextCost(LevelData data) {
		if (data.getLevel() < RuneCurve.maxLevel()) {
			return RuneCurve.costToReach(data.getLevel() + 1);
		}
		return BKConfig.COMMON.championLevelsEnabled.get()
				? BKConfig.COMMON.championLevelCost.get() : 0;
	}

	// ---------------------------------------------------------------------

	/**
	 * Mirrors the level, the progress toward the next cost, and the banked
	 * runes into vanilla's level / progress bar / total-XP fields.
	 */
	public static void mirror(ServerPlayer player, LevelData data) {
		player.experienceLevel = data.getLevel();
		// At the cap with champion levels off, the cost is 0, so the progress bar stays empty.
		long toNext = nextCost(data);
		float progress = 0f;
		if (toNext > 0) {
			// The value is capped below 1 so the bar never looks full. For example, 500 runes
			// toward a cost of 1000 shows 0.5.
			progress = (float) Math.min(0.9999, data.getRunes() / (double) toNext);
		}
		player.experienceProgress = progress;
		// The bank is a long, so it is clamped to fit vanilla's int field.
		player.totalExperience = (int) Math.min(Integer.MAX_VALUE, data.getRunes());
	}
}
