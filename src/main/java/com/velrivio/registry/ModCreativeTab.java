/*
 * Registers the mod's single creative tab. Its item list is rebuilt each time displayItems runs,
 * in a fixed order: the grace block, the stones, three single items, the starter weapons and
 * armour, the flask when it is enabled, then the ores. The icon stack is created lazily from
 * STONE_3.
 */
package com.velrivio.registry;

import com.velrivio.flask.Flasks;
import com.velrivio.starterarmor.StarterArmor;
import com.velrivio.starterweapon.StarterWeaponItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's creative tab, registered through NeoForge's
 * {@link DeferredRegister} for {@link Registries#CREATIVE_MODE_TAB}.
 */
public final class ModCreativeTab {
    private ModCreativeTab() {
    }

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "bk_levels");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.bk_levels"))
                    .icon(() -> new ItemStack(ModItems.STONE_3.get()))
                    .displayItems((params, output) -> {
                        output.accept(ModBlocks.SITE_OF_GRACE.get());
                        ModItems.stones().forEach(holder -> output.accept(holder.get()));
                        output.accept(ModItems.KNOWLEDGE_DRAUGHT.get());
                        output.accept(ModItems.RETURN_BONE.get());
                        output.accept(ModItems.CLASS_STONE.get());
                        StarterWeaponItems.ITEMS.getEntries().forEach(h->output.accept(h.get()));
                        StarterArmor.ALL.forEach(h->output.accept(h.get()));
                        // The flask is listed only when Flasks.enabled() is true at the moment the
                        // tab contents are built.
                        if(Flasks.enabled()) output.accept(ModItems.ESTUS_FLASK.get());
                        // The ores appear in allOres order: tier by tier, the stone form before
                        // the deepslate form.
                        for (var ore : ModBlocks.allOres()) {
                            output.accept(ore.get());
                        }
                    })
                    .build());
}
