/*
 * Awards bk_levels progression advancements to players who are not in creative or spectator mode;
 * unknown names are ignored, and every award that is not root also awards root once.
 */
package com.velrivio.progression;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class Milestones {
    private Milestones(){}
    public static void award(ServerPlayer player,String name){
        if(player.isCreative()||player.isSpectator()) return;
        AdvancementHolder advancement=player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("bk_levels","progression/"+name)); if(advancement==null) return;
        var progress=player.getAdvancements().getOrStartProgress(advancement);
        // Only the first remaining criterion is awarded per call, so an advancement with three
        // criteria needs three calls.
        if(!progress.isDone()) for(String criterion:progress.getRemainingCriteria()){player.getAdvancements().award(advancement,criterion);break;}
        if(!name.equals("root")) award(player,"root");
    }
}
