package com.velrivio.grace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What the tests do as the game and its player would: right-click a block, press a button of the open screen. */
public final class Graces {
    private Graces() {}

    public static InteractionResult use(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
        return player.level().getBlockState(pos).useWithoutItem(player.level(), player, hit);
    }

    /** Clicks the button of the open screen whose label starts with the text; false when it takes no click (inactive). */
    public static boolean press(String label) {
        for (GuiEventListener child : Minecraft.getInstance().screen.children()) {
            if (child instanceof Button button && button.getMessage().getString().startsWith(label)) {
                return button.mouseClicked(button.getX(), button.getY(), 0);
            }
        }
        throw new AssertionError("No button " + label + " on " + Minecraft.getInstance().screen);
    }

    /** Clicks the entry of the open screen's selection list whose text starts with the text. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void pick(String label) {
        for (GuiEventListener child : Minecraft.getInstance().screen.children()) {
            if (!(child instanceof ObjectSelectionList<?> list)) continue;
            for (ObjectSelectionList.Entry entry : list.children()) {
                if (entry.getNarration().getString().startsWith(label)) {
                    entry.mouseClicked(0, 0, 0);
                    return;
                }
            }
        }
        throw new AssertionError("No entry " + label + " on " + Minecraft.getInstance().screen);
    }
}
