// Stand-in for Minecraft's ListTag: an ordered list of NBT values that all share one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public int getElementType() {
        return type;
    }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
        if (type == TAG_END) {
            type = tag.getId();
        } else if (type != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        // Replacing the only element may change the list's type here. Minecraft keeps the type and
        // throws for a tag of another type.
        if (list.size() == 1) type = TAG_END;
        check(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag removed = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return removed;
    }

    @Override
    public int size() {
        return list.size();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int index) {
        // A non-string element gives "" here. Minecraft's list returns that element's toString
        // instead.
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    public int getInt(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof IntTag n ? n.getAsInt() : 0;
    }

    public double getDouble(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof DoubleTag n ? n.getAsDouble() : 0D;
    }

    public float getFloat(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof FloatTag n ? n.getAsFloat() : 0F;
    }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag tag : list) out.add(tag.copy());
        return out;
    }

    @Override
    public String getAsString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) out.append(i == 0 ? "" : ",").append(list.get(i));
        return out.append(']').toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
