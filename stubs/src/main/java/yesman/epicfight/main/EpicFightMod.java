// Stand-in for Epic Fight's mod class: what Epic Fight registers when FML constructs it, as far as the mod here looks it up.
package yesman.epicfight.main;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EpicFightMod {
    /** Its stamina attribute on players. */
    public EpicFightMod(IEventBus modBus, ModContainer container) {
        DeferredRegister<Attribute> attributes = DeferredRegister.create(BuiltInRegistries.ATTRIBUTE, "epicfight");
        DeferredHolder<Attribute, Attribute> stamina = attributes.register("stamina",
                () -> new RangedAttribute("attribute.name.epicfight.stamina", 15, 0, 1024).setSyncable(true));
        attributes.register(modBus);
        modBus.addListener(EntityAttributeModificationEvent.class, event -> event.add(EntityType.PLAYER, stamina));
    }
}
