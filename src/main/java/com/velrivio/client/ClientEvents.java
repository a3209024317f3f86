package com.velrivio.client;

import com.velrivio.VelriVio;
import com.velrivio.client.compat.XaeroBonfires;
import com.velrivio.client.grace.BloodstainRenderer;
import com.velrivio.client.grace.BonfireSwordRenderer;
import com.velrivio.client.grace.GraceSeatRenderer;
import com.velrivio.client.grace.GraceSession;
import com.velrivio.client.grace.SmithScreen;
import com.velrivio.config.BKConfig;
import com.velrivio.registry.ModBlockEntities;
import com.velrivio.registry.ModEntities;
import com.velrivio.registry.ModItems;
import com.velrivio.registry.ModMenus;

import java.util.HashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Client-only event handlers, split between the mod bus for registration and the game bus for
 * runtime hooks.
 */
public final class ClientEvents {
    private ClientEvents() {}

    @EventBusSubscriber(modid = "bk_levels", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {}

        @SubscribeEvent
        public static void registerOverlays(RegisterGuiLayersEvent event) {
            event.registerAboveAll(VelriVio.id("level_readout"), LevelHud.OVERLAY);
            event.registerAboveAll(VelriVio.id("flask_charges"), FlaskHud.OVERLAY);
        }

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.BLOODSTAIN.get(), BloodstainRenderer::new);
            event.registerEntityRenderer(ModEntities.GRACE_SEAT.get(), GraceSeatRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.SITE_OF_GRACE.get(), BonfireSwordRenderer::new);
        }

        @SubscribeEvent
        public static void screens(RegisterMenuScreensEvent event) {
            event.register(ModMenus.SMITHING.get(), (menu, inventory, title) -> new SmithScreen(menu, inventory, title));
        }

        @SubscribeEvent
        public static void registerExtraModels(ModelEvent.RegisterAdditional event) {
            event.register(BonfireSwordRenderer.SWORD_MODEL);
        }

        @SubscribeEvent
        public static void clientSetup(FMLClientSetupEvent event) {
            // Deferred with enqueueWork because item property registration is not done on the
            // parallel setup thread.
            event.enqueueWork(() -> ItemProperties.register(ModItems.ESTUS_FLASK.get(),
                    VelriVio.id("fill"), (stack, level, entity, seed) -> ClientFlaskState.fillRatio()));
        }
    }

    @EventBusSubscriber(modid = "bk_levels", value = Dist.CLIENT)
    public static final class ForgeBus {
        private ForgeBus() {}

        /** Drop a mob's cached level the moment it leaves the world, so the map stays bounded. */
        @SubscribeEvent
        public static void entityLeft(EntityLeaveLevelEvent event) {
            if (event.getLevel().isClientSide) ClientLevelState.forget(event.getEntity().getId());
        }

        /** Advances the grace session each client tick, and registers the map markers once the map is there. */
        @SubscribeEvent
        public static void clientTick(ClientTickEvent.Post event) {
            GraceSession.tick();
            if (ModList.get().isLoaded("xaeroworldmap")) XaeroBonfires.tick();
        }

        /** Wipe client caches so they cannot leak into the next world. */
        @SubscribeEvent
        public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
            ClientLevelState.clear();
            ClientFlaskState.clear();
            // Resets key state too, so a key held at logout does not stay active in the next
            // session.
            ModKeys.ForgeBus.reset();
        }

        /** Prefix the level badge onto nameplates of non-player living entities near the player. */
        @SubscribeEvent
        public static void nameTag(RenderNameTagEvent event) {
            // The spec may not be loaded yet during early client rendering; reading a config value
            // before then would fail.
            if (!BKConfig.SPEC.isLoaded() || !BKConfig.COMMON.showMobLevels.get()) return;
            Entity entity = event.getEntity();
            // Mobs only; players are skipped.
            if (!(entity instanceof LivingEntity) || entity instanceof Player) return;
            int level = ClientLevelState.mobLevel(entity.getId());
            // -1 is the map's default, meaning the server never sent a level for this entity.
            if (level < 0) return;

            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player == null) return;

            // Only within the configured distance.
            double max = BKConfig.COMMON.mobLevelDistance.get();
            if (minecraft.player.distanceTo(entity) > max) return;

            boolean looked = minecraft.crosshairPickEntity == entity;
            if (BKConfig.COMMON.mobLevelsOnlyWhenLookedAt.get() && !looked) return;
            // "Through walls" defeats the LoS gate; only cross-reference the world when it is actually off.
            if (!BKConfig.COMMON.mobLevelsThroughWalls.get() && !lineOfSightCached(minecraft, entity)) return;

            MutableComponent badge = Component.translatable("nameplate.bk_levels.mob_level", level)
                    .withStyle(colourFor(level));
            // When the name is showing anyway, the badge is prefixed to it; otherwise the badge
            // replaces the default content.
            boolean named = entity.hasCustomName() || looked;
            event.setContent(named
                    ? Component.empty().append(badge).append(Component.literal(" ")).append(event.getContent())
                    : badge);
            // Forces rendering so unnamed mobs, which normally show no nameplate, still display
            // the badge.
            event.setCanRender(TriState.TRUE);
        }

        // Line-of-sight results, cached per entity for a few ticks.
        private static final HashMap<Integer, long[]> LOS_CACHE = new HashMap<>();
        private static final int LOS_REFRESH_TICKS = 5;

        /** Line-of-sight answer, reused for a few ticks. */
        private static boolean lineOfSightCached(Minecraft minecraft, Entity entity) {
            if (minecraft.level == null || minecraft.player == null) return false;
            long now = minecraft.level.getGameTime();
            long[] cached = LOS_CACHE.get(entity.getId());
            // Index 0 is the game time of the check and index 1 is 1 for visible, 0 for blocked;
            // results younger than 5 ticks are reused, and none from a later time (another world's).
            if (cached != null && now >= cached[0] && now - cached[0] < LOS_REFRESH_TICKS) return cached[1] != 0L;
            // Wiping the whole map past 512 entries means every entry is recomputed at most one
            // check later.
            if (LOS_CACHE.size() > 512) LOS_CACHE.clear(); // bounds it without a full LRU
            boolean visible = minecraft.player.hasLineOfSight(entity);
            LOS_CACHE.put(entity.getId(), new long[] {now, visible ? 1L : 0L});
            return visible;
        }

        /** Tint by the gap between the player's higher of offence and defence and the mob's level: green, yellow, gold, red. */
        private static ChatFormatting colourFor(int mobLevel) {
            int reference = Math.max(ClientLevelState.defence(), ClientLevelState.offence());
            int delta = reference - mobLevel;
            // Example: reference 20 against a level-14 mob gives delta 6, green; a level-36 mob
            // gives -16, red.
            if (delta >= 6) return ChatFormatting.GREEN;
            if (delta >= -5) return ChatFormatting.YELLOW;
            if (delta >= -15) return ChatFormatting.GOLD;
            return ChatFormatting.RED;
        }
    }
}
