// Stand-in for FML's ModList: answers which mods are present from a setting.
package net.neoforged.fml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The present mod ids are this mod, "minecraft" and "neoforge", plus either the ids given to
 * {@link #setPresentMods} or, when none were given, the comma-separated system property "bk.mods".
 */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private static volatile Set<String> explicit;

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public static void setPresentMods(Collection<String> ids) {
        explicit = ids == null ? null : Set.copyOf(ids);
    }

    private Set<String> presentMods() {
        Set<String> ids = new LinkedHashSet<>(Set.of("bk_levels", "minecraft", "neoforge"));
        Set<String> given = explicit;
        if (given != null) {
            ids.addAll(given);
        } else {
            for (String id : System.getProperty("bk.mods", "").split(",")) {
                if (!id.isBlank()) ids.add(id.trim());
            }
        }
        return ids;
    }

    public boolean isLoaded(String modId) {
        return presentMods().contains(modId);
    }
}
