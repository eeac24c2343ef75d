/*
 * Keeps friendships between players in the parallel name arrays senders and receivers, where slot
 * i holds one pair and a null slot is free. The /friend command changes these slots: add records a
 * request in the pending and reciprocal maps, accept moves that request into the first free slot,
 * remove nulls the matching slot, and load reads "a:b" lines from the friends file. storePair
 * copies each accept and remove into that file. The damage listener reads the arrays to cancel
 * hits between friends when friendly-fire is off. A repeating task shows each online player,
 * through BarAPI, how many of their friends are online.
 */
package main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.confuser.barapi.BarAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;

/**
 * onEnable registers this same instance as the event listener, so commands, events and the timer
 * task all read and change one set of arrays and maps.
 */
public class Main extends JavaPlugin implements Listener {

	// Tracks who is friends with whom: senders[i] and receivers[i] form a pair.
	String[] senders = new String[200000];
	/**
	 * The capacity is fixed at 200000 pairs. Accept and load take the first index where senders is
	 * null, and remove nulls both columns, so a freed slot is reused and the arrays never grow.
	 */
	String[] receivers = new String[200000];
	/**
	 * Printed above the command list by /friend and /friend help.
	 */
	String header = (ChatColor.DARK_AQUA +"FriendMe Help" + ChatColor.AQUA);
	String[] alltime = new String[200000];
	
	// Names of players logging in for the first time.
	List<String> newcomers = new ArrayList<String>();

	// Friend requests: pending is keyed by the asked player, reciprocal by the asker.
	HashMap <Object, Object> pending = new HashMap<Object, Object>();
	/**
	 * Both maps in fact hold Player objects, because add stores the asker and the target directly.
	 * Accept finds a request with pending.get(sender), because the CommandSender is that same
	 * Player object.
	 */
	HashMap <Object, Object> reciprocal = new HashMap<Object, Object>();
	
	// Enable Plugin
	public void onEnable(){
		// Pluginmetrics
        if(getConfig().getBoolean("metrics")){
      		// Only this log banner depends on the metrics setting; nothing else here reads it.
      		getLogger().info("--------------------------------");
    		getLogger().info("   FriendMe has been enabled!   ");
    		getLogger().info("PluginMetrics have been enabled!");
    		getLogger().info("--------------------------------");
        }
        else{
    		getLogger().info("--------------------------");
    		getLogger().info("FriendMe has been enabled!");
    		getLogger().info("--------------------------");
        }
        
        // Creates the config if it does not exist.
         File config = new File(getDataFolder() + "/config.yml");
        if (!config.exists()){
            saveDefaultConfig();
        }
        
        // Creates the friendlist file if it does not exist.
        File data = new File(getDataFolder() + "/friends");
        // The new file is empty, so loading it as YAML gives no "data" key, and getStringList then
        // returns an empty list rather than null.
        if (!data.exists()){
            try {
				data.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        // The plugin is passed as both the listener and its owner, so the @EventHandler methods
        // below get called.
        getServer().getPluginManager().registerEvents(this, this);
        timeDisplay();
	}
	
	public void timeDisplay(){
		// The delay and period are both 6000 ticks, which is 300 seconds or five minutes at the
		// normal 20 ticks per second.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
		     public void run() {
		          displayOnline();
		     }
		}, 6000L, 6000L);
		
	}
	
	/**
	 * For each online player, collects the name paired with them in every slot, then counts how
	 * many of those names belong to online players. For example, if alice is the sender with bob
	 * and the receiver with carol, her results are [bob, carol]; with only bob online her bar
	 * reads "1 friends online".
	 */
	public void displayOnline(){
		for(Player p:Bukkit.getOnlinePlayers()){
			String[] matches = new String[200000];
			List<String> results = new ArrayList<String>();
			String[] matches_o = new String[200000];
			List<String> results_o = new ArrayList<String>();
			String[] matches_a = new String[200000];
			List<String> results_a = Arrays.asList(matches_a);
			String list = "";
			double friends = 0;
			for(int i = 0; i < senders.length-1; i++){
				String other_guy = p.getName();
	
				// A player can sit in either column of a pair, so both columns are checked and the
				// name from the other column is taken.
				if(other_guy.equals(senders[i])){
					String result = receivers[i];
					results.add(result);
					friends = friends + 1;
				}
				if(other_guy.equals(receivers[i])){
					String result = senders[i];
					results.add(result);
					friends = friends + 1;
				}
			}
			// The partner names are copied to the start of matches and the rest stay null. Calling
			// equals with a null argument gives false, so those empty entries never count.
			results.toArray(matches);
			Player[] online = Bukkit.getOnlinePlayers();

			int a = 0;
			int t = 0;
			for(int q=0; q < matches.length-1; q++){
				t = 0;
				while (t < online.length){
					if(online[t].getName().equals(matches[q])){
						results_o.add( online[t].getName() );
						a ++;
					}
					t++;
				}
				
			}
			// BarAPI.setMessage puts the count on the player's boss bar, replacing the text shown
			// five minutes earlier.
			BarAPI.setMessage(p, ChatColor.GOLD + "You have " + a + " friends online!");
		}
	}
	
	// Disable Plugin
	public void onDisable(){
		getLogger().info("---------------------------");
		getLogger().info("FriendMe has been disabled!");
		getLogger().info("---------------------------");
	}
	
	public void pingIt(ServerListPingEvent et){
	}
	
	@EventHandler
	public void onFirstLogin(PlayerLoginEvent evt){
		// Returning players run "friend list online" as if they had typed it, while first-time
		// players are added to newcomers.
		Player player = evt.getPlayer();
		String they = player.getName();
		// hasPlayedBefore is false only on a player's first join, so each name is added to
		// newcomers at most once per server run.
		if (player.hasPlayedBefore()){
			player.performCommand("friend list online");
		}
		else{
			newcomers.add(they);
		}

	}
	
	// If a player attacks another, but it is cancelled if they are friends.
	@EventHandler
	public void onAttack(EntityDamageByEntityEvent evt){
		// A hit by a mob or an arrow is left alone.
		if(!(evt.getDamager() instanceof Player)) return;
		if(evt.getEntityType() == EntityType.PLAYER){
			// A missing friendly-fire key also reads as false, so friends are protected unless the
			// config turns it on.
			if(getConfig().getBoolean("friendly-fire") == false){
				int index = 0;
				 // The first pass finds the victim as sender and the attacker as receiver, and the
				 // second pass finds the reverse. index follows the slot of the for-each element,
				 // so receivers[index] is the partner in the same pair.
				 for(String sender:senders){
				 	 String otherPlayer = "";
				 	 // The entity type check above makes this cast to Player hold.
				 	 if(((Player) evt.getEntity()).getName().equals(sender)){
				 		 otherPlayer = receivers[index];
					 	 if(((Player) evt.getDamager()).getName().equals(otherPlayer)){
					 		 evt.setCancelled(true);
				             ((Player) evt.getDamager()).sendMessage(ChatColor.RED + "You can't attack friends!");
					 	 }
				 		 index += 1;
				 	 }
				 	 else{
				 		 index += 1;
				 	 }
				 }
				 index = 0;
				 for(String receiver:receivers){
				 	 String otherPlayer = "";
				 	 if(((Player) evt.getEntity()).getName().equals(receiver)){
				 		 otherPlayer = senders[index];
					 	 if(((Player) evt.getDamager()).getName().equals(otherPlayer)){
						 	 evt.setCancelled(true);
				             ((Player) evt.getDamager()).sendMessage(ChatColor.RED + "You can't attack friends!");
					 	 }
				 		 index += 1;
				 	 }
				 	 else{
				 		 index += 1;
				 	 }
				 }
			}
		}
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// The console and command blocks are refused, because every subcommand uses the sender's
		// player name.
		if(!(sender instanceof Player)){
			sender.sendMessage(ChatColor.RED + "Only players can use this command!");
			return true;
		}
		Player player = (Player) sender;
		String[] friends_online = new String[200000];
		String prefix = ChatColor.DARK_AQUA + "[FriendMe] " + ChatColor.YELLOW;
		// Command Reference:
		/* 
		 * 
			- add
			- remove
			- panel
			- list
				- #
				- online
				- offline
		 * 
		 */
		 
		if(cmd.getName().equalsIgnoreCase("friend")) {
		    
			// A first argument that is the name of an online player ends the command with no
			// reply. This check runs before any subcommand is matched.
			if(args.length != 0 && Bukkit.getPlayer(args[0]) != null){
				return true;	
			}
		    // Returning false makes Bukkit also print the usage text registered for the command.
		    if(args.length == 0){
				String cmd1 = (ChatColor.GREEN + "/friend add <username>" + "\n" + ChatColor.RED + " sends a friend request\n");
				String cmd2 = (ChatColor.GREEN + "/friend remove <username>" + "\n" + ChatColor.RED + " removes a friend from your friends list\n");
				String cmd3 = (ChatColor.GREEN + "/friend list <#>" + "\n" + ChatColor.RED + " shows your friends list\n");
				String cmd4 = (ChatColor.GREEN + "/friend list online" + "\n" + ChatColor.RED + " shows your online friends");
				String cmd5 = (ChatColor.GREEN + "/friend list offline" + "\n" + ChatColor.RED + " shows your offline friends");
		        sender.sendMessage(header + "\n" + cmd1 + cmd2 + cmd3);
				return false;
		    }
		    else if (args[0].equalsIgnoreCase("help")){
				String cmd1 = (ChatColor.GREEN + "/friend add <username>" + "\n" + ChatColor.RED + " sends a friend request\n");
				String cmd2 = (ChatColor.GREEN + "/friend remove <username>" + "\n" + ChatColor.RED + " removes a friend from your friends list\n");
				String cmd3 = (ChatColor.GREEN + "/friend list <#>" + "\n" + ChatColor.RED + " shows your friends list\n");
				String cmd4 = (ChatColor.GREEN + "/friend list online" + "\n" + ChatColor.RED + " shows your online friends");
				String cmd5 = (ChatColor.GREEN + "/friend list offline" + "\n" + ChatColor.RED + " shows your offline friends");
		        sender.sendMessage(header + "\n" + cmd1 + cmd2 + cmd3);
		        return true;
			}
	        else if(args[0].equalsIgnoreCase("add")){
	             if(args.length > 1){
				    String user = args[1];
				    Player first_guy;
				    String other_guy = player.getName();
				    if(getConfig().getBoolean("bungee.enabled")){
				    	int servers;
				    	servers = getConfig().getInt("bungee.servers");
				    	int timeout;
				    	timeout = getConfig().getInt("bungee.timeout");
				    	for(int server = 1; server <= servers; server ++){
				    		 String ip = getConfig().getString("bungee." + server + ".ip");
				    		 int port = getConfig().getInt("bungee." + server + ".port");
				    		 Messenger messenger = Bukkit.getMessenger();
				    	}
				    }

				    org.bukkit.entity.Player target = Bukkit.getServer().getPlayer(user);
				    if(target == null){
				            sender.sendMessage(prefix + "Sorry! " + user + " is not online!");
			        }
		            else if(!isFriend(target.getName(), other_guy)){
					    first_guy = target;
					    // The request is stored in both directions: under the target in pending,
					    // so the target's accept can find the asker, and under the asker in
					    // reciprocal. Because HashMap.put replaces any earlier value, a target
					    // holds only one pending request, the newest.
					    pending.put(first_guy, player);
					    reciprocal.put(player, first_guy);
				        sender.sendMessage(prefix + "You have sent a friend request to " + user);
					    target.sendMessage(prefix + other_guy + " has sent you a friend request! Type /friend accept to accept it");
		            }
		            else{
		            	sender.sendMessage(prefix + "Error: " + user + " is already your friend!");
			        }
	             }
	             else{
	            	 sender.sendMessage(prefix + "Usage: /friend add <username>");
				}
				 
	             
	        }
	        else if(args[0].equalsIgnoreCase("load") && player.hasPermission("friendme.admin")){
				// Each entry in the "data" list has the form "a:b". For example, "alice:bob"
				// splits into [alice, bob]. A pair that is already stored is skipped, so running
				// load twice adds nothing new.
				YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(getDataFolder() + "/friends"));
				 List<String> friendlist = data.getStringList("data"); 
				 for(String line:friendlist){
					 String[] values = line.split(":");
					 if(isFriend(values[0], values[1])) continue;
					 int free = Arrays.asList(senders).indexOf(null);
	                 // Arrays.asList returns a list backed by the array, so set writes straight
	                 // into senders and receivers.
	                 Arrays.asList(senders).set(free, values[0]);
	                 Arrays.asList(receivers).set(free, values[1]);
				 }
				 sender.sendMessage(prefix + ChatColor.GREEN + "Friendship Data loaded!");
				 return true;
	        }
	        else if(args[0].equalsIgnoreCase("list")){
		    	 if(args.length != 1){
		    		 String[] matches = new String[200000];
		    		 List<String> results = new ArrayList<String>();
					 String[] matches_o = new String[200000];
					 List<String> results_o = new ArrayList<String>();
					 String[] matches_a = new String[200000];
					 List<String> results_a = Arrays.asList(matches_a);
					 String list = "";
					 double friends = 0;
		    		 // The friends of the player are collected the same way as in displayOnline.
		    		 // This count also sets the page bounds used below.
		    		 for(int i = 0; i < senders.length-1; i++){
		    			 String other_guy = player.getName();

		    			 if(other_guy.equals(senders[i])){
		    				 String result = receivers[i];
		    				 results.add(result);
		    				 friends = friends + 1;
		    			 }
		    			 if(other_guy.equals(receivers[i])){
		    				 String result = senders[i];
		    				 results.add(result);
		    				 friends = friends + 1;
		    			 }
		    		 }
		    		 results.toArray(matches);
		        	 if(args[1].equalsIgnoreCase("online")){
				         Player[] online = Bukkit.getOnlinePlayers();

				         int a = 0;
				         int r = 0;
				         for(int q=0; q < matches.length-1; q++){
				        	 r = 0;
				        	 while (r < online.length){
						    	 if(online[r].getName().equals(matches[q])){
						    	        results_o.add( online[r].getName() );
						    	        a ++;
						    	 }
						    	 r++;
						     }
						     
					     }
					 	 sender.sendMessage(prefix + "Friends Online (" + a + "): " + String.join(", ", results_o));
					     return true;
				     }
				     else if (args[1].equalsIgnoreCase("offline")) {
				         Player[] online = Bukkit.getOnlinePlayers();

				         int b = 0;
				         int t = 0;
				         for(int s=0; s < matches.length-1; s++){
				        	 // A friend counts as offline when the server's OfflinePlayer record
				        	 // for that name reports isOnline as false. The null check skips the
				        	 // unused tail of matches.
				        	 if(matches[s] != null && !Bukkit.getServer().getOfflinePlayer(matches[s]).isOnline()){

							         // results_a is a view of matches_a, so these writes fill
							         // matches_a from index 1, leaving index 0 empty. For example,
							         // two offline friends land in matches_a[1] and matches_a[2]
							         // with b = 2, and the loop below prints indexes 1 through b.
							         results_a.set(b + 1, matches[s]);
							         b ++;
						     }
						     
					     }

						 String announce = prefix + "Friends Offline (" + b + "): ";
				         int d = 1;
						 while(d <= b){
					         String guy = matches_a[d];
					         OfflinePlayer offline_guy = Bukkit.getServer().getOfflinePlayer(guy);
	
							 if(d == 1){
								 // getLastPlayed returns milliseconds since the epoch, and it is
								 // printed as that raw number.
								 announce = announce + guy + "(" + offline_guy.getLastPlayed() + ")";
							 }
							 else{
								 announce = announce + ", " + guy + "(" + offline_guy.getLastPlayed() + ")";
							 }
							 d++;
						 }
						 sender.sendMessage(announce);
					      
					     return true;
				     }
				     else{
				         int pages = (int) Math.ceil(friends/10);
				         int s;
				         if(args.length == 2){
				        	 // Any word other than online or offline reaches parseInt here, which
				        	 // then throws NumberFormatException.
				        	 s = (Integer.parseInt(args[1]) - 1);
				         }
				         else{
				        	 s = 0;
				         }
				         // Page bounds come from the zero-based page s. For example, "/friend list
				         // 1" gives s = 0 and reads matches[0] through matches[9], while page 2
				         // reads matches[10] through matches[19]; none reads past the last friend.
				         int first = (s * 10);
				         // friends is a double, so the min is a double before the cast. For
				         // example, with 23 friends page 3 gives first = 20 and second = min(29,
				         // 22) = 22, which shows three names.
				         int second = (int) Math.min((s * 10) + 9, friends - 1);
				         int k = first;
						 while(k <= second){
					         if(k == first){
							     list += matches[k];
						     }
						     else{
							     list += ", " + matches[k];
						     }
						     k++;
						 }
				     	 // friends is printed as a double, so 23 friends appear as "23.0".
				     	 sender.sendMessage(prefix + "Friends (" + friends + "): " + list + "\nDo " + ChatColor.GOLD +"/friend list <#>" + ChatColor.RED + " to see other pages");
				     	 return true;
				     }
		    	 }
		    	 else{
		    		 sender.sendMessage(prefix + "Usage: /friend list <#,online,offline>");
		    	 }
		     }
		     
		     else if((args[0].equalsIgnoreCase("delete")) || (args[0].equalsIgnoreCase("remove"))){
		        String start = "";
		        String end = "";
		        String loser = args[1];
		        List<String> sent = Arrays.asList(senders);
		        List<String> got = Arrays.asList(receivers);
		        int d = 1;
		        int c = 0;
		        // Every slot is checked in both orders, and any matching slot is freed. start and
		        // end keep the names from the last match, and those names are what storePair takes
		        // out of the file.
		        while(c < senders.length){

			        	if(loser.equals(senders[c]) && player.getName().equals(receivers[c])){
			        		start = receivers[c];
			        		end = loser;
			        		// sent and got are backed by the arrays, so setting both to null frees
			        		// slot c in senders and receivers at once.
			        		sent.set(c, null);
			        		got.set(c, null);
				            sender.sendMessage(prefix + "You and " + end + " are no longer friends!");
				            org.bukkit.entity.Player initiator = Bukkit.getServer().getPlayer(end);
				            if(initiator != null){
				            	initiator.sendMessage(prefix + "You and " + start + " are no longer friends");
				            }
			        	}
			        	
			        	if(loser.equals(receivers[c]) && player.getName().equals(senders[c])){
			        		start = senders[c];
			        		end = loser;
			        		sent.set(c, null);
			        		got.set(c, null);
				            sender.sendMessage(prefix + "You and " + end + " are no longer friends!");
				            org.bukkit.entity.Player initiator = Bukkit.getServer().getPlayer(end);
				            if(initiator != null){
				            	initiator.sendMessage(prefix + "You and " + start + " are no longer friends");
				            }
			        	}
			        c++;
			    }
		        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(getDataFolder() + "/friends"));
		        storePair(data, start, end, false);
		        return true;
		     }
		     else if(args[0].equalsIgnoreCase("accept")){
		        // With no pending request for this player nothing happens, and the command still
		        // returns true with no reply.
		        if(pending.get(sender) != null){
			        Object other = pending.get(sender);
			        Player other_player = (Player) other;
			        String other_p = other_player.getName();
			        pending.remove(sender);
			        reciprocal.remove(other);
			        List<String> sent = Arrays.asList(senders);
			        List<String> got = Arrays.asList(receivers);
			        String first_p = player.getName();
			        // The asker is stored as sender and the acceptor as receiver. This matches the
			        // "asker:acceptor" line that storePair writes below.
			        int free = sent.indexOf(null);
			        got.set(free, first_p);
			        sent.set(free, other_p);
			        sender.sendMessage(prefix + "Congratulations! You are now friends with " + other_p);
			        org.bukkit.entity.Player initiator = other_player;
			        if(initiator.isOnline()){
			        	initiator.sendMessage(prefix + first_p + " just accepted your friend request!");
			        }
			        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(getDataFolder() + "/friends"));
			        storePair(data, other_p, first_p, true);
		        }
		     }
		     else if(args[0].equalsIgnoreCase("deny")){
		    	     String user = args[1];
		    	     org.bukkit.entity.Player target = Bukkit.getServer().getPlayer(user);
		    	     if(target == null || !target.isOnline()){
		    	    	 OfflinePlayer offline_target = Bukkit.getServer().getOfflinePlayer(user);
		    	    	 Player first_guy = (Player) reciprocal.get(offline_target);
		    	    	 pending.remove(first_guy);
		    	     }
		    	     else{
		    	    	 // When the asker is online, the request is looked up by the sender in
		    	    	 // pending and by the target in reciprocal, each result is removed from
		    	    	 // the other map, and the asker is told.
		    	    	 Player other = (Player) pending.get(sender);
		    	    	 Player first_guy = (Player) reciprocal.get(target);
					     reciprocal.remove(other);
					     pending.remove(first_guy);
					     target.sendMessage(prefix + sender.getName() + " declined your friend request!");
		    	     }
		         }
		    else if (args[0].equalsIgnoreCase("panel") && sender.hasPermission("friendme.admin")) {
				int i = 1;
				// Add, accept and remove always set both columns together, so counting non-null
				// senders gives the number of stored pairs. newcomers prints in list form, such as
				// [a, b].
				sender.sendMessage(prefix + "Friendships: " + Arrays.stream(senders).filter(name -> name != null).count() + ", first-time players: " + newcomers);
			}
		     else{
		        sender.sendMessage(prefix + "This command requires at least one argument" + "\n do /friend help");
	         }

		    return true;
		}
		// The command name is not "friend", so Bukkit treats the command as not handled here.
		return false;
	}

	// True when a and b are stored as a pair, in either order.
	public boolean isFriend(String a, String b){
		// Every slot is scanned. Because equals is called on a and b, null slots just compare
		// false.
		for(int i = 0; i < senders.length; i++){
			if((a.equals(senders[i]) && b.equals(receivers[i])) || (b.equals(senders[i]) && a.equals(receivers[i]))){
				return true;
			}
		}
		return false;
	}

	// Takes the pair a:b (in either order) out of the friends file's "data" list, adds it back as
	// a:b when keep is true, and saves the file.
	public void storePair(YamlConfiguration data, String a, String b, boolean keep){
		List<String> friendlist = data.getStringList("data");
		// List.remove(Object) takes out only the first equal entry, and both orders are tried. For
		// example, with "bob:alice" in the file, storePair(data, "alice", "bob", true) removes
		// that line and adds "alice:bob".
		friendlist.remove(a + ":" + b);
		friendlist.remove(b + ":" + a);
		if(keep){
			friendlist.add(a + ":" + b);
		}
		data.set("data", friendlist);
		try {
			// An IOException is printed and not rethrown, so the arrays keep the change even when
			// the file is not saved.
			data.save(new File(getDataFolder() + "/friends"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
