// Stand-in of the Bukkit API (served by no registry here): only what the plug-in calls.
package org.bukkit;

public enum ChatColor {
    DARK_AQUA('3'), GREEN('a'), AQUA('b'), RED('c'), GOLD('6'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
