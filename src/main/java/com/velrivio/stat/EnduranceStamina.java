/*
 * Computes the relative gain one identified modifier adds to an attribute, by reading a copy of
 * the attribute with and without that modifier. An optional floor modifier is taken out of the
 * copy and re-applied as a minimum on both readings. A floor that lifts the value therefore
 * neither hides nor inflates the modifier's share. Any non-finite, non-positive or non-increasing
 * result gives 0.
 */
package com.velrivio.stat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class EnduranceStamina {
    private EnduranceStamina() {}
    public static double proportionalBonus(AttributeInstance epic, ResourceLocation enduranceId) {
        return proportionalBonus(epic, enduranceId, null, 0);
    }

    // Relative gain the endurance modifier adds to the stamina value, optionally with a floor applied.
    public static double proportionalBonus(AttributeInstance epic, ResourceLocation enduranceId, ResourceLocation floorId, double floorMinimum) {
        if (epic == null || epic.getModifier(enduranceId) == null) return 0;
        // Works on a detached copy, so the player's instance is left untouched; the no-op callback
        // ignores change notifications.
        AttributeInstance baseline = new AttributeInstance(epic.getAttribute(), ignored -> {});
        baseline.replaceFrom(epic);
        boolean floored = floorId != null && Double.isFinite(floorMinimum) && floorMinimum > 0;
        if (floored) baseline.removeModifier(floorId);
        double effective = floored ? Math.max(floorMinimum, baseline.getValue()) : epic.getValue();
        baseline.removeModifier(enduranceId);
        double effectiveBaseline = floored ? Math.max(floorMinimum, baseline.getValue()) : baseline.getValue();
        if (!Double.isFinite(effectiveBaseline) || !Double.isFinite(effective) || effectiveBaseline <= 0 || effective <= effectiveBaseline) return 0;
        // Example: 150 with the modifier and 100 without gives 0.5.
        var value = effective / effectiveBaseline - 1;
        return Double.isFinite(value) ? value : 0;
    }
}
