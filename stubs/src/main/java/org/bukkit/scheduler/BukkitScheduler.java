// Stand-in of the Bukkit API (served by no registry here): only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
    int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period);
}
