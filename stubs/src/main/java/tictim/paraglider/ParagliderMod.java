// Stand-in for Paraglider's mod class: what Paraglider registers when FML constructs it, as far as the mod here looks it up.
package tictim.paraglider;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ParagliderMod {
    /** Its max_stamina attribute on players. */
    public ParagliderMod(IEventBus modBus, ModContainer container) {
        DeferredRegister<Attribute> attributes = DeferredRegister.create(BuiltInRegistries.ATTRIBUTE, "paraglider");
        DeferredHolder<Attribute, Attribute> maxStamina = attributes.register("max_stamina",
                () -> new RangedAttribute("attribute.paraglider.max_stamina", 1000, 0, Integer.MAX_VALUE).setSyncable(true));
        attributes.register(modBus);
        modBus.addListener(EntityAttributeModificationEvent.class, event -> event.add(EntityType.PLAYER, maxStamina));
    }
}
