package com.velrivio.compat;

import net.minecraft.world.entity.player.Player;

/** The player instance available while Paraglider constructs server or client stamina. */
public interface ParagliderStaminaOwner {
    /**
     * Called with the player once the stamina object is built. Later capacity lookups use this
     * player.
     */
    void velrivio$bindStaminaOwner(Player player);
}
