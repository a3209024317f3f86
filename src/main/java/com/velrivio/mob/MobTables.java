package com.velrivio.mob;

import com.velrivio.config.BKConfig;

import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Config-driven value tables for dimension, biome, structure, and per-entity
 * spawn minimums.
 *
 * <p>Parsed tables are cached until {@link #invalidate()} is called.</p>
 */
public final class MobTables {

	/** Per-value ceiling for the dimension, biome and structure tables. */
	public static final int MAX_TABLE_VALUE = 100;

	/** Parsed tables, cached until invalidated. */
	private static volatile Tables cache;

	/**
	 * Minimums clamp to 1000 rather than MAX_TABLE_VALUE.
	 */
	private record Tables(LevelTable dimensions, LevelTable biomes,
			LevelTable structures, LevelTable minimums) {}

	/** Forgets the parsed tables; the next read re-parses the config. */
	public static void invalidate() {
		cache = null;
	}

	private static Tables tables() {
		// Read the volatile field once so a concurrent invalidate cannot null it between the check
		// and the return.
		Tables current = cache;
		if (current != null) {
			return current;
		}
		// Two threads may both parse; either result is equivalent, so the race only wastes work.
		current = new Tables(
				LevelTable.of(BKConfig.COMMON.dimensionLevels.get(), 0, MAX_TABLE_VALUE),
				LevelTable.of(BKConfig.COMMON.biomeLevels.get(), 0, MAX_TABLE_VALUE),
				LevelTable.of(BKConfig.COMMON.structureLevels.get(), 0, MAX_TABLE_VALUE),
				LevelTable.of(BKConfig.COMMON.entityMinimums.get(), 0, 1000));
		cache = current;
		return current;
	}

	/** The configured dimension value, or 0 when none matches. */
	public static int dimensionValue(Level level) {
		LevelTable table = tables().dimensions();
		if (table.isEmpty()) {
			return 0;
		}
		// Dimensions have no tag support here; tag entries are parsed but never consulted.
		return table.resolve(level.dimension().location(), OptionalInt.empty());
	}

	/**
	 * The configured biome value, resolved by the table's precedence: exact biome id,
	 * then the highest matching {@code #biome-tag} value, then {@code namespace:*},
	 * then {@code *}.
	 */
	public static int biomeValue(Level level, BlockPos pos) {
		LevelTable table = tables().biomes();
		if (table.isEmpty()) {
			return 0;
		}
		Holder<Biome> biome = level.getBiome(pos);
		OptionalInt fromTags = OptionalInt.empty();
		for (Map.Entry<ResourceLocation, Integer> entry : table.tags()) {
			// Skipping lower or equal values keeps the tag maximum while avoiding needless tag
			// checks.
			if (fromTags.isPresent() && entry.getValue() <= fromTags.getAsInt()) {
				continue; // cannot win the tag maximum; skip the tag query
			}
			if (biome.is(TagKey.create(Registries.BIOME, entry.getKey()))) {
				fromTags = OptionalInt.of(entry.getValue());
			}
		}
		ResourceLocation id = biome.unwrapKey()
				.map(ResourceKey::location)
				.orElse(null);
		// No id (a direct, unregistered holder): exact entries cannot apply.
		return id == null ? fromTags.orElse(0) : table.resolve(id, fromTags);
	}

	/**
	 * The configured structure value: the highest value among the structures present
	 * at the position whose start is valid there.
	 */
	public static int structureValue(Level level, BlockPos pos) {
		if (!(level instanceof ServerLevel serverLevel)) {
			// Client levels return 0 here, so client previews never include a structure term.
			return 0; // client side has no structure data
		}
		LevelTable table = tables().structures();
		if (table.isEmpty()) {
			return 0;
		}
		Registry<Structure> registry = serverLevel.registryAccess().registryOrThrow(Registries.STRUCTURE);
		int best = 0;
		for (Structure structure : serverLevel.structureManager().getAllStructuresAt(pos).keySet()) {
			int value = valueOfStructure(registry, table, structure);
			// Validity is only checked for a value that would raise the best, since the structure
			// lookup costs more.
			if (value > best && serverLevel.structureManager().getStructureAt(pos, structure).isValid()) {
				best = value;
			}
		}
		return best;
	}

	/**
	 * The entity type's configured spawn minimum, or 0, resolved by the table's
	 * precedence with the highest matching entity-type tag value.
	 */
	public static int entityMinimum(LivingEntity entity) {
		LevelTable table = tables().minimums();
		if (table.isEmpty()) {
			return 0;
		}
		EntityType<?> type = entity.getType();
		OptionalInt fromTags = OptionalInt.empty();
		for (Map.Entry<ResourceLocation, Integer> entry : table.tags()) {
			if (fromTags.isPresent() && entry.getValue() <= fromTags.getAsInt()) {
				continue; // cannot win the tag maximum; skip the tag query
			}
			if (type.is(TagKey.create(Registries.ENTITY_TYPE, entry.getKey()))) {
				fromTags = OptionalInt.of(entry.getValue());
			}
		}
		ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
		return id == null ? fromTags.orElse(0) : table.resolve(id, fromTags);
	}

	/**
	 * One structure → its table value. The exact id beats every tag; otherwise the
	 * highest declared tag value wins, then {@code namespace:*}, then {@code *}.
	 * Unregistered structures are worth 0.
	 */
	private static int valueOfStructure(Registry<Structure> registry, LevelTable table,
			Structure structure) {
		// Unregistered structures are worth 0 even if a "*" entry exists, unlike biomes and
		// entities.
		ResourceLocation id = registry.getKey(structure);
		if (id == null) {
			return 0;
		}
		Holder<Structure> holder = registry.getResourceKey(structure)
				.flatMap(registry::getHolder)
				.orElse(null);
		OptionalInt fromTags = OptionalInt.empty();
		// Without a holder tag entries cannot apply, but exact, namespace and "*" entries still
		// do.
		if (holder != null) {
			for (Map.Entry<ResourceLocation, Integer> entry : table.tags()) {
				if (fromTags.isPresent() && entry.getValue() <= fromTags.getAsInt()) {
					continue;
				}
				if (holder.is(TagKey.create(Registries.STRUCTURE, entry.getKey()))) {
					fromTags = OptionalInt.of(entry.getValue());
				}
			}
		}
		return table.resolve(id, fromTags);
	}
}
