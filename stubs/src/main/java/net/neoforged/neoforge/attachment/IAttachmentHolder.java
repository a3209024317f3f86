// Stand-in for NeoForge's IAttachmentHolder: an object carrying data attachments by type.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    /** The attached value, created from the type's default when absent. */
    <T> T getData(AttachmentType<T> type);

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /** Attaches the value and returns the previous one, or null. */
    <T> T setData(AttachmentType<T> type, T data);
}
