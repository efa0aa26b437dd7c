// Stand-in for the Bukkit API's Plugin: what a host starts and stops.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    void onEnable();

    void onDisable();

    Logger getLogger();

    PluginDescriptionFile getDescription();
}
