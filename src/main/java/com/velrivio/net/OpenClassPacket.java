/*
 * Carries a list of up to 64 class choices from the server to the client and opens the class
 * selection screen there. Both record constructors validate sizes and preview data and copy their
 * lists, so a built packet is fixed. decode rebuilds every option through those same constructors,
 * so a malformed stream throws IllegalArgumentException instead of yielding a partial packet.
 * encode and decode must agree on the exact field order: two mode flags, the option count, then
 * for each option its id, name, availability, detail lines, six equipment stacks, level and eight
 * stats.
 */
package com.velrivio.net;

import com.velrivio.VelriVio;
import com.velrivio.client.classes.ClassSelectionScreen;
import com.velrivio.compat.ClientDispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C: opens the class selection screen with the list of class options.
 */
public record OpenClassPacket(List<Option> options, boolean testing, boolean stoneChange) implements CustomPacketPayload {
    /**
     * The preview slot order and its count of six are shared by snapshotEquipment, the Option size
     * check, encode and decode, so reordering it changes which stack lands in which slot on the
     * client.
     */
    public static final List<EquipmentSlot> PREVIEW_SLOTS = List.of(EquipmentSlot.MAINHAND,EquipmentSlot.OFFHAND,EquipmentSlot.HEAD,EquipmentSlot.CHEST,EquipmentSlot.LEGS,EquipmentSlot.FEET);
    /**
     * A negative size or more than 64 options is rejected, and so is testing together with
     * stoneChange; the list is copied so later edits to the caller's list don't reach the packet.
     */
    public OpenClassPacket { bounded(options.size(),64); if(testing&&stoneChange) throw new IllegalArgumentException("Conflicting class selection modes"); options=List.copyOf(options); }
    /**
     * stoneChange defaults to false here, so this form never hits the conflicting-mode check.
     */
    public OpenClassPacket(List<Option> options,boolean testing) { this(options,testing,false); }

    public record Option(String id, String name, boolean available, List<String> detail, List<ItemStack> previewEquipment, int level, List<Integer> stats) {
        public Option {
            bounded(detail.size(),80);
            if(previewEquipment.size()!=PREVIEW_SLOTS.size()) throw new IllegalArgumentException("Class preview requires six equipment slots");
            // The level must be 1 to 14 and there must be exactly eight stats, each 1 to 99; the
            // null test runs first so unboxing never fails. For example, seven stats or a stat of
            // 0 throws.
            if(level<1||level>14||stats.size()!=8||stats.stream().anyMatch(v->v==null||v<1||v>99)) throw new IllegalArgumentException("Invalid class preview stats");
            detail=List.copyOf(detail);
            // Stacks are copied on the way in, and the accessor below copies them again on the way
            // out, so neither the sender nor the screen can change the stored preview.
            previewEquipment=previewEquipment.stream().map(ItemStack::copy).toList();
            stats=List.copyOf(stats);
        }
        public List<ItemStack> previewEquipment(){return previewEquipment.stream().map(ItemStack::copy).toList();}
    }
    /**
     * A slot missing from the map becomes an empty stack, so the result always has six entries and
     * passes Option's check.
     */
    public static List<ItemStack> snapshotEquipment(Map<EquipmentSlot,ItemStack> equipment){return PREVIEW_SLOTS.stream().map(slot->equipment.getOrDefault(slot,ItemStack.EMPTY).copy()).toList();}

    public static final Type<OpenClassPacket> TYPE = new Type<>(VelriVio.id("open_classes"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenClassPacket> CODEC =
            StreamCodec.of(OpenClassPacket::encode, OpenClassPacket::decode);

    @Override public Type<OpenClassPacket> type() { return TYPE; }

    private static void encode(RegistryFriendlyByteBuf buf, OpenClassPacket p) {
        // The string limits used here (80, 100 and 1024) must match the readUtf limits in decode.
        buf.writeBoolean(p.testing()); buf.writeBoolean(p.stoneChange()); buf.writeVarInt(p.options().size());
        for (Option o : p.options()) {
            buf.writeUtf(o.id(), 80); buf.writeUtf(o.name(), 100); buf.writeBoolean(o.available());
            buf.writeVarInt(o.detail().size());
            for (String line : o.detail()) buf.writeUtf(line, 1024);
            // The optional codec is used because a preview slot may be an empty stack.
            for (ItemStack stack : o.previewEquipment()) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf,stack);
            buf.writeVarInt(o.level());
            for(int stat:o.stats()) buf.writeVarInt(stat);
        }
    }

    private static OpenClassPacket decode(RegistryFriendlyByteBuf buf) {
        // The count is checked before the loop, so an out-of-range value fails at once.
        boolean testing = buf.readBoolean(); boolean stoneChange = buf.readBoolean(); int count=bounded(buf.readVarInt(),64); List<Option> options = new ArrayList<>();
        for (int n = 0; n < count; n++) {
            String id = buf.readUtf(80), name = buf.readUtf(100);
            boolean available = buf.readBoolean(); int lines=bounded(buf.readVarInt(),80); List<String> detail = new ArrayList<>();
            for (int i = 0; i < lines; i++) detail.add(buf.readUtf(1024));
            // No count is sent for the equipment, because it is always six stacks in PREVIEW_SLOTS
            // order.
            List<ItemStack> equipment=new ArrayList<>(PREVIEW_SLOTS.size()); for(int i=0;i<PREVIEW_SLOTS.size();i++) equipment.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
            int level=buf.readVarInt(); List<Integer> stats=new ArrayList<>(8); for(int i=0;i<8;i++) stats.add(buf.readVarInt());
            options.add(new Option(id,name,available,detail,equipment,level,stats));
        }
        return new OpenClassPacket(List.copyOf(options), testing, stoneChange);
    }
    /**
     * Returns the value unchanged when it lies in 0 to max inclusive; with max 64, a value of 64
     * passes and 65 throws.
     */
    private static int bounded(int value,int max){if(value<0||value>max) throw new IllegalArgumentException("Invalid class packet size"); return value;}

    public static void handle(OpenClassPacket packet, IPayloadContext ctx) {
        // The screen is opened on the game thread rather than the network thread, and the nested
        // supplier means the client screen class is reached only when this runs on Dist.CLIENT.
        ctx.enqueueWork(() -> ClientDispatch.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClassSelectionScreen.open(packet)));
    }
}
