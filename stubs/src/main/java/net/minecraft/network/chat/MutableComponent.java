// Stand-in for Minecraft's MutableComponent: a literal or translated text, its style and its siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.ChatFormatting;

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
        private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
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
                for (String resource : langFiles()) {
                    try {
                        Enumeration<URL> urls = MutableComponent.class.getClassLoader().getResources(resource);
                        for (URL url : Collections.list(urls)) {
                            try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                                JsonElement json = JsonParser.parseReader(reader);
                                if (!json.isJsonObject()) continue;
                                for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                                    if (entry.getValue().isJsonPrimitive()) loaded.putIfAbsent(entry.getKey(), entry.getValue().getAsString());
                                }
                            }
                        }
                    } catch (IOException | RuntimeException e) {
                        System.err.println("Could not read " + resource + ": " + e);
                    }
                }
                table = loaded;
            }
            return table;
        }

        /** The names of the en_us.json resources in the class path's directories and jars. */
        private static Set<String> langFiles() {
            Set<String> names = new LinkedHashSet<>();
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) scan(Paths.get(entry), names);
            }
            try {
                for (URL url : Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                    if (url.getProtocol().equals("file")) {
                        scan(Paths.get(url.toURI()).getParent(), names);
                    } else if (url.openConnection() instanceof JarURLConnection jar) {
                        scan(Paths.get(jar.getJarFileURL().toURI()), names);
                    }
                }
            } catch (IOException | URISyntaxException | RuntimeException e) {
                System.err.println("Could not list assets: " + e);
            }
            return names;
        }

        private static void scan(Path root, Set<String> names) {
            if (Files.isDirectory(root)) {
                Path assets = root.resolve("assets");
                if (!Files.isDirectory(assets)) return;
                try (Stream<Path> namespaces = Files.list(assets)) {
                    namespaces.filter(ns -> Files.isRegularFile(ns.resolve("lang/en_us.json")))
                            .forEach(ns -> names.add("assets/" + ns.getFileName() + "/lang/en_us.json"));
                } catch (IOException e) {
                    System.err.println("Could not list " + assets + ": " + e);
                }
            } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (LANG_FILE.matcher(entry.getName()).matches()) names.add(entry.getName());
                    }
                } catch (IOException e) {
                    System.err.println("Could not read " + root + ": " + e);
                }
            }
        }
    }
}
