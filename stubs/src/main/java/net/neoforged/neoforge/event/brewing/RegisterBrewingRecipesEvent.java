// Stand-in for NeoForge's RegisterBrewingRecipesEvent: collects the brewing recipes mods add.
package net.neoforged.neoforge.event.brewing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.brewing.IBrewingRecipe;

public class RegisterBrewingRecipesEvent extends Event {
    private final Builder builder = new Builder();

    public Builder getBuilder() {
        return builder;
    }

    /** The recipes added through {@link #getBuilder()}. */
    public static class Builder {
        private final List<IBrewingRecipe> recipes = new ArrayList<>();

        public void addRecipe(IBrewingRecipe recipe) {
            recipes.add(recipe);
        }

        public List<IBrewingRecipe> recipes() {
            return Collections.unmodifiableList(recipes);
        }
    }
}
