// Stand-in host: does the part of a Minecraft server that starts a plugin, and no more. It loads
// each jar in ./plugins/, enables it on one generated overworld, ticks the scheduler 20 times a
// second and hands console commands to the plugins. Not a server: no network, players or physics.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {

    private static final Logger LOG = Logger.getLogger("Server");

    /**
     * The console holds every permission and prints what it is sent.
     */
    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    private StandInServer() {
    }

    /**
     * Reads the plugin.yml the loader holds, creates its main class, gives it its description and
     * the data folder plugins/&lt;name&gt;/ under pluginsFolder, and enables it. When onEnable
     * throws, the error is logged and the plugin disabled; null is returned then.
     */
    public static JavaPlugin enable(ClassLoader loader, File pluginsFolder) throws Exception {
        URL pluginYml = loader.getResource("plugin.yml");
        if (pluginYml == null) {
            throw new IllegalArgumentException("No plugin.yml");
        }
        PluginDescriptionFile description = new PluginDescriptionFile(pluginYml.openStream());
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(description, new File(pluginsFolder, description.getName()));
        LOG.info("Enabling " + description.getName() + " v" + description.getVersion());
        try {
            plugin.onEnable();
            return plugin;
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "Error occurred while enabling " + description.getName(), e);
            plugin.onDisable();
            return null;
        }
    }

    /**
     * Hands one console line to the plugin that declares its command. Returns false for "stop".
     */
    static boolean dispatch(String line, List<JavaPlugin> plugins) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        if (words[0].isEmpty()) {
            return true;
        }
        if (words[0].equalsIgnoreCase("stop")) {
            return false;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0].toLowerCase());
            if (command != null) {
                try {
                    command.execute(CONSOLE, words[0], args);
                } catch (RuntimeException e) {
                    LOG.log(Level.SEVERE, "Unhandled exception executing '" + line + "'", e);
                }
                return true;
            }
        }
        System.out.println("Unknown command: " + words[0] + ". Commands: those of the plugins, and stop.");
        return true;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s] [%3$s] %5$s%6$s%n");
        Bukkit.getWorlds().add(new World("world", World.Environment.NORMAL, 8));

        List<JavaPlugin> plugins = new ArrayList<>();
        File pluginsFolder = new File("plugins");
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                JavaPlugin plugin = enable(new URLClassLoader(new URL[] {jar.toURI().toURL()},
                        StandInServer.class.getClassLoader()), pluginsFolder);
                if (plugin != null) {
                    plugins.add(plugin);
                }
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
        LOG.info("Done: " + plugins.size() + " plugin(s) enabled. Type a command, or stop.");

        // Console lines are read on their own thread and run on the main thread between ticks.
        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    console.add(line);
                }
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Console closed", e);
            }
            console.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        for (boolean running = true; running; ) {
            for (String line; running && (line = console.poll()) != null; ) {
                running = dispatch(line, plugins);
            }
            Bukkit.getScheduler().tick();
            nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            }
        }
        LOG.info("Stopping the server");
        plugins.forEach(JavaPlugin::onDisable);
        System.exit(0);
    }
}
