package com.velrivio.mob;

import com.velrivio.config.BKConfig;

import host.Main;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

/** Spawns a plain hostile mob (vanilla's zombie, which the stand-in host does not have); tells the mod its config changed. */
public final class Mobs {
    private static final ResourceLocation ZOMBIE = ResourceLocation.withDefaultNamespace("zombie");

    private Mobs() {
    }

    static final class Zombie extends Mob {
        Zombie(EntityType<? extends Mob> type, Level level) {
            super(type, level);
        }
    }

    public static synchronized EntityType<?> zombie() {
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(ZOMBIE)) {
            Registry.register(BuiltInRegistries.ENTITY_TYPE, ZOMBIE,
                    EntityType.Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).build("zombie"));
        }
        return BuiltInRegistries.ENTITY_TYPE.get(ZOMBIE);
    }

    /** A zombie added to the level at the position, as a natural spawn joins it. */
    public static LivingEntity spawn(ServerLevel level, double x, double y, double z) {
        LivingEntity mob = (LivingEntity) zombie().create(level);
        mob.moveTo(x, y, z, 0f, 0f);
        if (!level.addFreshEntity(mob)) throw new IllegalStateException("not added");
        return mob;
    }

    /** What FML posts when the config file changes (after values were set). */
    public static void reloadConfig() {
        Main.modBus().post(new ModConfigEvent.Reloading(
                new ModConfig(ModConfig.Type.COMMON, BKConfig.SPEC, "bk_levels-common.toml")));
    }
}
