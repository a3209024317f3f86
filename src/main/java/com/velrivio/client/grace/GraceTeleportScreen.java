package com.velrivio.client.grace;

import com.velrivio.client.ClientLevelState;
import com.velrivio.compat.WaystonesCompat;
import com.velrivio.config.BKConfig;
import com.velrivio.net.GraceActionPacket;
import com.velrivio.net.WaystoneTravelPacket;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The grace overlay: the list of travel destinations. From a grace it lists
 * every activated grace and the "respawn" entry, plus your known Waystones
 * when that crossover is enabled; from a Waystone it lists only the graces.
 * The grace you are at is marked as such.
 */
public class GraceTeleportScreen extends Screen {
    /** The grace we are travelling from; null when opened from a Waystone. */
    private final BlockPos gracePos;
    /** The Waystone we are travelling from; null when opened from a grace. */
    private final UUID fromWaystone;
    /**
     * Rebuilt on every init; only the remembered destination fields below carry state across a
     * resize.
     */
    private DestinationList list;
    private Button travelButton;
    /**
     * The destination picked last, so the selection survives the rebuild that
     * happens when this screen is initialised again.
     */
    private GlobalPos selectedGrace;
    /**
     * At most one of selectedGrace, selectedWaystone and selectedRespawn describes the choice; all
     * three unset means nothing is picked yet.
     */
    private UUID selectedWaystone;
    private boolean selectedRespawn;
    /** The screen the back button returns to. */
    private final Screen parent;

    /** Opened from a grace: lists the fast-travel destinations. */
    public GraceTeleportScreen(Screen parent, BlockPos gracePos) {
        this(parent, gracePos, null);
    }

    /** Opened from a Waystone: lists the grace destinations. */
    public GraceTeleportScreen(Screen parent, UUID fromWaystone) {
        this(parent, null, fromWaystone);
    }

    /**
     * Exactly one of gracePos and fromWaystone is expected to be non-null; travel() branches on
     * fromWaystone to tell the two modes apart.
     */
    private GraceTeleportScreen(Screen parent, BlockPos gracePos, UUID fromWaystone) {
        super(Component.translatable("screen.bk_levels.travel"));
        this.parent = parent;
        this.gracePos = gracePos;
        this.fromWaystone = fromWaystone;
    }

    @Override
    protected void init() {
        list = addRenderableWidget(new DestinationList());
        // Graces come first in both modes, so the list order is graces, then respawn, then
        // Waystones.
        for (GlobalPos grace : ClientLevelState.graces()) {
            list.children().add(new Entry(grace, null, labelFor(grace)));
        }
        // Respawn and Waystone entries exist only when opened from a grace, since their packets
        // need gracePos as the origin.
        if (gracePos != null) {
            // An entry with neither a grace nor a waystone is the respawn destination;
            // restoreSelection, remember and travel all rely on that shape.
            list.children().add(new Entry(null, null, Component.translatable("screen.bk_levels.travel.respawn")));
            if (BKConfig.COMMON.waystonesFromBonfire.get() && minecraft != null && minecraft.player != null) {
                for (WaystonesCompat.Entry waystone : WaystonesCompat.known(minecraft.player)) {
                    list.children().add(new Entry(null, waystone.id(),
                            Component.literal(waystone.name()).withStyle(ChatFormatting.AQUA)
                                    .append(Component.literal("  " + waystone.pos().getX() + ", " + waystone.pos().getZ())
                                            .withStyle(ChatFormatting.DARK_AQUA))));
                }
            }
        }
        // Runs before the buttons exist; setSelected calls remember, which touches only the
        // selection fields, not the buttons.
        restoreSelection();
        travelButton = addRenderableWidget(Button.builder(Component.translatable("screen.bk_levels.travel.go"),
                b -> travel()).bounds(width / 2 - 100, height - 38, 96, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.back"),
                b -> back()).bounds(width / 2 + 4, height - 38, 96, 20).build());
    }

    /**
     * Puts the last chosen destination back if the rebuilt list still holds it.
     * {@code setSelected} raises this screen's callback again, which stores the
     * same destination, so calling it here is harmless.
     */
    private void restoreSelection() {
        // Returning early here keeps the final branch below from calling equals on a null
        // selectedWaystone.
        if (selectedGrace == null && selectedWaystone == null && !selectedRespawn) return;
        for (Entry entry : list.children()) {
            // Respawn is checked first because its entry matches on both fields being null, which
            // the grace and waystone comparisons cannot express.
            boolean same = selectedRespawn ? (entry.grace == null && entry.waystone == null)
                    : selectedGrace != null ? selectedGrace.equals(entry.grace)
                    : selectedWaystone.equals(entry.waystone);
            if (same) {
                list.setSelected(entry);
                return;
            }
        }
    }

    /** Remembers a destination across a rebuild of the list. */
    private void remember(Entry entry) {
        selectedGrace = entry.grace;
        selectedWaystone = entry.waystone;
        // Respawn is derived rather than stored on the entry, so it stays true only while both ids
        // are null.
        selectedRespawn = entry.grace == null && entry.waystone == null;
    }

    /** Backs out to the parent screen. */
    private void back() {
        if (minecraft == null) return;
        minecraft.setScreen(parent);
    }

    private Component labelFor(GlobalPos grace) {
        // The three vanilla dimensions get short names; any other dimension shows only its path,
        // so two mods using the same path read the same.
        String dimension = switch (grace.dimension().location().toString()) {
            case "minecraft:overworld" -> "Overworld";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "End";
            default -> grace.dimension().location().getPath();
        };
        String label = dimension + "  " + grace.pos().getX() + ", "
                + grace.pos().getY() + ", " + grace.pos().getZ();
        // Matching the position alone is not enough; the dimension must also equal the player's
        // current one, because graces in different dimensions can share coordinates.
        boolean here = minecraft != null && minecraft.player != null
                && grace.pos().equals(gracePos)
                && grace.dimension().equals(minecraft.player.level().dimension());
        return here ? Component.literal(label + " ").append(Component.translatable("screen.bk_levels.travel.here"))
                : Component.literal(label);
    }

    private void travel() {
        Entry selected = list.getSelected();
        if (selected == null) return;
        // From a Waystone only grace targets are sent; selecting anything else sends nothing but
        // still closes the screen.
        if (fromWaystone != null) {
            if (selected.grace != null) {
                PacketDistributor.sendToServer(WaystoneTravelPacket.toBonfire(fromWaystone, selected.grace));
            }
        } else if (selected.waystone != null) {
            PacketDistributor.sendToServer(WaystoneTravelPacket.toWaystone(gracePos, selected.waystone));
        } else if (selected.grace != null) {
            PacketDistributor.sendToServer(GraceActionPacket.teleport(gracePos, selected.grace));
        } else {
            PacketDistributor.sendToServer(GraceActionPacket.simple(GraceActionPacket.Action.TELEPORT_RESPAWN, gracePos));
        }
        // Closes after sending without waiting for a reply, which also leaves the grace session.
        onClose();
    }

    @Override
    public void tick() {
        // The button is only greyed out while nothing is selected, and it is refreshed each tick
        // rather than on selection.
        travelButton.active = list.getSelected() != null;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 20, 0xFFD87F);
    }

    /**
     * Closes straight to the world rather than to the parent screen, and leaves
     * the grace session. Escape reaches here as well.
     */
    @Override
    public void onClose() {
        // Goes to no screen, not to parent, so a finished journey does not drop back into the
        // grace menu.
        if (minecraft != null) minecraft.setScreen(null);
        GraceSession.leave();
    }

    class DestinationList extends ObjectSelectionList<Entry> {
        DestinationList() {
            super(GraceTeleportScreen.this.minecraft, GraceTeleportScreen.this.width,
                    Math.max(18, GraceTeleportScreen.this.height - 84), 36, 18);
        }

        @Override
        public void setSelected(GraceTeleportScreen.Entry entry) {
            super.setSelected(entry);
            // Null selections are not remembered, so clearing the list keeps the last destination
            // for the next rebuild.
            if (entry != null) remember(entry);
        }
    }

    class Entry extends ObjectSelectionList.Entry<Entry> {
        /** Non-null for a grace destination. */
        final GlobalPos grace;
        /** Non-null for a Waystone destination. */
        final UUID waystone;
        private final Component label;

        private Entry(GlobalPos grace, UUID waystone, Component label) {
            this.grace = grace;
            this.waystone = waystone;
            this.label = label;
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int rowWidth,
                           int rowHeight, int mouseX, int mouseY, boolean hovering, float partialTick) {
            graphics.drawString(font, label, left + 4, top + 4,
                    hovering ? 0xFFFFA0 : 0xE0E0E0);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // setSelected already calls remember; the second call stores the same values again.
            list.setSelected(this);
            remember(this);
            return true;
        }

        @Override
        public Component getNarration() {
            return label;
        }
    }
}
