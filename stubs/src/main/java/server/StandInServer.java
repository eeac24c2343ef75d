// Stand-in game server (no game server runs here): loads the plug-in as a real server does and takes typed lines.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads plugin.yml from the class path, enables its main class with plugins/NAME/ as data folder,
 * then takes lines: join NAME, quit NAME, op NAME, NAME /COMMAND ARGS, COMMAND ARGS (by the console),
 * attack A B (A written as @KIND is a mob), tick N, stop.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler, Messenger {
    final JavaPlugin plugin;
    final Map<String, Map<String, Object>> commands;
    final Map<String, Gamer> players = new LinkedHashMap<>();
    final List<Listener> listeners = new ArrayList<>();
    final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    final Sender console = new Sender("CONSOLE");
    long clock;

    @SuppressWarnings("unchecked")
    public StandInServer(File pluginsFolder) throws Exception {
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        console.op = true;
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, (String) description.get("name")));
        Bukkit.setServer(this);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.plugin.onDisable();
    }

    /** Carries out one typed line. */
    public void line(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length > 1 && words[1].startsWith("/")) {
            player(words[0]).performCommand(line.trim().substring(words[0].length()).trim().substring(1));
        } else if (commands.containsKey(words[0].toLowerCase())) {
            console.performCommand(line);
        } else if (words[0].equals("join")) {
            Gamer joining = player(words[1]);
            joining.online = true;
            fire(new PlayerLoginEvent(joining));
            joining.played = true;
        } else if (words[0].equals("quit")) {
            player(words[1]).online = false;
            player(words[1]).lastPlayed = System.currentTimeMillis();
        } else if (words[0].equals("op")) {
            player(words[1]).op = true;
        } else if (words[0].equals("attack")) {
            EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(words[1].startsWith("@") ? new Entity() {} : player(words[1]), player(words[2]));
            fire(hit);
            System.out.println(words[1] + " attacks " + words[2] + (hit.isCancelled() ? ": cancelled" : ": not cancelled"));
        } else if (words[0].equals("tick")) {
            for (long end = clock + Long.parseLong(words[1]); clock < end; ) {
                clock++;
                for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
                    if (task.getValue()[0] == clock) {
                        task.getValue()[0] += task.getValue()[1];
                        task.getKey().run();
                    }
                }
            }
        } else if (!words[0].isEmpty()) {
            System.out.println("Unknown line: " + line);
        }
    }

    /** The player seen under this name, ignoring case; a new, never-seen one for a new name. */
    Gamer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new Gamer(name));
    }

    /** Hands the event to each @EventHandler method that takes it; what a handler throws is printed, as a server logs it. */
    void fire(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Only handlers whose parameter is exactly the event's class are called, in the
                // order they were registered, with no priorities or ignoreCancelled as Bukkit has.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass()) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        new IllegalStateException("Could not pass event " + event.getClass().getSimpleName(), e).printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only an exact name matches, ignoring case, unlike a Bukkit server, whose getPlayer also
     * matches an online player by the start of the name.
     */
    public Player getPlayer(String name) {
        Gamer found = players.get(name.toLowerCase());
        return found != null && found.online ? found : null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        return player(name);
    }

    public Player[] getOnlinePlayers() {
        return players.values().stream().filter(found -> found.online).toArray(Player[]::new);
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public Messenger getMessenger() {
        return this;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    /**
     * The owner is ignored and listeners are not tied to a plug-in, unlike Bukkit, which registers
     * them under the plug-in that passes them.
     */
    public void registerEvents(Listener listener, JavaPlugin owner) {
        listeners.add(listener);
    }

    /**
     * The owner is ignored here, while Bukkit ties each task to the plug-in that schedules it.
     */
    public int scheduleSyncRepeatingTask(JavaPlugin owner, Runnable task, long delay, long period) {
        tasks.put(task, new long[] {clock + delay, period});
        return tasks.size();
    }

    /** The console (an op) or a player; what is sent to them is printed as [NAME] text, colours taken out. */
    class Sender implements CommandSender {
        final String name;
        boolean op;

        Sender(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Any permission is granted exactly to ops, unlike Bukkit, where each permission has its
         * own defaults and grants.
         */
        public boolean hasPermission(String permission) {
            return op;
        }

        public void sendMessage(String message) {
            for (String text : message.replaceAll("\u00a7.", "").split("\n")) {
                System.out.println("[" + name + "] " + text);
            }
        }

        /** Runs a command of plugin.yml; where onCommand returns false, sends the command's usage. */
        public boolean performCommand(String command) {
            String[] words = command.trim().split("\\s+");
            Map<String, Object> known = commands.get(words[0].toLowerCase());
            if (known == null) {
                sendMessage("Unknown command. Type \"/help\" for help.");
            } else if (!plugin.onCommand(this, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length))) {
                sendMessage(String.valueOf(known.get("usage")).replace("<command>", words[0]));
            }
            return known != null;
        }
    }

    /** A player of this server. */
    class Gamer extends Sender implements Player {
        boolean online, played;
        long lastPlayed;

        Gamer(String name) {
            super(name);
        }

        public boolean isOnline() {
            return online;
        }

        public long getLastPlayed() {
            return lastPlayed;
        }

        public boolean hasPlayedBefore() {
            return played;
        }
    }
}
