package com.velrivio.mob;

import com.velrivio.config.BKConfig;
import com.velrivio.util.Blacklist;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The mob difficulty level: a single value assigned to a mob once.
 *
 * <p>The level comes from one place: {@link #compute} — a snapshot of the base
 * level plus the distance, world-age, table, and minimum terms described on
 * {@link Breakdown}. It is stored once per mob in the entity's persistent data
 * and reused on every later request.</p>
 */
public final class MobLevel {

	/**
	 * Nested under one root compound so this mod's keys sit beside other mods' persistent data.
	 */
	private static final String TAG_ROOT = "VelriVio";
	private static final String TAG_LEVEL = "MobLevel";

	/** No level assigned yet. */
	public static final int UNASSIGNED = -1;

	private MobLevel() {
	}

	/** The stored mob level, or {@link #UNASSIGNED} if none. Pure on-entity lookup. */
	public static int stored(Entity entity) {
		CompoundTag bk = entity.getPersistentData().getCompound(TAG_ROOT);
		// A missing key reads as UNASSIGNED, so a stored -1 would also look unassigned.
		return bk.contains(TAG_LEVEL) ? bk.getInt(TAG_LEVEL) : UNASSIGNED;
	}

	/** Persists {@code level} on the entity, alongside any other mod data there. */
	public static void store(Entity entity, int level) {
		CompoundTag data = entity.getPersistentData();
		CompoundTag bk = data.getCompound(TAG_ROOT);
		bk.putInt(TAG_LEVEL, level);
		// Put back explicitly; getCompound may return a fresh compound that is not attached when
		// the root is absent.
		data.put(TAG_ROOT, bk);
	}

	/**
	 * Resolves the mob's level, or {@link #UNASSIGNED} for a player or a mob
	 * exempted by the blacklist. Computed on first request and stored.
	 */
	public static int levelOf(LivingEntity entity) {
		// Players and blacklisted mobs are neither computed nor stored, so a later blacklist
		// change applies at once.
		if (entity instanceof Player || Blacklist.isBlacklisted(entity)) {
			return UNASSIGNED;
		}
		int level = stored(entity);
		// A stored level is returned as-is; config changes do not touch mobs that already have a
		// level.
		if (level != UNASSIGNED) {
			return level;
		}
		level = compute(entity);
		store(entity, level);
		return level;
	}

	/**
	 * The level a mob should have — the snapshot {@link #explain} takes at its
	 * position, with the entity's own type minimum applied.
	 */
	public static int compute(LivingEntity entity) {
		return explain(entity.level(), entity.blockPosition(), entity).level();
	}

	/**
	 * The mob level broken into its parts, for previews — {@link #compute} is
	 * exactly {@link #explain} with the entity's own type minimum, so the numbers
	 * shown here are the numbers a mob there is given.
	 *
	 * <p>The raw value is snapped to the configured level step and clamped to
	 * {@code [0, mobLevelCap]} — the cap after the minimum, so an over-cap minimum
	 * is reported as the cap it becomes. A type minimum snaps on its own before the
	 * max.</p>
	 */
	public record Breakdown(int base, int distance, int worldAge, int dimension, int biome,
			int structure, int minimum, int raw, int level) {}

	/** The mob level for a position — {@link #explain(Level, BlockPos, LivingEntity)}
	 * without the per-entity minimum, shared by entity-less previews. */
	public static Breakdown explain(Level level, BlockPos pos) {
		return explain(level, pos, null);
	}

	/** Builds the {@link Breakdown} for a position, optionally applying the entity's
	 * own type minimum. */
	public static Breakdown explain(Level level, BlockPos pos, LivingEntity entity) {
		int base = BKConfig.COMMON.mobBaseLevel.get();
		int distance = distanceBonus(level, pos);
		int worldAge = worldAgeBonus(level);
		int dimension = MobTables.dimensionValue(level);
		int biome = MobTables.biomeValue(level, pos);
		int structure = MobTables.structureValue(level, pos);
		// Entity-less previews have no type minimum, so they use 0.
		int minimum = entity == null ? 0 : MobTables.entityMinimum(entity);
		int step = BKConfig.COMMON.mobLevelStep.get();
		int raw = base + distance + worldAge + dimension + biome + structure;
		// Each side snaps separately: with step 5, raw 12 snaps to 10 and minimum 13 to 15, giving
		// 15.
		int stepped = Math.max(snap(raw, step), snap(minimum, step));
		// The cap comes after the minimum, so a minimum above the cap is lowered to the cap.
		int capped = Math.max(0, Math.min(BKConfig.COMMON.mobLevelCap.get(), stepped));
		return new Breakdown(base, distance, worldAge, dimension, biome, structure, minimum, raw,
				capped);
	}

	/** Rounds a level to the nearest multiple of {@code step} (non-positive levels
	 * become 0); steps of 0 or 1 leave it untouched. */
	public static int snap(int raw, int step) {
		if (step <= 1) {
			return raw;
		}
		// Raw values of 0 or below become 0 before rounding, so negative sums never round toward a
		// negative multiple.
		if (raw <= 0) {
			return 0;
		}
		// Half-up rounding: with step 5, 12 becomes 10 and 13 becomes 15.
		return ((raw + step / 2) / step) * step;
	}

	/**
	 * Distance-based progression: every {@code blocksPerMobLevel} blocks from the
	 * world's shared spawn point adds one level, capped at {@code maxDistanceBonus}.
	 * Positions are scaled by the dimension's coordinate scale before measuring.
	 */
	private static int distanceBonus(Level level, BlockPos pos) {
		BlockPos spawn = level.getSharedSpawnPos();
		return distanceLevels(pos.getX(), pos.getZ(), spawn.getX(), spawn.getZ(),
				level.dimensionType().coordinateScale(),
				BKConfig.COMMON.blocksPerMobLevel.get(),
				BKConfig.COMMON.maxDistanceBonus.get());
	}

	/** Pure distance-to-levels math: horizontal scaled distance from the spawn anchor,
	 * divided by the blocks per level and capped at {@code max}. */
	static int distanceLevels(int posX, int posZ, int spawnX, int spawnZ,
			double coordinateScale, int blocksPerLevel, int max) {
		// Only the position is scaled; the spawn is measured as is. With scale 8, x=100 counts as
		// 800 blocks.
		double dx = posX * coordinateScale - spawnX;
		double dz = posZ * coordinateScale - spawnZ;
		double distance = Math.sqrt(dx * dx + dz * dz);
		// Truncates, and a blocks-per-level below 1 is treated as 1 so it never divides by zero.
		int bonus = (int) (distance / Math.max(1, blocksPerLevel));
		return Math.min(bonus, max);
	}

	/**
	 * Ambient difficulty from how long this world has been around, capped at
	 * {@code maxWorldAgeBonus}. One day per game day (24000 ticks).
	 */
	private static int worldAgeBonus(Level level) {
		// Uses total game time, so skipping nights with /time set does not change it.
		long days = level.getGameTime() / 24000L;
		// Integer division: 7 days at 3 days per level gives 2.
		int bonus = (int) (days / BKConfig.COMMON.daysPerMobLevel.get());
		return Math.min(bonus, BKConfig.COMMON.maxWorldAgeBonus.get());
	}
}
