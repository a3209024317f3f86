package com.velrivio.client;

import com.velrivio.client.grace.GraceTeleportScreen;
import com.velrivio.compat.WaystonesCompat;
import com.velrivio.config.BKConfig;

import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.menu.WaystoneSelectionMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Adds a "Bonfires" button to the waystone selection screen, when it was opened from a waystone.
 *
 * <p>We add a button rather than replace the list because Waystones already owns that list; the
 * destinations stay as they are and one more button sits beside them.
 */
@EventBusSubscriber(modid = "bk_levels", value = Dist.CLIENT)
public final class WaystoneScreenHook {

	private WaystoneScreenHook() {
	}

	@SubscribeEvent
	public static void onScreenInit(final ScreenEvent.Init.Post event) {
		if (!WaystonesCompat.enabled()) return;
		/* Only when the config asks for it. */
		if (!BKConfig.COMMON.waystonesToBonfire.get()) return;
		final Screen screen = event.getScreen();
		// A waystone selection is always a container screen. Any other screen has no menu to
		// inspect and is skipped.
		if (!(screen instanceof AbstractContainerScreen<?> container)) return;
		final UUID origin = Origin.of(container);
		// Screens without an origin, such as those opened from a scroll or an item, get no button.
		if (origin == null) return;

		event.addListener(Button.builder(Component.translatable("screen.bk_levels.travel.bonfires"),
				b -> openBonfireList(screen, origin))
			/* Bottom-left corner of the screen. */
			.bounds(8, screen.height - 28, 80, 20)
			.build());
	}

	/**
	 * Close the waystone menu and open the bonfire list for the same origin.
	 */
	private static void openBonfireList(final Screen waystoneScreen, final UUID origin) {
		final Minecraft minecraft = waystoneScreen.getMinecraft();
		if (minecraft == null || minecraft.player == null) return;
		// The container is closed on the server side first, so the menu doesn't stay open
		// underneath the new screen.
		minecraft.player.closeContainer();
		// The new screen gets no parent screen; only the waystone origin carries over.
		minecraft.setScreen(new GraceTeleportScreen(null, origin));
	}

	/**
	 * Reads the uid of the waystone the selection menu was opened from; {@code null} if the screen is not a
	 * waystone selection, it has no origin, or anything fails.
	 */
	private static final class Origin {

		static UUID of(final AbstractContainerScreen<?> screen) {
			try {
				if (!(screen.getMenu() instanceof WaystoneSelectionMenu menu)) return null;
				final Waystone from = menu.getWaystoneFrom();
				return from == null ? null : from.getWaystoneUid();
			} catch (Throwable ignored) {
				return null;
			}
		}
	}
}
