// Stand-in for Minecraft's Component: chat text (literal or translated) with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return MutableComponent.literalOf(text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatableOf(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.literalOf("");
    }

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

}
