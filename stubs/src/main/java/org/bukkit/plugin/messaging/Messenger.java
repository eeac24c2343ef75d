// Stand-in of the Bukkit API (served by no registry here): only what the plug-in calls.
package org.bukkit.plugin.messaging;

public interface Messenger {
}
