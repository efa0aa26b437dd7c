package com.bravinix.resourcerenew;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enables the real plugin as the stand-in server does, on a world of 4 x 4 loaded chunks, and
 * drives it as a server would: commands, scheduler ticks, the world's blocks and the plugin's log.
 */
abstract class PluginTestBase {

    /** Settings that let ore replace the stand-in world's stone and deepslate. */
    static final String HOSTS = "settings: {valid-host-blocks: [STONE, DEEPSLATE]}\n";

    @TempDir
    File pluginsFolder;
    /** The threads that have read the world's blocks. */
    final Set<Thread> readers = ConcurrentHashMap.newKeySet();
    final World world = new World("world", World.Environment.NORMAL, 4) {
        @Override
        public Material getType(Block block) {
            readers.add(Thread.currentThread());
            return super.getType(block);
        }
    };
    final List<String> log = new CopyOnWriteArrayList<>();
    ResourceRenewPlugin plugin;
    private final Logger pluginLogger = Logger.getLogger("ResourceRenew");
    private final Handler logCollector = new Handler() {
        @Override
        public void publish(LogRecord logRecord) {
            log.add(logRecord.getLevel() + " " + logRecord.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void startServer() {
        Bukkit.getWorlds().clear();
        Bukkit.getWorlds().add(world);
        pluginLogger.setUseParentHandlers(false);
        pluginLogger.addHandler(logCollector);
    }

    @AfterEach
    void stopServer() {
        Bukkit.getScheduler().cancelTasks(plugin);
        pluginLogger.removeHandler(logCollector);
    }

    Path configFile() {
        return pluginsFolder.toPath().resolve("ResourceRenew/config.yml");
    }

    /**
     * Enables the plugin; a config, when given, is written into its data folder first.
     */
    void enable(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        plugin = (ResourceRenewPlugin) StandInServer.enable(getClass().getClassLoader(), pluginsFolder);
    }

    /**
     * Types "/ore args..." as a sender with or without resourcerenew.admin; returns its messages.
     */
    List<String> ore(boolean admin, String... args) {
        Sender sender = new Sender(admin);
        assertTrue(plugin.getCommand("ore").execute(sender, "ore", args));
        return sender.messages;
    }

    long logged(String text) {
        return log.stream().filter(line -> line.contains(text)).count();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Bukkit.getScheduler().tick();
        }
    }

    /**
     * Ticks until the condition holds, as a renewal searches, then places in batches; at
     * most ten seconds.
     */
    void tickUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "not reached: " + log);
            tick(1);
        }
    }

    /**
     * Ticks until the given number of renewals have placed all their batches, or found nowhere to
     * place.
     */
    void tickUntilRenewed(int renewals) {
        tickUntil(() -> logged("Successfully regenerated") + logged("No valid") >= renewals);
    }

    /**
     * The ore blocks of the world's loaded chunks, by material.
     */
    static Map<Material, List<Block>> ores(World in) {
        Map<Material, List<Block>> ores = new TreeMap<>();
        for (Chunk chunk : in.getLoadedChunks()) {
            for (int i = 0; i < 16 * 16 * 128; i++) {
                Block block = in.getBlockAt(chunk.getX() * 16 + i % 16, i / 256 - 64, chunk.getZ() * 16 + i / 16 % 16);
                if (block.getType().name().endsWith("_ORE")) {
                    ores.computeIfAbsent(block.getType(), type -> new ArrayList<>()).add(block);
                }
            }
        }
        return ores;
    }

    /**
     * A player or the console typing commands; keeps the messages without colour codes.
     */
    static class Sender implements CommandSender {

        final List<String> messages = new ArrayList<>();
        private final boolean admin;

        Sender(boolean admin) {
            this.admin = admin;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return admin && permission.equals("resourcerenew.admin");
        }
    }
}
