// Stand-in for NeoForge's AttachmentHolder: keeps attachments in a map, saves the serializable ones by registry id, and copies them on death.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        Object value = attachments.get(type);
        if (value == null) {
            value = type.createDefault();
            attachments.put(type, value);
        }
        return (T) value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        if (data == null) throw new NullPointerException("attachment data");
        return (T) attachments.put(type, data);
    }

    /** The serializable attachments, each under its id in NeoForgeRegistries.ATTACHMENT_TYPES; null when none. */
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag out = null;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            AttachmentType<?> type = entry.getKey();
            if (!type.isSerializable()) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id == null) throw new IllegalStateException("Attachment type is not registered: " + type);
            Tag tag = type.write(entry.getValue(), provider);
            if (tag == null) continue;
            if (out == null) out = new CompoundTag();
            out.put(id.toString(), tag);
        }
        return out;
    }

    /** Loads every attachment saved by {@link #serializeAttachments}; unknown ids are skipped. */
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        // Keys that are not valid ids or not registered serializable types are skipped silently
        // here, whereas NeoForge logs an error before skipping them.
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type == null || !type.isSerializable()) continue;
            attachments.put(type, type.read(tag.get(key), provider));
        }
    }

    /** Copies onto this holder every copyOnDeath attachment of {@code from} (on death), or every serializable one otherwise. */
    public void copyAttachmentsFrom(AttachmentHolder from, HolderLookup.Provider provider, boolean isDeath) {
        for (Map.Entry<AttachmentType<?>, Object> entry : from.attachments.entrySet()) {
            AttachmentType<?> type = entry.getKey();
            // On death this copies every copyOnDeath type, serializable or not, sharing a
            // non-serializable value; NeoForge's builder refuses copyOnDeath without a serializer.
            if (isDeath ? !type.copyOnDeath() : !type.isSerializable()) continue;
            attachments.put(type, copy(type, entry.getValue(), provider));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        return type.copy((T) value, provider);
    }
}
