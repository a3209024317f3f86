// Stand-in for Minecraft's MutableComponent: a literal or translated text, its style and its siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.server.packs.PackType;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literalOf(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatableOf(String key, Object[] args) {
        return new MutableComponent(null, key, args.clone());
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    private MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    /**
     * Through Style.applyFormat this stub swaps in a style that holds only the format's colour,
     * whereas Minecraft merges the format into the style the component already has.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent out = new MutableComponent(text, key, args.clone());
        out.style = style;
        out.siblings.addAll(siblings);
        return out;
    }

    /** This component's own text: the literal, or the translation filled with its arguments. */
    private String ownText() {
        return text != null ? text : Translations.format(key, args);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && java.util.Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, java.util.Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }

    /** The en_us texts of every assets/<namespace>/lang/en_us.json on the class path, read once. */
    private static final class Translations {
        private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
        private static Map<String, String> table;

        static String format(String key, Object[] args) {
            String template = table().get(key);
            if (template == null) return key;
            StringBuilder out = new StringBuilder();
            Matcher m = FORMAT.matcher(template);
            int next = 0;
            int end = 0;
            while (m.find()) {
                out.append(template, end, m.start());
                end = m.end();
                if (m.group(2).equals("%")) {
                    out.append('%');
                } else if (!m.group(2).equals("s")) {
                    out.append(m.group());
                } else {
                    int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    out.append(index >= 0 && index < args.length ? argText(args[index]) : m.group());
                }
            }
            return out.append(template.substring(end)).toString();
        }

        private static String argText(Object arg) {
            return arg instanceof Component c ? c.getString() : String.valueOf(arg);
        }

        private static synchronized Map<String, String> table() {
            if (table == null) {
                Map<String, String> loaded = new HashMap<>();
                PackType.CLIENT_RESOURCES.readJson("lang").forEach((id, json) -> {
                    if (!id.getPath().equals("en_us")) return;
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        if (entry.getValue().isJsonPrimitive()) loaded.putIfAbsent(entry.getKey(), entry.getValue().getAsString());
                    }
                });
                table = loaded;
            }
            return table;
        }
    }
}
