// Stand-in for NeoForge's ModelEvent: mod-bus model events; RegisterAdditional collects extra models to bake.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {}

    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        private final Set<ModelResourceLocation> models = new LinkedHashSet<>();

        public RegisterAdditional() {}

        /**
         * Kept only in this set, unlike NeoForge, which bakes registered models.
         */
        public void register(ModelResourceLocation model) {
            models.add(model);
        }
    }
}
