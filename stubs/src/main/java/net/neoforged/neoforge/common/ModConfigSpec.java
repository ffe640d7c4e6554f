// Stand-in for NeoForge's ModConfigSpec: typed values in sections, with comments. Bound to a TOML
// file by ModContainer.registerConfig: values in the file are read (one out of range keeps its
// default), and the file is written back with every value, as the real host keeps it.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String[]> sectionComments;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, String[]> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    public synchronized void load(Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try {
                String section = "";
                // Reads plain key = value lines, not full TOML, so an inline comment breaks a
                // value: for x = 5 # note the text is "5 # note", parseInt fails and the default
                // stays, where a TOML parser would read 5.
                for (String raw : Files.readAllLines(file)) {
                    String line = raw.trim();
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1).trim() + ".";
                    } else if (!line.startsWith("#") && line.contains("=")) {
                        String key = section + line.substring(0, line.indexOf('=')).trim();
                        String text = line.substring(line.indexOf('=') + 1).trim();
                        for (ConfigValue<?> value : values) {
                            if (value.path.equals(key)) value.read(text);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        save();
    }

    public synchronized void save() {
        if (file == null) return;
        StringBuilder out = new StringBuilder();
        String section = null;
        for (ConfigValue<?> value : values) {
            int dot = value.path.lastIndexOf('.');
            String own = dot < 0 ? "" : value.path.substring(0, dot);
            if (!own.equals(section)) {
                section = own;
                for (String line : sectionComments.getOrDefault(own, new String[0])) out.append("\n#").append(line);
                out.append("\n[").append(own).append("]\n");
            }
            for (String line : value.comment) out.append("\t#").append(line).append('\n');
            out.append('\t').append(value.path.substring(dot + 1)).append(" = ").append(value.get()).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString().stripLeading());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String[]> sectionComments = new HashMap<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            sectionComments.put(String.join(".", path), comment);
            comment = new String[0];
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), comment, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            String[] lines = java.util.Arrays.copyOf(comment, comment.length + 1);
            lines[comment.length] = "Range: " + min + " ~ " + max;
            comment = lines;
            return add(new IntValue(key(name), comment, defaultValue, min, max));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T built = consumer.apply(this);
            return Pair.of(built, new ModConfigSpec(values, sectionComments));
        }

        private String key(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        final String path;
        final String[] comment;
        private final T defaultValue;
        private T value;
        ModConfigSpec spec;

        ConfigValue(String path, String[] comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Before any file is loaded this returns the default, whereas NeoForge's ConfigValue.get
         * throws IllegalStateException while the config is not loaded yet.
         */
        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Changes the value; a spec bound to a file writes it there. */
        public void set(T newValue) {
            // Writes the whole file on each call, whereas NeoForge's ConfigValue.set only changes
            // the loaded value and leaves writing to a separate save call.
            value = newValue;
            if (spec != null) spec.save();
        }

        /** Takes a value from the file when it is valid. */
        abstract void read(String text);

        void readValid(T parsed) {
            if (parsed != null) value = parsed;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String[] comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        void read(String text) {
            readValid(text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, String[] comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        void read(String text) {
            try {
                int parsed = Integer.parseInt(text);
                readValid(parsed >= min && parsed <= max ? parsed : null);
            } catch (NumberFormatException e) {
                // not a number: the default stays
            }
        }
    }
}
