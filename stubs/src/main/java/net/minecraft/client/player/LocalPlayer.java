// Stand-in for Minecraft's LocalPlayer: the client's player, mirroring the logged-in ServerPlayer in this one-JVM host.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Id, inventory, equipment, attributes, position, level, vehicle and game mode are read live from the server player
 * (what the game's sync packets would keep up to date). Experience fields are copied by {@link #syncFromServer()},
 * which the start calls each client tick. Rotations and data attachments (e.g. level data) are the client's own.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer server;

    public LocalPlayer(ServerPlayer server) {
        super(server.level(), server.getGameProfile());
        this.server = server;
        setUUID(server.getUUID());
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        this.yRotO = getYRot();
        this.xRotO = getXRot();
        syncFromServer();
    }

    /** The server player this client player mirrors. */
    public ServerPlayer serverPlayer() {
        return server;
    }

    /** Copies what the experience packet would bring: level, progress and total. */
    public void syncFromServer() {
        this.experienceLevel = server.experienceLevel;
        this.experienceProgress = server.experienceProgress;
        this.totalExperience = server.totalExperience;
    }

    /** Closes the open menu on the server and the menu screen here. */
    @Override
    public void closeContainer() {
        server.closeContainer();
        super.closeContainer();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == this && minecraft.screen != null) minecraft.setScreen(null);
    }

    @Override
    public int getId() {
        return server.getId();
    }

    @Override
    public Level level() {
        return server.level();
    }

    @Override
    public Vec3 position() {
        return server.position();
    }

    @Override
    public double getX() {
        return server.getX();
    }

    @Override
    public double getY() {
        return server.getY();
    }

    @Override
    public double getZ() {
        return server.getZ();
    }

    @Override
    public BlockPos blockPosition() {
        return server.blockPosition();
    }

    @Override
    public Entity getVehicle() {
        return server.getVehicle();
    }

    @Override
    public Inventory getInventory() {
        return server.getInventory();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return server.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        server.setItemSlot(slot, stack);
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return server.getArmorSlots();
    }

    @Override
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return server.getAttribute(attribute);
    }

    @Override
    public boolean isSpectator() {
        return server.isSpectator();
    }

    @Override
    public boolean isCreative() {
        return server.isCreative();
    }

    @Override
    public boolean isModelPartShown(PlayerModelPart part) {
        return server.isModelPartShown(part);
    }
}
