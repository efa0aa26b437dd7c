// Stand-in for the Bukkit API's PluginDescriptionFile: a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;
    private final ConfigurationSection commands;

    /**
     * Reads plugin.yml; name and main are required.
     */
    public PluginDescriptionFile(InputStream stream) throws IOException {
        try (stream) {
            ConfigurationSection yaml = new ConfigurationSection(new Yaml().<Map<?, ?>>load(stream));
            name = (String) yaml.get("name");
            main = (String) yaml.get("main");
            version = String.valueOf(yaml.get("version"));
            commands = yaml.getConfigurationSection("commands");
        }
        if (name == null || main == null) {
            throw new IOException("plugin.yml names no name or main");
        }
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The declared command names, each with its description, usage and permission.
     */
    public ConfigurationSection getCommands() {
        return commands == null ? new ConfigurationSection(Map.of()) : commands;
    }
}
