// Stand-in of Bukkit's FileConfiguration: a plug-in's settings read from and saved to YAML, with the
// jar's copy as defaults.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Keys are looked up as whole top-level names; Bukkit splits dotted paths into nested sections.
 */
public class FileConfiguration {

    private final Map<String, Object> values;
    private final Map<String, Object> defaults;

    public FileConfiguration(Path file, InputStream defaults) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            this.values = read(reader);
        }
        try (Reader reader = new InputStreamReader(defaults, StandardCharsets.UTF_8)) {
            this.defaults = read(reader);
        }
    }

    private static Map<String, Object> read(Reader reader) {
        Map<String, Object> map = new Yaml().load(reader);
        return map != null ? map : new LinkedHashMap<>();
    }

    public void save(Path file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file, new Yaml(options).dump(values));
    }

    /**
     * Falls back to the jar's defaults even for the two-argument getters, where Bukkit returns the
     * given fallback instead.
     */
    private Object get(String key) {
        return values.containsKey(key) ? values.get(key) : defaults.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean fallback) {
        return get(key) instanceof Boolean value ? value : fallback;
    }

    public int getInt(String key, int fallback) {
        return get(key) instanceof Number value ? value.intValue() : fallback;
    }

    public double getDouble(String key, double fallback) {
        return get(key) instanceof Number value ? value.doubleValue() : fallback;
    }

    public List<String> getStringList(String key) {
        return get(key) instanceof List<?> list ? list.stream().filter(Objects::nonNull).map(Object::toString).toList() : List.of();
    }
}
