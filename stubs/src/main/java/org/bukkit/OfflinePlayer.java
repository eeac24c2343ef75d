// Stand-in of the Bukkit API (served by no registry here): only what the plug-in calls.
package org.bukkit;

public interface OfflinePlayer {
    String getName();

    boolean isOnline();

    long getLastPlayed();

    boolean hasPlayedBefore();
}
