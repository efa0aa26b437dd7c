// Stand-in for the Bukkit API's Bukkit: the one scheduler and the server's worlds.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static final BukkitScheduler SCHEDULER = new BukkitScheduler();
    private static final List<World> WORLDS = new ArrayList<>();

    private Bukkit() {
    }

    public static BukkitScheduler getScheduler() {
        return SCHEDULER;
    }

    /**
     * The worlds in server order; a host adds and removes them here.
     */
    public static List<World> getWorlds() {
        return WORLDS;
    }
}
