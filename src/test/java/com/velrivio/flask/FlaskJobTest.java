package com.velrivio.flask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velrivio.Session;
import com.velrivio.client.ClientFlaskState;
import com.velrivio.client.ModKeys;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The job: the drink key brings the flask from the backpack to hand, drinks one charge, heals over time and puts it back. */
class FlaskJobTest {
    @TempDir
    Path dir;

    @Test
    void drinkingFromTheBackpack() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            Minecraft.getInstance().setScreen(null); // a screen left open by an earlier session
            Inventory inv = player.getInventory();
            ItemStack flask = inv.items.get(0);
            assertTrue(Flasks.isFlask(flask)); // granted on joining
            inv.items.set(20, flask);
            inv.items.set(0, new ItemStack(Items.IRON_INGOT));
            inv.selected = 0;
            player.setHealth(4);
            player.getFoodData().setSaturation(0);
            ModKeys.DRINK_FLASK.setDown(true);
            s.tick(1);
            assertTrue(player.isUsingItem());
            assertEquals(flask, player.getMainHandItem());
            assertEquals(Items.IRON_INGOT, inv.items.get(20).getItem());
            s.tick(31);
            assertEquals(4, ClientFlaskState.charges());
            s.tick(1);
            assertEquals(3, ClientFlaskState.charges());
            assertEquals(2f, player.getFoodData().getSaturationLevel());
            assertEquals(flask, inv.items.get(20));
            assertEquals(4f, player.getHealth());
            s.tick(3);
            assertEquals(7f, player.getHealth()); // 6 flat and 60% of 20 over 6 heals: 3 each, every 4 ticks
            s.tick(20);
            assertEquals(20f, player.getHealth());
            ModKeys.DRINK_FLASK.setDown(false);
            s.tick(1);
        }
    }
}
