// Stand-in for Epic Fight's WeaponTypeReloadListener: the weapon type presets by name.
package yesman.epicfight.world.capabilities.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.item.Item;

public final class WeaponTypeReloadListener {
    private static final Map<String, Function<Item, CapabilityItem>> PRESETS = new HashMap<>();

    private WeaponTypeReloadListener() {}

    public static Function<Item, CapabilityItem> get(String name) {
        return PRESETS.get(name);
    }
}
