package com.velrivio.mob;

import com.velrivio.VelriVio;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.resources.ResourceLocation;

/**
 * One parsed difficulty table: {@code thing=level} pairs mapping a resource id (or
 * one of the {@code *} / {@code #tag} / {@code namespace:*} forms) to a flat mob-level
 * contribution.
 *
 * <p>Entries keep only the highest written value if a duplicate key slips through
 * {@link #parse}; callers get the raw map for previews and diagnostics, but matching
 * always goes through the indices built once here, so lookups do not re-parse strings
 * or re-walk the raw map per entity.</p>
 */
public final class LevelTable {

	/** The declared entries, keys as written — a stable, pre-parsed view of the config. */
	private final Map<String, Integer> raw;

	/**
	 * Indices built once in the constructor; later lookups read these and never re-parse keys.
	 */
	private final Map<ResourceLocation, Integer> byId = new LinkedHashMap<>();
	private final Map<ResourceLocation, Integer> byTag = new LinkedHashMap<>();
	private final Map<String, Integer> byNamespace = new LinkedHashMap<>();
	/**
	 * Null means no "*" entry; only the last "*" seen is kept, though parse already merged
	 * duplicates.
	 */
	private Integer global;

	private LevelTable(Map<String, Integer> raw) {
		this.raw = raw;
		for (Map.Entry<String, Integer> entry : raw.entrySet()) {
			String key = entry.getKey();
			int value = entry.getValue();
			if (key.equals("*")) {
				global = value;
			} else if (key.endsWith(":*")) {
				byNamespace.put(key.substring(0, key.length() - 2), value);
			} else {
				boolean tag = key.startsWith("#");
				// A "#" prefix marks a tag; both kinds parse the rest as a resource id.
				ResourceLocation id = ResourceLocation.tryParse(tag ? key.substring(1) : key);
				// An id that tryParse rejects is dropped here, after parse has already accepted
				// the line.
				if (id == null) {
					VelriVio.LOGGER.warn(
							"Ignoring mob level entry with an unparseable id: {}", key);
					continue;
				}
				(tag ? byTag : byId).put(id, value);
			}
		}
	}

	/** Builds a table, parsing the raw {@code thing=level} lines and clamping values to the
	 * given range. */
	public static LevelTable of(Collection<? extends String> entries, int min, int max) {
		return new LevelTable(parse(entries, min, max));
	}

	/**
	 * Parses raw {@code thing=level} lines leniently: entries without a {@code thing=level}
	 * shape (empty ids, missing levels) and non-numeric levels are ignored with a warning;
	 * entries naming the same thing twice keep the highest level; values clamp to
	 * {@code [min, max]}.
	 */
	public static Map<String, Integer> parse(Collection<? extends String> entries, int min,
			int max) {
		// Insertion order keeps config order, which the tag iteration in tags() relies on.
		Map<String, Integer> result = new LinkedHashMap<>();
		if (entries == null) {
			return result;
		}
		for (String raw : entries) {
			if (raw == null) {
				continue;
			}
			String entry = raw.trim();
			if (entry.isEmpty()) {
				continue;
			}
			int sep = entry.indexOf('=');
			// Rejects "=5" (no key) and "mob=" (no level); a missing '=' gives -1 and also fails.
			if (sep <= 0 || sep == entry.length() - 1) {
				VelriVio.LOGGER.warn(
						"Ignoring mob level entry without a 'thing=level' value: {}", entry);
				continue;
			}
			String key = entry.substring(0, sep).trim();
			String value = entry.substring(sep + 1).trim();
			// A bare "#" would become a tag with an empty id, so it is treated as empty.
			if (key.isEmpty() || key.equals("#")) {
				VelriVio.LOGGER.warn("Ignoring mob level entry with an empty id: {}", entry);
				continue;
			}
			int number;
			try {
				number = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				VelriVio.LOGGER.warn(
						"Ignoring mob level entry whose level is not a number: {}", entry);
				continue;
			}
			// Clamp before merging, so duplicates compare clamped values: with max 100, "a=150"
			// and "a=90" keep 100.
			number = Math.max(min, Math.min(max, number));
			Integer previous = result.get(key);
			// Duplicate keys keep the higher level, whatever their order in the config.
			result.put(key, previous == null ? number : Math.max(previous, number));
		}
		return result;
	}

	/** True when the table declares nothing, so lookups can short-circuit. */
	public boolean isEmpty() {
		// Checks the raw map, so a table whose only entries had unparseable ids is still not
		// empty.
		return raw.isEmpty();
	}

	/** Exact value by full resource id, if declared. */
	public OptionalInt exact(ResourceLocation id) {
		Integer value = byId.get(id);
		return value == null ? OptionalInt.empty() : OptionalInt.of(value);
	}

	/** Declared {@code #tag} entries in config order, for matching a registry value's tags. */
	public Iterable<Map.Entry<ResourceLocation, Integer>> tags() {
		return byTag.entrySet();
	}

	/** {@code namespace:*} value, if declared. */
	public OptionalInt namespace(String ns) {
		Integer value = byNamespace.get(ns);
		return value == null ? OptionalInt.empty() : OptionalInt.of(value);
	}

	/** The {@code *} catch-all value, if declared. */
	public OptionalInt global() {
		return global == null ? OptionalInt.empty() : OptionalInt.of(global);
	}

	/**
	 * Resolves one id through the table's precedence: exact id, then the caller's
	 * already-collected tag value, then {@code namespace:*}, then {@code *}, else 0.
	 */
	public int resolve(ResourceLocation id, OptionalInt fromTags) {
		// Order matters: an exact id beats any tag, a tag beats its namespace, and "*" is the last
		// resort.
		OptionalInt exact = exact(id);
		if (exact.isPresent()) return exact.getAsInt();
		if (fromTags.isPresent()) return fromTags.getAsInt();
		OptionalInt namespace = namespace(id.getNamespace());
		if (namespace.isPresent()) return namespace.getAsInt();
		return global().orElse(0);
	}

	/** Unmodifiable view of the declared entries, keys as written — for previews. */
	public Map<String, Integer> entries() {
		return Collections.unmodifiableMap(raw);
	}
}
