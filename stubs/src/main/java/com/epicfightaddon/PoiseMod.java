// Stand-in for Epic Fight Poise's mod class: what Epic Fight Poise registers when FML constructs it, as far as the mod here looks it up.
package com.epicfightaddon;

import com.epicfightaddon.config.PoiseConfig;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

public class PoiseMod {
    /** Its config, which the start loads from the run's config folder with the others. */
    public PoiseMod(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, PoiseConfig.SPEC);
    }
}
