/*
 * Connects starter armour to the client's rendering on the mod event bus. When reload listeners
 * are registered, it adds ArmourModels' listener, which clears that class's caches. When client
 * extensions are registered, each item in StarterArmor.ALL gets an extension that asks
 * ArmourModels for the model of that item's set that matches the slot being drawn.
 */
package com.velrivio.starterarmor.client;

import com.velrivio.starterarmor.StarterArmor;
import com.velrivio.starterarmor.StarterArmorItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

@EventBusSubscriber(modid = "bk_levels", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ArmorClient {
    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(ArmourModels.RELOAD);
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        for (DeferredHolder<Item, StarterArmorItem> holder : StarterArmor.ALL) {
            // The holder is resolved once at registration, so the items must already be bound by
            // the time this event fires.
            StarterArmorItem armour = holder.get();
            event.registerItem(new IClientItemExtensions() {
                @Override
                public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                                              HumanoidModel<?> original) {
                    // The entity is passed on so that slim-skinned players get the slim arm layer;
                    // an unknown slot or a failed set returns original unchanged.
                    return ArmourModels.modelFor(armour.set(), slot, original, entity);
                }
            }, armour);
        }
    }
}
