package com.velrivio.level;

import com.velrivio.stat.StatEffects;

import net.minecraft.world.entity.player.Player;

/**
 * Health handling around loading and cloning players.
 *
 * Health read from saved data is applied once after login. On clone, a death
 * revives to the new maximum health; otherwise the previous health is kept,
 * capped at the new maximum.
 */

public final class PlayerHealthLifecycle {
    private PlayerHealthLifecycle() {}

    /**
     * The value is taken once through the interface, and a non-finite value means there is nothing
     * to restore.
     */
    public static void restoreLoadedHealth(Player player) {
        if (!(player instanceof LoadedPlayerHealth loaded)) return;
        float saved = loaded.bk_levels$takeLoadedHealth();
        if (!Float.isFinite(saved)) return;
        float current = player.getHealth();
        // Only raise the health of a living player, never lower it.
        if (saved > current && current > 0.0F) {
            // Capped at max health; a saved 30 with a max of 20 gives 20.
            player.setHealth(Math.min(saved, player.getMaxHealth()));
        }
    }

    public static void afterClone(Player original, Player replacement, boolean death) {
        StatEffects.refresh(replacement);
        // A death revives at full max health. Otherwise, for example, health 15 with a new max of
        // 10 gives 10.
        replacement.setHealth(death ? replacement.getMaxHealth()
                : Math.min(original.getHealth(), replacement.getMaxHealth()));
    }
}
