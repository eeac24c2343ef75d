// Stand-in of the Bukkit API (served by no registry here): only what the plug-in calls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Player getPlayer(String name);

    OfflinePlayer getOfflinePlayer(String name);

    Player[] getOnlinePlayers();

    BukkitScheduler getScheduler();

    Messenger getMessenger();

    PluginManager getPluginManager();
}
