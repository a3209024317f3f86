/*
 * Draws the local player in a GUI panel wearing a class's preview gear, then puts back everything
 * the draw touched. render() wraps the vanilla inventory entity renderer in two scopes:
 * PreviewEquipmentScope for the inventory slots and EpicFightInventoryState for the optional
 * combat mod's model state. A finally block then restores rotations, the pose stack, dispatcher
 * flags, graphics mode, lighting, depth and scissor. Any failure is caught, logged once and
 * latched, so later calls return false at once and the caller can show fallback text instead.
 */
package com.velrivio.client.classes;

import com.velrivio.net.OpenClassPacket;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

final class ClassCharacterPreview {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final String classId;
    /**
     * Must match OpenClassPacket.PREVIEW_SLOTS in size, or PreviewEquipmentScope.show throws and
     * this preview is marked failed.
     */
    private final List<ItemStack> equipment;
    /**
     * Latched to true on the first error and never cleared, so a new instance is needed to try
     * drawing again.
     */
    private boolean failed;

    ClassCharacterPreview(OpenClassPacket.Option option) {
        classId = option.id();
        equipment = option.previewEquipment();
    }

    /**
     * Index follows PREVIEW_SLOTS order; the selection screen reads indexes 0 to 5 to draw its
     * gear row.
     */
    ItemStack equipment(int index) {
        return equipment.get(index);
    }

    boolean render(GuiGraphics graphics, int x, int y, int width, int height,
                   int mouseX, int mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // A false result means nothing was drawn, and the caller paints its fallback message in
        // the box.
        if (player == null || failed || width <= 0 || height <= 0) return false;

        // The model scale follows the smaller box side, with a floor of 8. For example, a 350 by
        // 340 box gives min(100, 100) = 100, and a 20 pixel wide box gives 5.7, which is raised to
        // 8.
        int scale = Math.max(8, (int) Math.min(width / 3.5F, height / 3.4F));
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        // Copy the camera orientation so it can be restored after the preview.
        Quaternionf oldCamera = new Quaternionf(dispatcher.cameraOrientation());
        boolean oldHitboxes = dispatcher.shouldRenderHitBoxes();
        GraphicsStatus oldGraphicsMode = minecraft.options.graphicsMode().get();
        // This is the identity of the top pose at entry. The finally loop pops until this same
        // object is on top again, undoing any pushes left behind if the helper threw.
        PoseStack.Pose entryPose = graphics.pose().last();
        PlayerRotation rotation = new PlayerRotation(player);
        // These flags bracket the native call: started but not finished means it threw, possibly
        // with its own scissor still pushed.
        boolean nativeStarted = false;
        boolean nativeFinished = false;

        // The inventory preview helper alters global dispatcher state, which is
        // restored below. Flush any pending screen batch first so the temporary
        // scissor cannot clip earlier menu draws, then scissor the character
        // to the preview panel.
        graphics.flush();
        graphics.enableScissor(x, y, x + width, y + height);
        // Resources close in reverse order after the body or a throw, so the combat mod state is
        // restored before the inventory slots. capture() may return null, and Java skips close()
        // for a null resource.
        try (PreviewEquipmentScope slots = new PreviewEquipmentScope(player.getInventory());
                EpicFightInventoryState epicState = EpicFightInventoryState.capture(player)) {
            // A size mismatch throws IllegalArgumentException, which lands in the catch below and
            // marks the preview failed.
            slots.show(equipment);
            // The depth clear is limited to the scissor rectangle, so depth left by earlier draws
            // cannot hide parts of the model.
            clearPreviewDepth();
            // Hide entity hitboxes while the preview renders.
            dispatcher.setRenderHitBoxes(false);
            nativeStarted = true;
            InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, x, y,
                    x + width, y + height, scale, 0.0625F, mouseX, mouseY, player);
            nativeFinished = true;
            graphics.flush();
        } catch (RuntimeException | LinkageError error) {
            fail(error);
        } finally {
            // The real rotations go back first, so the player faces its true direction even if a
            // later restore step fails.
            rotation.restore(player);
            try {
                graphics.flush();
            } catch (RuntimeException | LinkageError error) {
                // Keep the menu usable if the flush fails.
                fail(error);
            }
            while (graphics.pose().last() != entryPose) {
                graphics.pose().popPose();
            }
            dispatcher.overrideCameraOrientation(oldCamera);
            dispatcher.setRenderShadow(true);
            dispatcher.setRenderHitBoxes(oldHitboxes);
            // The option is written only when it actually changed during the draw.
            if (minecraft.options.graphicsMode().get() != oldGraphicsMode) {
                minecraft.options.graphicsMode().set(oldGraphicsMode);
            }
            // Resets GUI item lighting so icons drawn after the preview, such as the gear row, are
            // lit normally.
            Lighting.setupFor3DItems();
            // disableScissor pops one entry of the GuiGraphics scissor stack. After a normal run
            // only our entry remains, but after an interrupted native call its entry must be
            // popped too.
            if (nativeStarted && !nativeFinished) {
                // An exception can unwind before the native scissor closer
                // runs. Keep the button panel unclipped even on that path.
                graphics.disableScissor();
            }
            // This second clear, still under our scissor, keeps the model's depth from hiding
            // widgets drawn later over the panel.
            clearPreviewDepth();
            // Restore the default depth test state.
            RenderSystem.enableDepthTest();
            // Pops the scissor pushed before the try, leaving the stack as it was at entry.
            graphics.disableScissor();
        }
        return !failed;
    }

    /**
     * Depth writes must be enabled for a depth clear to have any effect, and an active scissor
     * limits the clear to its rectangle.
     */
    private static void clearPreviewDepth() {
        RenderSystem.depthMask(true);
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
    }

    /**
     * Only the first failure for this class id is logged; later errors just keep the flag set.
     */
    private void fail(Throwable error) {
        if (!failed) {
            LOGGER.warn("Class character preview failed for {}; keeping the menu usable", classId, error);
        }
        failed = true;
    }

    /**
     * Snapshot of the player's current and previous-tick pitch, yaw, body and head rotation. The
     * previous-tick values feed frame interpolation, so both sets are written back.
     */
    private record PlayerRotation(float x, float y, float oldX, float oldY,
                                  float body, float oldBody,
                                  float head, float oldHead) {
        PlayerRotation(LocalPlayer player) {
            this(player.getXRot(), player.getYRot(), player.xRotO, player.yRotO,
                    player.yBodyRot, player.yBodyRotO, player.yHeadRot, player.yHeadRotO);
        }

        void restore(LocalPlayer player) {
            player.setXRot(x);
            player.setYRot(y);
            player.xRotO = oldX;
            player.yRotO = oldY;
            player.yBodyRot = body;
            player.yBodyRotO = oldBody;
            player.yHeadRot = head;
            player.yHeadRotO = oldHead;
        }
    }
}
