// Stand-in for Paraglider's BotWStaminaFactory: makes the stamina of server and remote players.
package tictim.paraglider.impl.stamina;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import tictim.paraglider.api.stamina.Stamina;

public class BotWStaminaFactory {
    public static final BotWStaminaFactory INSTANCE = new BotWStaminaFactory();

    public Stamina createServerInstance(ServerPlayer player) {
        return new BotWStamina(player);
    }

    public Stamina createRemoteInstance(Player player) {
        return new BotWStamina(player);
    }
}
