// Stand-in for Minecraft's Stats: the custom statistics the mod awards and resets.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("minecraft:custom");
    /**
     * Here these ids are only created, whereas Minecraft also registers each custom stat.
     */
    public static final ResourceLocation DAMAGE_DEALT_RESISTED = ResourceLocation.withDefaultNamespace("damage_dealt_resisted");
    public static final ResourceLocation DAMAGE_RESISTED = ResourceLocation.withDefaultNamespace("damage_resisted");
    public static final ResourceLocation TIME_SINCE_REST = ResourceLocation.withDefaultNamespace("time_since_rest");

    private Stats() {
    }
}
