// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Not registered here; Minecraft registers each sound in BuiltInRegistries.SOUND_EVENT and
     * holds the armour sounds as registry references.
     */
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = create("block.amethyst_block.resonate");
    public static final SoundEvent ANVIL_USE = create("block.anvil.use");
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = Holder.direct(create("item.armor.equip_iron"));
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = Holder.direct(create("item.armor.equip_leather"));
    public static final SoundEvent ENDERMAN_TELEPORT = create("entity.enderman.teleport");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = create("entity.experience_orb.pickup");
    public static final SoundEvent GENERIC_DRINK = create("entity.generic.drink");
    public static final SoundEvent GRINDSTONE_USE = create("block.grindstone.use");
    public static final SoundEvent PLAYER_LEVELUP = create("entity.player.levelup");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = create("block.respawn_anchor.set_spawn");

    private SoundEvents() {
    }

    private static SoundEvent create(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
