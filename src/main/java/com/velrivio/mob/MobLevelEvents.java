package com.velrivio.mob;

import com.velrivio.net.BKNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Assigns a mob its level when it joins the world and syncs it to tracking players. */
@EventBusSubscriber(modid = "bk_levels")
public final class MobLevelEvents {

	private MobLevelEvents() {
	}

	@SubscribeEvent
	public static void onJoin(EntityJoinLevelEvent event) {
		// Levels are decided on the server only; clients receive them via tracking sync.
		if (event.getLevel().isClientSide) return;
		if (!(event.getEntity() instanceof LivingEntity mob) || mob instanceof Player) return;

		// levelOf decides and persists the level, unless the blacklist exempts the mob.
		MobLevel.levelOf(mob);
	}

	/** Pushes the level to a player's client when they begin tracking the entity. */
	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (!(event.getTarget() instanceof LivingEntity mob) || mob instanceof Player) return;
		// Levels the mob now if tracking begins before onJoin has stored a level.
		int level = MobLevel.levelOf(mob);
		// Blacklisted mobs have no level and so no packet is sent.
		if (level != MobLevel.UNASSIGNED) {
			BKNetwork.sendMobLevel(player, mob.getId(), level);
		}
	}
}
