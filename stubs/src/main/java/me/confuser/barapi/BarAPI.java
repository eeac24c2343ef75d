// Stand-in for the boss-bar library (no registry serves it): a boss bar is drawn by the game client, so this prints its text.
package me.confuser.barapi;

import org.bukkit.entity.Player;

public class BarAPI {
    public static void setMessage(Player player, String message) {
        System.out.println("[" + player.getName() + " bar] " + message.replaceAll("\u00a7.", ""));
    }
}
