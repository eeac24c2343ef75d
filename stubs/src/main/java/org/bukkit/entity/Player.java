// Stand-in of the Bukkit API (served by no registry here): only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender, Entity {
    boolean performCommand(String command);
}
