// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, ranges and comments, kept in a TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile boolean loaded;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads {@code file}: writes it with the defaults and comments when absent; otherwise reads each
     * value, replacing a missing, wrong-typed or out-of-range one by its default, and writes the
     * corrected file back when anything was corrected.
     */
    public synchronized void load(Path file) {
        this.file = file;
        boolean rewrite;
        if (Files.exists(file)) {
            CommentedConfig data;
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                data = TomlFormat.instance().createParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            rewrite = false;
            for (ConfigValue<?> value : values) {
                Object raw = data.contains(value.path) ? data.get(value.path) : null;
                if (!value.accept(raw)) rewrite = true;
            }
        } else {
            for (ConfigValue<?> value : values) value.reset();
            rewrite = true;
        }
        loaded = true;
        if (rewrite) save();
    }

    /** Writes the current values with their comments to the loaded file. */
    private void save() {
        CommentedConfig out = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        for (ConfigValue<?> value : values) {
            for (int i = 1; i < value.path.size(); i++) {
                List<String> section = value.path.subList(0, i);
                if (!out.contains(section)) {
                    out.set(section, CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance()));
                    String comment = sectionComments.get(section);
                    if (comment != null) out.setComment(section, comment);
                }
            }
            out.set(value.path, value.toFile());
            String comment = value.fileComment();
            if (!comment.isEmpty()) out.setComment(value.path, comment);
        }
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                TomlFormat.instance().createWriter().write(out, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String joinComment(List<String> lines) {
        return lines.stream().map(line -> line.isEmpty() ? " " : " " + line).collect(Collectors.joining("\n"));
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private List<String> pendingComment = List.of();

        public Builder comment(String... lines) {
            pendingComment = List.of(lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.addAll(Arrays.asList(name.split("\\.")));
            if (!pendingComment.isEmpty()) {
                sectionComments.put(List.copyOf(currentPath), joinComment(pendingComment));
                pendingComment = List.of();
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalStateException("pop without matching push");
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> other : values) {
                if (other.path.equals(value.path)) throw new IllegalArgumentException("duplicate config key " + value.path);
            }
            values.add(value);
            pendingComment = List.of();
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.addAll(Arrays.asList(name.split("\\.")));
            return List.copyOf(path);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(pathOf(name), defaultValue, pendingComment, type::isInstance));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), defaultValue, pendingComment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), defaultValue, min, max, pendingComment));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(name), defaultValue, min, max, pendingComment));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(pathOf(name), defaultValue, pendingComment));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(new ListValue<T>(pathOf(name), defaultValue, elementValidator, pendingComment));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, build());
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("unbalanced push/pop: " + currentPath);
            return new ModConfigSpec(values, sectionComments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T defaultValue;
        private final List<String> comment;
        private final Predicate<Object> validator;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, List<String> comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Before load this stub returns the default, unlike NeoForge, whose ConfigValue.get
            // throws IllegalStateException while no config is loaded.
            return value;
        }

        public void set(T value) {
            // Here set changes only the value held in memory: nothing writes it to the file, and
            // the next load replaces it with the file's value. NeoForge instead puts it into the
            // loaded config and offers save() to write it out.
            this.value = value;
        }

        void reset() {
            value = defaultValue;
        }

        /** Converts a value read from the file into this value's type, or null when it does not fit. */
        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return validator.test(raw) ? (T) raw : null;
        }

        /** Takes the file's value, or the default when it is missing or invalid; false when it was replaced. */
        boolean accept(Object raw) {
            T converted = raw == null ? null : convert(raw);
            if (converted == null) {
                value = defaultValue;
                return false;
            }
            value = converted;
            return true;
        }

        Object toFile() {
            return value;
        }

        List<String> extraComment() {
            return List.of();
        }

        String fileComment() {
            List<String> lines = new ArrayList<>(comment);
            lines.addAll(extraComment());
            return lines.isEmpty() ? "" : joinComment(lines);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, List<String> comment) {
            super(path, defaultValue, comment, Boolean.class::isInstance);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, List<String> comment) {
            super(path, defaultValue, comment, o -> true);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte)) return null;
            long v = ((Number) raw).longValue();
            // A value outside min..max is replaced by the default here, unlike NeoForge, which
            // clamps it to the nearest bound. With range 1 ~ 10 and 15 in the file, this stub
            // gives the default, while NeoForge gives 10.
            return v >= min && v <= max ? (int) v : null;
        }

        @Override
        List<String> extraComment() {
            return List.of("Range: " + min + " ~ " + max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, List<String> comment) {
            super(path, defaultValue, comment, o -> true);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            if (!(raw instanceof Number number)) return null;
            double v = number.doubleValue();
            // As with IntValue, an out-of-range double falls back to the default here, whereas
            // NeoForge clamps it to min or max.
            return v >= min && v <= max ? v : null;
        }

        @Override
        List<String> extraComment() {
            return List.of("Range: " + min + " ~ " + max);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, T defaultValue, List<String> comment) {
            super(path, defaultValue, comment, o -> true);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        T convert(Object raw) {
            if (type.isInstance(raw)) return type.cast(raw);
            if (!(raw instanceof String name)) return null;
            for (T constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(name.trim())) return constant;
            }
            return null;
        }

        @Override
        Object toFile() {
            return get().name();
        }

        @Override
        List<String> extraComment() {
            return List.of("Allowed Values: " + Arrays.stream(type.getEnumConstants()).map(Enum::name)
                    .collect(Collectors.joining(", ")));
        }
    }

    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;

        ListValue(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator,
                List<String> comment) {
            super(path, Collections.unmodifiableList(new ArrayList<>(defaultValue)), comment, o -> true);
            this.elementValidator = elementValidator;
        }

        /** Keeps the elements that pass the element validator; a value that is not a list is refused. */
        @Override
        @SuppressWarnings("unchecked")
        List<? extends T> convert(Object raw) {
            if (!(raw instanceof List<?> list)) return null;
            List<Object> kept = new ArrayList<>();
            for (Object element : list) {
                if (element != null && elementValidator.test(element)) kept.add(element);
            }
            return (List<? extends T>) Collections.unmodifiableList(kept);
        }

        @Override
        boolean accept(Object raw) {
            boolean ok = super.accept(raw);
            return ok && raw instanceof List<?> list && list.size() == get().size();
        }

        @Override
        Object toFile() {
            return new ArrayList<>(get());
        }
    }
}
