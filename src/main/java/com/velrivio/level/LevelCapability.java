package com.velrivio.level;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The player's level data as a data attachment. It is saved with the player and copied onto the
 * replacement player when they die.
 */
public final class LevelCapability {

    private LevelCapability() {}

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "bk_levels");

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<LevelData>> HOLDER =
            ATTACHMENTS.register("level_data",
                    () -> AttachmentType.serializable(LevelData::new).copyOnDeath().build());

    /** The player's one LevelData, created when absent, on server and client alike. */
    public static LevelData of(Player player) {
        LevelData data = player.getData(HOLDER);
        // Set on every lookup, so stash pages are encoded with this player's registries even
        // before the data has been saved or loaded once.
        data.registries = player.registryAccess();
        return data;
    }
}
