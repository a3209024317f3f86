package com.velrivio.client;

import com.velrivio.flask.Flasks;
import com.velrivio.net.FlaskUsePacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * The Estus "drink" binding.
 *
 * <p>Client-only: the key is sampled on the machine holding the keyboard, and its state is sent to the
 * server whenever it changes.
 */
public final class ModKeys {

	private ModKeys() {
	}

	/**
	 * {@code R} by default.
	 *
	 * <p><code>KeyConflictContext.IN_GAME</code> keeps the binding inactive while a screen is open.
	 */
	public static final KeyMapping DRINK_FLASK = new KeyMapping("key.bk_levels.drink_flask",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.bk_levels");

	@EventBusSubscriber(modid = "bk_levels", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static final class ModBus {

		private ModBus() {
		}

		/** Register the binding so it appears in the controls screen. */
		@SubscribeEvent
		public static void register(final RegisterKeyMappingsEvent event) {
			event.register(DRINK_FLASK);
		}
	}

	@EventBusSubscriber(modid = "bk_levels", value = Dist.CLIENT)
	public static final class ForgeBus {

		/**
		 * The last state sent, or {@code false} if never.
		 *
		 * <p>Only changes are sent, so a held key costs one packet rather than one per tick.
		 */
		private static boolean held;

		private ForgeBus() {
		}

		/** Forget the last state sent. */
		public static void reset() {
			// Calling this makes the next key-down get sent even if the last state sent was also
			// down.
			held = false;
		}

		@SubscribeEvent
		public static void clientTick(final ClientTickEvent.Post event) {
			/*
			 * Disabled flasks and an open screen both read as "key up", so a key held when either happens
			 * still gets its release sent instead of being stranded at the last state.
			 */
			final boolean down = DRINK_FLASK.isDown()
				&& Flasks.enabled()
				&& Minecraft.getInstance().screen == null;
			// Only a changed state is sent, so holding the key produces just one packet.
			if (down == held) return;
			held = down;
			// The packet carries the full state, not a toggle, so a dropped duplicate cannot
			// invert it.
			PacketDistributor.sendToServer(new FlaskUsePacket(down));
		}
	}
}
