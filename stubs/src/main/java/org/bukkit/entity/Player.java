// Stand-in for the Bukkit API's Player: only where the player stands.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Player {

    Location getLocation();
}
