// Stand-in for Paraglider's Stamina: a player's stamina and its maximum.
package tictim.paraglider.api.stamina;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import tictim.paraglider.impl.stamina.BotWStaminaFactory;

public interface Stamina {
    Map<Player, Stamina> BY_PLAYER = new WeakHashMap<>();

    /** The player's stamina, made by the factory on first use. */
    static Stamina get(Player player) {
        synchronized (BY_PLAYER) {
            return BY_PLAYER.computeIfAbsent(player, p -> p instanceof ServerPlayer server
                    ? BotWStaminaFactory.INSTANCE.createServerInstance(server)
                    : BotWStaminaFactory.INSTANCE.createRemoteInstance(p));
        }
    }

    int stamina();

    int maxStamina();

    void setStamina(int stamina);
}
