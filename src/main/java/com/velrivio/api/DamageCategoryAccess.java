package com.velrivio.api;

/**
 * Per-event state used by {@link DamageBonuses} to track additive category
 * bonuses and the carried flat part of the amount.
 */
public interface DamageCategoryAccess {

    /** Accumulated additive bonus for a damage category. */
    double velrivio$getBonus(int category);

    /**
     * DamageBonuses only writes here after checking that the new total is finite.
     */
    void velrivio$setBonus(int category, double value);

    /** Flat part recorded by the last {@link #velrivio$track} call. */
    float velrivio$flat();

    /** Amount recorded by the last {@link #velrivio$track} call. */
    float velrivio$lastAmount();

    /** Record the carried flat part and the amount it belongs to. */
    void velrivio$track(float flat, float lastAmount);
}
