/*
 * Records the hostile mobs around a bonfire when a player uses it, and on later rests puts
 * survivors back where they were recorded and recreates the ones that died, each healed and
 * calmed. remember stores each mob's saved NBT in a per-bonfire roster in EncounterData and tags
 * the live mob with the bonfire's packed position. rest calls remember first, then restores roster
 * entries once the cooldown has passed. died marks a tagged mob's entry as dead so rest knows to
 * rebuild it. Both public methods return false only when a mob they examine is targeting a
 * different player.
 */
package com.velrivio.grace;

import com.velrivio.VelriVio;
import com.velrivio.config.BKConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Bonfire-scoped encounter resets. */
@EventBusSubscriber(modid = "bk_levels")
public final class BonfireEncounters {
    /**
     * Persistent-data key on a mob holding the packed position of the bonfire whose roster lists
     * it; died reads it to find that roster.
     */
    private static final String ANCHOR = "bk_levels:encounter";
    private static final TagKey<EntityType<?>> EXCLUDED = TagKey.create(Registries.ENTITY_TYPE, VelriVio.id("no_bonfire_reset"));
    private BonfireEncounters() {}

    /**
     * Rejects anything not hostile, named, riding or ridden, tamed, in the excluded tag, on the
     * config list, or matching the id prefixes or containing "boss". rest checks again before
     * restoring, so a mob that was named or tamed after recording is left alone.
     */
    private static boolean eligible(Mob mob) {
        if (!(mob instanceof Enemy) || mob.hasCustomName() || mob.isPassenger() || mob.isVehicle()) return false;
        if (mob instanceof TamableAnimal tame && tame.isTame()) return false;
        if (mob.getType().is(EXCLUDED)) return false;
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
        if (id.startsWith("cataclysm:") || id.startsWith("mowziesmobs:") || id.startsWith("block_factorys_bosses:")
                || id.startsWith("fdbosses:") || id.startsWith("iceandfire:") || id.contains("boss")) return false;
        return !BKConfig.COMMON.resetExcludedEntities.get().contains(id);
    }

    public static boolean remember(ServerPlayer player, BlockPos pos) {
        if (!BKConfig.COMMON.encounterResets.get()) return true;
        ServerLevel level = player.serverLevel();
        EncounterData data = EncounterData.get(level);
        long bonfire = pos.asLong();
        CompoundTag roster = data.rosters.get(bonfire);
        // A non-empty roster is kept, so each bonfire's snapshot is taken once; an empty roster is
        // rebuilt on the next call.
        if (roster != null && !roster.getList("Enemies", Tag.TAG_COMPOUND).isEmpty()) return true;
        roster = new CompoundTag();
        roster.putLong("Bonfire", bonfire);
        ListTag enemies = new ListTag();
        AABB possible = new AABB(pos).inflate(BKConfig.COMMON.encounterRadius.get());
        for (Mob mob : level.getEntitiesOfClass(Mob.class, possible, BonfireEncounters::eligible)) {
            // The cap is checked before adding, so the roster holds at most encounterMaxEnemies
            // entries.
            if (enemies.size() >= BKConfig.COMMON.encounterMaxEnemies.get()) break;
            // Mobs already anchored to a bonfire are skipped, so each mob is listed in one roster
            // only.
            if (mob.getPersistentData().contains(ANCHOR)) continue;
            // Returning here stores nothing and anchors no mob, because both happen after the
            // loop.
            if (mob.getTarget() instanceof ServerPlayer target && target != player) return false;
            CompoundTag mobTag = new CompoundTag();
            // Skips mobs that fail to save or whose NBT text exceeds 128 * 1024 = 131072
            // characters.
            if (!mob.save(mobTag) || mobTag.toString().length() > 128 * 1024) continue;
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", mob.getUUID());
            entry.put("Home", mobTag);
            entry.putBoolean("Dead", false);
            enemies.add(entry);
        }
        roster.put("Enemies", enemies);
        data.rosters.put(bonfire, roster);
        for (Tag tag : enemies) {
            Entity existing = level.getEntity(((CompoundTag) tag).getUUID("Id"));
            // Anchoring happens after the save, so the stored snapshots never contain the anchor
            // key.
            if (existing != null) existing.getPersistentData().putLong(ANCHOR, bonfire);
        }
        data.setDirty();
        return true;
    }

    public static boolean rest(ServerPlayer player, BlockPos pos) {
        if (!BKConfig.COMMON.encounterResets.get()) return true;
        if (!remember(player, pos)) return false;
        ServerLevel level = player.serverLevel();
        EncounterData data = EncounterData.get(level);
        long bonfire = pos.asLong();
        CompoundTag roster = data.rosters.get(bonfire);
        long now = level.getGameTime();
        // Game time is in ticks: with a cooldown of 6000 and LastReset at 10000, rests before tick
        // 16000 change nothing but still return true.
        if (roster.contains("LastReset") && now - roster.getLong("LastReset") < BKConfig.COMMON.encounterCooldown.get()) return true;

        ListTag enemies = roster.getList("Enemies", Tag.TAG_COMPOUND);
        // Every listed mob is checked before any is touched, so a blocked rest changes nothing.
        for (Tag tag : enemies) {
            Entity live = level.getEntity(((CompoundTag) tag).getUUID("Id"));
            if (live instanceof Mob mob && mob.getTarget() instanceof ServerPlayer target && target != player) return false;
        }
        for (Tag tag : enemies) {
            CompoundTag entry = (CompoundTag) tag;
            if (!entry.hasUUID("Id")) continue;
            Entity existing = level.getEntity(entry.getUUID("Id"));
            // A copy is handed on, so the stored snapshot is not the tag that load or
            // loadEntityRecursive receives.
            CompoundTag home = entry.getCompound("Home").copy();
            ListTag posTag = home.getList("Pos", Tag.TAG_DOUBLE);
            if (posTag.size() != 3) continue;
            double x = posTag.getDouble(0), y = posTag.getDouble(1), z = posTag.getDouble(2);
            BlockPos homePos = BlockPos.containing(x, y, z);
            // Skips entries whose home chunk is not loaded, and mobs that are absent without a
            // recorded death.
            if (!level.hasChunkAt(homePos) || (existing == null && !entry.getBoolean("Dead"))) continue;
            if (existing instanceof Mob mob && mob.isAlive()) {
                if (!eligible(mob)) continue;
                // Moves the current bounding box to the home position and skips the mob if that
                // spot is obstructed.
                if (!level.noCollision(mob, mob.getBoundingBox().move(x - mob.getX(), y - mob.getY(), z - mob.getZ()))) continue;
                // Loading the snapshot restores the recorded position and state; the anchor must
                // be set again because the snapshot predates it.
                mob.load(home);
                mob.getPersistentData().putLong(ANCHOR, bonfire);
                reset(mob);
            } else if (entry.getBoolean("Dead") && existing == null) {
                // The entity is rebuilt from its snapshot, so it keeps its saved UUID and stays
                // matched to this entry.
                Entity restored = EntityType.loadEntityRecursive(home, level, found -> found);
                if (restored instanceof Mob mob && eligible(mob) && level.noCollision(mob, mob.getBoundingBox())) {
                    mob.getPersistentData().putLong(ANCHOR, bonfire);
                    reset(mob);
                    // Dead is cleared only after a successful spawn, so a failed spawn is retried
                    // on the next rest.
                    if (level.addFreshEntity(mob)) entry.putBoolean("Dead", false);
                }
            }
        }
        // The timestamp is set even when entries were skipped, which starts a new cooldown.
        roster.putLong("LastReset", now);
        data.setDirty();
        return true;
    }

    /**
     * Clears combat state after a restore: full health, no effects or fire, no path or target,
     * zero motion, and reset damage timers and fall distance.
     */
    private static void reset(Mob mob) {
        mob.setHealth(mob.getMaxHealth());
        mob.removeAllEffects();
        mob.clearFire();
        mob.getNavigation().stop();
        mob.setTarget(null);
        mob.setDeltaMovement(Vec3.ZERO);
        mob.hurtTime = 0;
        mob.invulnerableTime = 0;
        mob.fallDistance = 0F;
    }

    /**
     * Runs at lowest priority, after handlers registered at other priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void died(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)
                || !mob.getPersistentData().contains(ANCHOR)) return;
        EncounterData data = EncounterData.get(level);
        // The anchor value is the roster key; if that roster no longer exists, the death is
        // ignored.
        CompoundTag roster = data.rosters.get(mob.getPersistentData().getLong(ANCHOR));
        if (roster == null) return;
        for (Tag tag : roster.getList("Enemies", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) tag;
            if (entry.hasUUID("Id") && entry.getUUID("Id").equals(mob.getUUID())) {
                entry.putBoolean("Dead", true);
                data.setDirty();
                return;
            }
        }
    }
}
