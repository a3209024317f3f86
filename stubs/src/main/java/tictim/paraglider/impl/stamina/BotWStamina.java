// Stand-in for Paraglider's BotWStamina: stamina whose maximum is the player's paraglider:max_stamina.
package tictim.paraglider.impl.stamina;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import tictim.paraglider.api.stamina.Stamina;

public class BotWStamina implements Stamina {
    private static final int DEFAULT_MAXIMUM = 1000;
    private final Player player;
    private int stamina;

    public BotWStamina(Player player) {
        this.player = player;
        this.stamina = maxStamina();
    }

    @Override
    public int stamina() {
        return stamina;
    }

    @Override
    public int maxStamina() {
        Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.fromNamespaceAndPath("paraglider", "max_stamina"));
        AttributeInstance instance = attribute == null ? null
                : player.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
        return instance == null ? DEFAULT_MAXIMUM : (int) instance.getValue();
    }

    @Override
    public void setStamina(int stamina) {
        this.stamina = Math.max(0, stamina);
    }
}
