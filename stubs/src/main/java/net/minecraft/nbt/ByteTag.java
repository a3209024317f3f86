// Stand-in for Minecraft's ByteTag: an immutable byte NBT value.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        // Builds a new tag on each call, while Minecraft returns one cached instance per byte
        // value.
        return new ByteTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public String getAsString() {
        return value + "b";
    }
}
