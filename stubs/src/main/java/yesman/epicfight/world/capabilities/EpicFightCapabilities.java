// Stand-in for Epic Fight's EpicFightCapabilities: item capabilities by item, entity patches by entity.
package yesman.epicfight.world.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public final class EpicFightCapabilities {
    private static final Map<Item, CapabilityItem> ITEMS = new HashMap<>();
    private static final Map<Entity, Object> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {}

    /** Gives an item its weapon capability (what Epic Fight's weapon data does). */
    public static void setItemCapability(Item item, CapabilityItem capability) {
        ITEMS.put(item, capability);
    }

    /** The stack's capability; null for an empty stack or an item Epic Fight knows nothing of. */
    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        return stack.isEmpty() ? null : ITEMS.get(stack.getItem());
    }

    /** The entity's patch when it is of the given type: players get a LocalPlayerPatch on first use. */
    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        if (entity == null) return null;
        Object patch = PATCHES.computeIfAbsent(entity, e -> e instanceof Player ? new LocalPlayerPatch() : null);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }
}
