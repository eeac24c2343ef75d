/*
 * Each test builds a fresh StandInServer over a temporary plugins folder, feeds it typed lines and
 * checks the exact text those lines print, along with the files written under FriendMe. Standard
 * output and standard error both point at one shared buffer, and run empties it before each batch,
 * so each returned string holds only what that batch printed. Calling start again within a test
 * makes a new server on the same folder, which is how restarts and edited settings are tested. The
 * friends helper builds the join, add and accept lines that set up friendships before the checks
 * themselves.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInServer;

/** Drives the plug-in through the stand-in server, as typed lines, and reads what players are sent. */
class MainTest {
    /**
     * JUnit makes a new empty folder for each test, so no friends or settings carry over from one
     * test to the next.
     */
    @TempDir
    File plugins;
    /**
     * The real streams are saved when the test object is built, so restore can put them back after
     * each test even when start redirected them.
     */
    final PrintStream console = System.out;
    final PrintStream errors = System.err;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    StandInServer server;

    /** Starts a server on the data folder (again, for a restart), then runs the lines; gives what they printed, errors too. */
    String start(String... lines) throws Exception {
        System.setOut(new PrintStream(printed, true));
        // Errors go to the same buffer, so stack traces the server prints for failed event
        // handlers show up in the strings the tests compare.
        System.setErr(System.out);
        // A new server reads plugin.yml and enables the plug-in again, but earlier players are not
        // carried over, so tests join or op them again after a restart.
        server = new StandInServer(plugins);
        return run(lines);
    }

    String run(String... lines) {
        // Clearing the buffer first keeps output from earlier lines, including start's own, out of
        // this result.
        printed.reset();
        for (String line : lines) {
            server.line(line);
        }
        return printed.toString();
    }

    /** The lines by which a, joining, becomes friends with each of the others. */
    static String[] friends(String a, String... others) {
        // For example, friends("alice", "bob", "carol") gives: join alice, join bob, alice /friend
        // add bob, bob /friend accept, join carol, alice /friend add carol, carol /friend accept.
        List<String> lines = new ArrayList<>(Arrays.asList("join " + a));
        for (String b : others) {
            lines.addAll(Arrays.asList("join " + b, a + " /friend add " + b, b + " /friend accept"));
        }
        return lines.toArray(new String[0]);
    }

    String friendsFile() throws Exception {
        // Reads the whole friends file as text, so tests can compare it with the exact YAML lines
        // saved.
        return new String(Files.readAllBytes(new File(plugins, "FriendMe/friends").toPath()));
    }

    @AfterEach
    void restore() {
        System.setOut(console);
        System.setErr(errors);
    }

    @Test
    void enablingWritesTheSettingsAndFriendsFiles() throws Exception {
        start();
        assertTrue(new File(plugins, "FriendMe/config.yml").isFile());
        assertTrue(new File(plugins, "FriendMe/friends").isFile());
    }

    @Test
    void helpIsSentAloneAndNoWordsAddTheUsage() throws Exception {
        String help = start("join alice", "alice /friend help");
        assertTrue(help.startsWith("[alice] FriendMe Help\n[alice] /friend add <username>"), help);
        assertTrue(!help.contains("/friend <help"), help);
        String bare = run("alice /friend");
        assertEquals(help + "[alice] /friend <help|add|accept|deny|remove|list|load|panel>\n", bare);
        // A line that starts with a command name from plugin.yml runs as the console, which this
        // command refuses.
        assertEquals("[CONSOLE] Only players can use this command!\n", run("friend help"));
    }

    @Test
    void addThenAcceptMakesFriendsOnBothSidesAndInTheFile() throws Exception {
        String said = start(friends("alice", "bob"));
        assertTrue(said.contains("[alice] [FriendMe] You have sent a friend request to bob\n"
            + "[bob] [FriendMe] alice has sent you a friend request! Type /friend accept to accept it\n"
            + "[bob] [FriendMe] Congratulations! You are now friends with alice\n"
            + "[alice] [FriendMe] bob just accepted your friend request!\n"), said);
        // A second accept with no request pending must print nothing at all.
        assertEquals("", run("bob /friend accept"));
        assertEquals("data:\n- alice:bob\n", friendsFile());
        assertEquals("[bob] [FriendMe] Error: alice is already your friend!\n[alice] [FriendMe] Sorry! carol is not online!\n",
            run("bob /friend add alice", "alice /friend add carol"));
    }

    @Test
    void denyByAnOnlineOrOfflineAskerLeavesNothingToAccept() throws Exception {
        start("join alice", "join bob", "join carol", "alice /friend add bob");
        assertEquals("[alice] [FriendMe] bob declined your friend request!\n", run("bob /friend deny alice", "bob /friend accept"));
        run("carol /friend add bob", "quit carol");
        // Carol quits before bob denies, so no decline notice is printed, and afterwards nothing
        // is left to accept.
        assertEquals("", run("bob /friend deny carol", "bob /friend accept"));
    }

    @Test
    void removeEndsOnlyThatFriendshipOnBothSidesAndInTheFile() throws Exception {
        start(friends("alice", "bob", "carol"));
        run("bob /friend add carol", "carol /friend accept");
        assertEquals("[alice] [FriendMe] You and bob are no longer friends!\n[bob] [FriendMe] You and alice are no longer friends\n",
            run("alice /friend remove bob"));
        assertEquals("[carol] [FriendMe] You and alice are no longer friends!\n[alice] [FriendMe] You and carol are no longer friends\n",
            run("quit bob", "carol /friend delete alice"));
        assertEquals("data:\n- bob:carol\n", friendsFile());
        // The ended friendship no longer blocks a new request between bob and alice.
        assertTrue(run("join bob", "bob /friend add alice").contains("You have sent a friend request to alice"));
    }

    @Test
    void loadAfterARestartBringsThePairsBack() throws Exception {
        start(friends("alice", "bob"));
        // The new server has forgotten the earlier op, so alice is made op again; load is then
        // expected to read the saved pair back.
        start("op alice", "alice /friend load", "join bob");
        assertEquals("[alice] [FriendMe] Error: bob is already your friend!\n", run("alice /friend add bob"));
        // Loading a second time still leaves one entry for bob, and the count is printed as a
        // decimal, 1.0.
        assertTrue(run("alice /friend load", "alice /friend list 1").contains("Friends (1.0): bob\n"));
    }

    @Test
    void pagesShowTenFriendsEachAndNothingPastTheLast() throws Exception {
        String[] names = new String[11];
        for (int i = 0; i < names.length; i++) {
            names[i] = "f" + (i + 1);
        }
        start(friends("alice", names));
        String more = "\n[alice] Do /friend list <#> to see other pages\n";
        // Page 1 holds f1 to f10 and page 2 holds only f11, while the header on both pages counts
        // all 11 friends as 11.0.
        assertEquals("[alice] [FriendMe] Friends (11.0): " + String.join(", ", Arrays.copyOf(names, 10)) + more, run("alice /friend list 1"));
        assertEquals("[alice] [FriendMe] Friends (11.0): f11" + more, run("alice /friend list 2"));
    }

    @Test
    void onlineAndOfflineListsNameTheRightFriends() throws Exception {
        start(friends("alice", "bob", "carol"));
        assertEquals("[alice] [FriendMe] Friends Online (1): carol\n", run("quit bob", "alice /friend list online"));
        String offline = run("alice /friend list offline");
        // The number after bob is matched by a pattern because it comes from the clock time at
        // which bob quit.
        assertTrue(offline.matches("\\[alice\\] \\[FriendMe\\] Friends Offline \\(1\\): bob\\([1-9][0-9]*\\)\n"), offline);
    }

    @Test
    void everySixThousandTicksTheBarCountsOnlineFriends() throws Exception {
        start(friends("alice", "bob", "carol"));
        // The repeating task has not run after 5999 ticks; the 6000th tick sends each online
        // player the count of their online friends, which is 1 for both alice and carol once bob
        // has quit.
        assertEquals("", run("quit bob", "tick 5999"));
        assertEquals("[alice bar] You have 1 friends online!\n[carol bar] You have 1 friends online!\n", run("tick 1"));
    }

    @Test
    void returningPlayersSeeOnlineFriendsAndFirstTimersShowInThePanel() throws Exception {
        start(friends("alice", "bob"));
        // Bob has played before, so rejoining shows him his online friends.
        assertEquals("[bob] [FriendMe] Friends Online (1): alice\n", run("quit bob", "join bob"));
        assertEquals("[alice] [FriendMe] Friendships: 1, first-time players: [alice, bob]\n", run("op alice", "alice /friend panel"));
    }

    @Test
    void hitsOnFriendsAreCancelledUnlessFriendlyFireIsOn() throws Exception {
        start(friends("alice", "bob", "carol"));
        // Dave is no one's friend and @zombie is a mob, so neither of those hits is cancelled.
        assertEquals("[carol] You can't attack friends!\ncarol attacks alice: cancelled\n"
            + "[alice] You can't attack friends!\nalice attacks bob: cancelled\ndave attacks alice: not cancelled\n"
            + "@zombie attacks alice: not cancelled\n",
            run("attack carol alice", "attack alice bob", "attack dave alice", "attack @zombie alice"));
        // Overwriting config.yml and then restarting and running load is expected to pick up
        // friendly-fire: true, after which a hit between friends goes through.
        Files.write(new File(plugins, "FriendMe/config.yml").toPath(), "friendly-fire: true\n".getBytes());
        start("op alice", "alice /friend load");
        assertEquals("carol attacks alice: not cancelled\n", run("attack carol alice"));
    }
}
