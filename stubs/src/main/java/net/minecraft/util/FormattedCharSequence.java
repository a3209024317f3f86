// Stand-in for Minecraft's FormattedCharSequence: a styled line of text, fed code point by code point.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            int position = 0;
            for (int cp : text.codePoints().toArray()) {
                if (!sink.accept(position++, style, cp)) return false;
            }
            return true;
        };
    }
}
