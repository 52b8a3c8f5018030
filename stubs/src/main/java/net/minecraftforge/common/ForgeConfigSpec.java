// Stand-in of the host (Forge): a TOML config spec. The host reads the file (night-config), keeps each
// value in range and writes the defaults, with their comments, when the file is missing.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Reads the file into the values (defaults for a missing or bad entry); writes it when missing. */
    public void load(Path file) throws IOException {
        if (!Files.exists(file)) {
            CommentedConfig config = TomlFormat.newConfig(java.util.LinkedHashMap::new);
            for (ConfigValue<?> v : values) {
                config.set(v.path, v.defaultValue);
                config.setComment(v.path, " " + String.join("\n ", v.comments));
                v.value = null;
            }
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                TomlFormat.instance().createWriter().write(config, w);
            }
            return;
        }
        CommentedConfig config;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            config = TomlFormat.instance().createParser().parse(r);
        }
        // A value that is missing, of the wrong type or out of range falls back to its default
        // only in memory; Forge corrects the file and writes it back.
        for (ConfigValue<?> v : values) v.read(config.get(v.path));
    }

    public static class ConfigValue<T> {
        final String path;
        final T defaultValue;
        final List<String> comments;
        private final Predicate<Object> valid;
        private final java.util.function.Function<Object, T> convert;
        T value;

        ConfigValue(String path, T defaultValue, List<String> comments, Predicate<Object> valid, java.util.function.Function<Object, T> convert) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comments = comments;
            this.valid = valid;
            this.convert = convert;
        }

        void read(Object raw) {
            value = raw != null && valid.test(raw) ? convert.apply(raw) : null;
        }

        /**
         * Before any load this returns the default, where Forge throws an IllegalStateException
         * for a config not yet loaded.
         */
        public T get() { return value == null ? defaultValue : value; }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean def, List<String> comments) { super(path, def, comments, o -> o instanceof Boolean, o -> (Boolean) o); }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int def, int min, int max, List<String> comments) {
            super(path, def, withRange(comments, min, max),
                    o -> o instanceof Number n && n.doubleValue() == n.longValue() && n.longValue() >= min && n.longValue() <= max,
                    o -> ((Number) o).intValue());
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double def, double min, double max, List<String> comments) {
            super(path, def, withRange(comments, min, max),
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max, o -> ((Number) o).doubleValue());
        }
    }

    private static List<String> withRange(List<String> comments, Object min, Object max) {
        List<String> all = new ArrayList<>(comments);
        all.add("Range: " + min + " ~ " + max);
        return all;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comment = List.of();

        public Builder comment(String... lines) {
            comment = List.of(lines);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = List.of();
            return value;
        }

        public BooleanValue define(String path, boolean def) { return add(new BooleanValue(path, def, comment)); }

        public IntValue defineInRange(String path, int def, int min, int max) { return add(new IntValue(path, def, min, max, comment)); }

        public DoubleValue defineInRange(String path, double def, double min, double max) { return add(new DoubleValue(path, def, min, max, comment)); }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values)); }
    }
}
