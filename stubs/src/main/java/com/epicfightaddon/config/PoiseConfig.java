// Stand-in for Epic Fight Poise's PoiseConfig: its config spec and the minimum maximum-stamina value.
package com.epicfightaddon.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class PoiseConfig {
    public static final ModConfigSpec.DoubleValue MIN_MAX_STAMINA;
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        MIN_MAX_STAMINA = builder.defineInRange("minMaxStamina", 10.0, 0.0, 1000.0);
        SPEC = builder.build();
    }

    private PoiseConfig() {}
}
