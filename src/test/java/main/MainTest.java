package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInServer;

/** Drives the plug-in through the stand-in server, as typed lines, and reads what players are sent. */
class MainTest {
    @TempDir
    File plugins;
    final PrintStream console = System.out;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    StandInServer server;

    /** Starts a server on the data folder (again, for a restart), then runs the lines; gives what they printed. */
    String start(String... lines) throws Exception {
        System.setOut(new PrintStream(printed, true));
        server = new StandInServer(plugins);
        return run(lines);
    }

    String run(String... lines) {
        printed.reset();
        for (String line : lines) {
            server.line(line);
        }
        return printed.toString();
    }

    @AfterEach
    void restore() {
        System.setOut(console);
    }

    @Test
    void enablingWritesTheSettingsAndFriendsFiles() throws Exception {
        start();
        assertTrue(new File(plugins, "FriendMe/config.yml").isFile());
        assertTrue(new File(plugins, "FriendMe/friends.yml").isFile());
    }

    @Test
    void helpIsSentAloneAndNoWordsAddTheUsage() throws Exception {
        String help = start("join alice", "alice /friend help");
        assertTrue(help.startsWith("[alice] FriendMe Help\n[alice] /friend add <username>"), help);
        assertTrue(!help.contains("/friend <help"), help);
        String bare = run("alice /friend");
        assertEquals(help + "[alice] /friend <help|add|accept|deny|remove|list|load|panel>\n", bare);
    }
}
