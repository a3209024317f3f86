/*
 * Registers the three custom placement modifier types under the bk_levels namespace. Each type
 * hands back the matching modifier class's CODEC, so placed-feature data can name them as
 * rarity_count, distance_ring and grace_spacing.
 */
package com.velrivio.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModPlacements {
    private ModPlacements() {
    }

    /**
     * The holders resolve only after this register has been attached to the mod event bus; the
     * type() method of each modifier calls get() on them.
     */
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENT_MODIFIERS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "bk_levels");

    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<RarityCountPlacement>> RARITY_COUNT =
            PLACEMENT_MODIFIERS.register("rarity_count", () -> () -> RarityCountPlacement.CODEC);

    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<DistanceRingPlacement>> DISTANCE_RING =
            PLACEMENT_MODIFIERS.register("distance_ring", () -> () -> DistanceRingPlacement.CODEC);

    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<GraceSpacingPlacement>> GRACE_SPACING =
            PLACEMENT_MODIFIERS.register("grace_spacing", () -> () -> GraceSpacingPlacement.CODEC);
}
