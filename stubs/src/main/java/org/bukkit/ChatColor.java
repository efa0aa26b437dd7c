// Stand-in for the Bukkit API's ChatColor: toString gives the colour code, as on a server.
package org.bukkit;

public enum ChatColor {
    GREEN('a'), RED('c'), YELLOW('e'), GOLD('6'), WHITE('f'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /**
     * Removes every colour code from a message, for a console that shows no colours.
     */
    public static String stripColor(String message) {
        return message.replaceAll("\u00a7.", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
