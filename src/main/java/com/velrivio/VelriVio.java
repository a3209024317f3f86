/*
 * Entry point for the mod. The constructor wires everything onto the mod bus: attachments, the
 * common config spec, attributes, items, blocks, entities, menus, tabs, placements, lifecycle
 * listeners and networking. It then hooks damage handling and optional compatibility onto the game
 * bus. Loading and reloading this mod's config both re-derive the damage-bonus gate and invalidate
 * the derived caches through refreshCaches; a reload also notifies the damage rules. id() builds
 * every resource location under the mod's namespace.
 */
package com.velrivio;

import com.velrivio.api.DamageBonuses;
import com.velrivio.combat.DamageEvents;
import com.velrivio.compat.ISBCompat;
import com.velrivio.config.BKConfig;
import com.velrivio.damage.DamageRuleEvents;
import com.velrivio.damage.DamageRules;
import com.velrivio.gear.GearRanges;
import com.velrivio.level.LevelCapability;
import com.velrivio.level.RuneCurve;
import com.velrivio.mob.MobTables;
import com.velrivio.net.BKNetwork;
import com.velrivio.registry.ModAttributes;
import com.velrivio.registry.ModBlockEntities;
import com.velrivio.registry.ModBlocks;
import com.velrivio.registry.ModCreativeTab;
import com.velrivio.registry.ModEntities;
import com.velrivio.registry.ModItems;
import com.velrivio.registry.ModMenus;
import com.velrivio.spell.SpellRules;
import com.velrivio.starterarmor.StarterArmor;
import com.velrivio.starterweapon.StarterWeaponItems;
import com.velrivio.stat.StatEffects;
import com.velrivio.util.Blacklist;
import com.velrivio.weapon.WeaponProfiles;
import com.velrivio.world.ModPlacements;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(VelriVio.MOD_ID)
public class VelriVio {
    /**
     * The namespace differs from the class name and is the one id() and every registry use, so
     * changing it moves all registered ids.
     */
    public static final String MOD_ID = "bk_levels";
    public static final Logger LOGGER = LoggerFactory.getLogger("BK's MMO Level");

    public VelriVio(IEventBus modBus, ModContainer modContainer) {
        LevelCapability.ATTACHMENTS.register(modBus);
        // Registering the COMMON spec here is what later makes the loader post the Loading and
        // Reloading events that onConfigLoad and onConfigReload listen for.
        modContainer.registerConfig(ModConfig.Type.COMMON, BKConfig.SPEC);

        ModAttributes.ATTRIBUTES.register(modBus);
        modBus.addListener(ModAttributes::onAttributeModification);
        ModItems.ITEMS.register(modBus);
        StarterArmor.init(modBus);
        StarterWeaponItems.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.BLOCK_ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModCreativeTab.TABS.register(modBus);
        ModPlacements.PLACEMENT_MODIFIERS.register(modBus);

        modBus.addListener(this::onConfigLoad);
        modBus.addListener(this::onConfigReload);
        modBus.addListener(this::onCommonSetup);
        modBus.addListener(BKNetwork::register);

        DamageEvents.register();
        NeoForge.EVENT_BUS.register(DamageRuleEvents.class);
        ISBCompat.registerIfPresent();
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // Common setup runs in parallel across mods, so enqueueWork defers this call to the main
        // thread after the parallel phase.
        event.enqueueWork(DamageRuleEvents::commonSetup);
    }

    // Rebuild the derived caches whenever our config loads or reloads
    private void onConfigLoad(ModConfigEvent.Loading event) {
        // Matching the spec by identity ignores any other config event that reaches this bus, so
        // the caches are rebuilt only for this mod's own spec.
        if (event.getConfig().getSpec() == BKConfig.SPEC)
            refreshCaches();
    }

    private void onConfigReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() != BKConfig.SPEC)
            return;
        refreshCaches();
        // Runs after refreshCaches, so the damage rules are notified only once the invalidated
        // data will be re-derived from the new values.
        DamageRuleEvents.onConfigReloaded();
    }

    private static void refreshCaches() {
        // Recomputes the active flag as isLoaded && damageEnabled && additiveDamageCategories. The
        // other calls only drop derived data, so each cache is rebuilt from the current config the
        // next time it is read.
        DamageBonuses.refresh();
        RuneCurve.invalidate();
        Blacklist.invalidate();
        MobTables.invalidate();
        GearRanges.invalidate();
        WeaponProfiles.invalidate();
        DamageEvents.invalidateBands();
        StatEffects.invalidate();
        DamageRules.invalidate();
        SpellRules.invalidate();
    }

    public static ResourceLocation id(String path) {
        // For example, id("rune") yields bk_levels:rune.
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
