// Stand-in for the Bukkit API's ConfigurationSection: a map read from YAML, looked up by dotted
// paths such as "settings.avoid-player-radius".
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    /**
     * The keys of this section in file order; deep keys are not listed by this stand-in.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    /**
     * The value at the dotted path, or null when any part of it is absent.
     */
    public Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) {
                return null;
            }
            value = map.entrySet().stream()
                    .filter(entry -> String.valueOf(entry.getKey()).equals(key))
                    .map(Map.Entry::getValue)
                    .findFirst().orElse(null);
        }
        return value;
    }

    /**
     * Null when the path is absent or holds a plain value.
     */
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    /**
     * The plain values of the list at the path as strings; empty when the path holds no list.
     */
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            list.stream()
                    .filter(item -> item != null && !(item instanceof Map || item instanceof List))
                    .forEach(item -> strings.add(String.valueOf(item)));
        }
        return strings;
    }
}
