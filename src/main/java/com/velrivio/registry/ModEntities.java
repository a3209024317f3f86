/*
 * Registers two miscellaneous entity types, a small seat entity used at sites of grace and a
 * bloodstain entity, both fire immune and tracked within eight chunks.
 */
package com.velrivio.registry;

import com.velrivio.bloodstain.BloodstainEntity;
import com.velrivio.grace.GraceSeatEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private ModEntities() {}

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "bk_levels");

    /**
     * A 0.25-block box. noSave keeps it out of saved chunk data, so it disappears on reload, and
     * noSummon stops the summon command from creating it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GraceSeatEntity>> GRACE_SEAT =
            ENTITIES.register("grace_seat",
                    () -> EntityType.Builder.<GraceSeatEntity>of(GraceSeatEntity::new, MobCategory.MISC)
                            .sized(0.25f, 0.25f)
                            .noSave()
                            .noSummon()
                            .fireImmune()
                            .clientTrackingRange(8)
                            .build("grace_seat"));

    /**
     * Registered under the id "rune_orb" despite the field name. It is saved, unlike the seat, and
     * sends position updates to clients every 20 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodstainEntity>> BLOODSTAIN =
            ENTITIES.register("rune_orb",
                    () -> EntityType.Builder.<BloodstainEntity>of(BloodstainEntity::new, MobCategory.MISC)
                            .sized(0.6f, 0.6f)
                            .fireImmune()
                            .clientTrackingRange(8)
                            .updateInterval(20)
                            .build("rune_orb"));
}
