/*
 * Drives the enabled plugin as a server would, one behaviour per test: default config and timers
 * on enable, each "/ore" subcommand and its permission check, tab completion, a timer firing after
 * its hours of ticks, and disable. Results are judged by the sender's messages, the plugin's log
 * lines and the ore blocks found in the world. Renewals run across several scheduler ticks, so
 * tests either tick until the log reports completion or tick a fixed number and then check.
 */
package com.bravinix.resourcerenew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravinix.resourcerenew.command.OreCommand;
import com.bravinix.resourcerenew.ore.OreType;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.Test;

/**
 * One test a job of the plugin, each through the command, the timers or the lifecycle.
 */
class ResourceRenewPluginTest extends PluginTestBase {

    private static final List<String> STARTED = List.of("Regeneration started! Check console for progress.");

    @Test
    void enableWritesTheDefaultConfigAndSchedulesEveryOre() throws Exception {
        // No config is written, so enable must save the plugin's bundled config.yml and run on its
        // defaults.
        enable(null);

        assertTrue(Files.isRegularFile(configFile()));
        // Eight is every OreType, as the loop below and the valid-type list confirm.
        assertEquals(8, plugin.getConfigManager().getEnabledOreCount());
        assertEquals(8, logged("Scheduled "));
        for (OreType type : OreType.values()) {
            assertNotEquals("Not scheduled", plugin.getOreRenewalManager().getFormattedNextRenewal(type));
        }
        assertTrue(log.contains("INFO Loaded 8 ore types with renewal timers."));
        PluginCommand ore = plugin.getCommand("ore");
        assertInstanceOf(OreCommand.class, ore.getExecutor());
        // One object serves as both executor and tab completer.
        assertSame(ore.getExecutor(), ore.getTabCompleter());
    }

    @Test
    void noOrAnUnknownSubcommandShowsTheHelp() throws Exception {
        enable(null);

        // No argument and the unknown "dig" both fall back to the same five-line help.
        for (List<String> help : List.of(ore(true), ore(true, "dig"))) {
            assertEquals(5, help.size());
            assertEquals("=== ResourceRenew Commands ===", help.get(0));
            assertEquals("/ore stats - Show renewal timers", help.get(4));
        }
    }

    @Test
    void aSenderWithoutPermissionIsRefused() throws Exception {
        enable(null);

        assertEquals(List.of("You don't have permission to use this command."), ore(false, "renew"));
        tick(100);
        assertTrue(ores(world).isEmpty());
        assertNull(plugin.getCommand("ore").tabComplete(new Sender(false), "ore", new String[] {""}));
    }

    @Test
    void renewPlacesEveryEnabledOre() throws Exception {
        enable(null);

        assertEquals("Regenerating all enabled ores...", ore(true, "renew").get(0));
        tickUntilRenewed(8);

        assertEquals(8, logged("Successfully regenerated"));
        Set<Material> placed = ores(world).keySet();
        for (OreType type : OreType.values()) {
            // Either variant counts, since an ore may land only in stone or only in deepslate.
            assertTrue(placed.contains(type.getStoneMaterial()) || placed.contains(type.getDeepslateMaterial()),
                    type + " not placed");
        }
    }

    @Test
    void renewOneOrePlacesThatOreAlone() throws Exception {
        enable(HOSTS + "ores: {coal: {}, iron: {enabled: false}}\n");
        Set<Material> coal = Set.of(Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE);

        assertEquals("Regenerating COAL...", ore(true, "renew", "coal").get(0));
        tickUntilRenewed(1);
        assertEquals(coal, ores(world).keySet());
        // The world is read on the server's main thread alone, the one that ticks.
        assertEquals(Set.of(Thread.currentThread()), readers);

        // The typed name is echoed upper-cased, followed by every valid type in enum order.
        assertEquals(List.of("Unknown ore type: GRAVEL",
                "Valid types: COAL, IRON, COPPER, GOLD, REDSTONE, LAPIS, DIAMOND, EMERALD"), ore(true, "renew", "gravel"));

        ore(true, "renew", "iron");
        tick(100);
        // A disabled ore is refused with a warning and leaves the world as it was.
        assertTrue(log.contains("WARNING Cannot renew IRON - not enabled or configured"));
        assertEquals(coal, ores(world).keySet());

        // A search that fails, here on a Y range upside down, is reported in the log.
        Files.writeString(configFile(), HOSTS + "ores: {coal: {min-y: 10, max-y: 0}}\n");
        ore(true, "reload");
        ore(true, "renew", "coal");
        tick(100);
        // The failure is caught and logged once, and the plugin keeps running.
        assertEquals(1, logged("generated an exception"));
    }

    @Test
    void reloadAppliesTheEditedFileAndRestartsTheTimers() throws Exception {
        enable(null);
        // Only the first renew-hours line changes, which the stats below show to be coal's.
        String edited = Files.readString(configFile())
                .replace("emerald:\n    enabled: true", "emerald:\n    enabled: false")
                .replaceFirst("renew-hours: 168", "renew-hours: 1");
        Files.writeString(configFile(), edited);

        assertEquals(List.of("Reloading configuration...", "Configuration reloaded successfully!"), ore(true, "reload"));

        // Eight timers at enable plus seven after reload, emerald now being disabled.
        assertEquals(8 + 7, logged("Scheduled "));
        List<String> stats = ore(true, "stats");
        // A fresh one-hour timer reads 59m, just as a fresh 168-hour timer reads 167h 59m.
        assertTrue(stats.contains("COAL - Next renewal: 59m (every 1h)"), stats.toString());
        assertTrue(stats.stream().noneMatch(line -> line.startsWith("EMERALD")));
        assertEquals("Total enabled ores: 7", stats.get(stats.size() - 1));
    }

    @Test
    void statsShowsEachEnabledOreAndTheTotal() throws Exception {
        enable(null);

        List<String> stats = ore(true, "stats");

        // Ten lines: the header, one per ore (eight) and the total.
        assertEquals(10, stats.size());
        assertEquals("=== Ore Renewal Statistics ===", stats.get(0));
        for (OreType type : OreType.values()) {
            assertTrue(stats.contains(type + " - Next renewal: 167h 59m (every 168h)"), stats.toString());
        }
        assertEquals("Total enabled ores: 8", stats.get(9));
    }

    @Test
    void tabCompletionFiltersSubcommandsAndOreNames() throws Exception {
        enable(null);
        PluginCommand ore = plugin.getCommand("ore");
        Sender admin = new Sender(true);

        // Matching ignores case, so RE picks both renew and reload.
        assertEquals(List.of("renew", "reload"), ore.tabComplete(admin, "ore", new String[] {"RE"}));
        assertEquals(List.of("coal", "copper"), ore.tabComplete(admin, "ore", new String[] {"renew", "co"}));
        assertEquals(8, ore.tabComplete(admin, "ore", new String[] {"renew", ""}).size());
        // Stats takes no argument, so nothing is offered rather than null.
        assertEquals(List.of(), ore.tabComplete(admin, "ore", new String[] {"stats", ""}));
    }

    @Test
    void anOreRegrowsWhenItsTimerComesRound() throws Exception {
        enable(HOSTS + "ores: {coal: {renew-hours: 1}}\n");

        // An hour is 72,000 ticks at 20 ticks a second; one tick short, nothing may start.
        tick(72_000 - 1);
        assertEquals(0, logged("Starting ore regeneration"));
        tick(1);
        tickUntilRenewed(1);

        assertEquals(1, logged("Successfully regenerated COAL"));
        assertFalse(ores(world).isEmpty());
    }

    @Test
    void disableStopsTheTimersAndThePlacementUnderWay() throws Exception {
        // Veins of 8 with a high chunk cap give a placement large enough to still be under way
        // when disable is called.
        enable("settings: {max-ores-per-chunk: 1000, valid-host-blocks: [STONE, DEEPSLATE]}\n"
                + "ores: {coal: {renew-hours: 1, vein-size: 8, rarity: 50}}\n");
        ore(true, "renew", "coal");
        tickUntil(() -> !ores(world).isEmpty());

        // Called directly, not through the base class's cleanup, so only the plugin's own shutdown
        // can stop the pending batches.
        plugin.onDisable();
        Map<Material, List<Block>> placed = ores(world);
        tick(72_000);

        // A further hour of ticks changes no block and logs no success, so both the timer and the
        // unfinished placement were cancelled.
        assertEquals(placed, ores(world));
        assertEquals(0, logged("Successfully regenerated"));
    }
}
