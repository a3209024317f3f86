package com.velrivio.level;

/**
 * Implemented on players to hand over the health read from saved data, once.
 */
public interface LoadedPlayerHealth {
    /** Takes the loaded health; a non-finite value means there is none to restore. */
    float bk_levels$takeLoadedHealth();
}
