/*
 * Each test starts a console server on a fresh temporary folder with the plug-in's compiled
 * classes, types console and player lines into it through run, and checks the printed answers and
 * the permissions.yml the plug-in writes. Console and player messages share one stream, which run
 * empties before each batch. The server's own profile service answers name lookups, so Steve and
 * Alex resolve and the two-letter xy does not. Bukkit keeps players and listeners in static state,
 * so stop after each test must clear them before the next test's server starts.
 */
package me.gallafen.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.ConsoleServer;

/** Drives the plug-in through the console server, as the console and players do. */
class MainTest {

    /**
     * The offline-mode UUID the console server gives Steve; its profile service returns the same
     * value for the name, so the name and this string lead to the same player.
     */
    private static final String STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();

    /**
     * A new folder for each test, so permissions.yml starts out absent.
     */
    @TempDir
    File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ConsoleServer server;

    @BeforeEach
    void start() throws Exception {
        // Constructing the server starts its profile service when mojang.api is unset, and enable
        // then runs the plug-in's onEnable.
        server = newServer();
        server.enable();
    }

    private ConsoleServer newServer() throws Exception {
        // The plug-in loads from the compiled classes folder, which must hold plugin.yml; every
        // message, a player's included, goes to output.
        return new ConsoleServer(folder, new File("target/classes"), new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        // Disables the plug-in, drops its listeners and the online players, and stops the profile
        // service, so nothing carries over to the next test.
        server.stop();
    }

    /** Runs the lines and returns what they printed, colour codes left out. */
    private String run(String... lines) throws Exception {
        // Forgets earlier output, so the result covers only these lines; ConsoleServer.run waits
        // for each line's tasks, so their answers are already in.
        output.reset();
        for (String line : lines)
            server.run(line);
        return output.toString(StandardCharsets.UTF_8).replaceAll("\u00A7.", "");
    }

    private List<String> stored(String key) {
        // Reads the file anew on each call; a missing key gives an empty list.
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/PlayPerms/permissions.yml")).getStringList(key);
    }

    @Test
    void addStoresTheNodeAndAttachesItToOnlinePlayers() throws Exception {
        run("join Steve");
        assertEquals("console: Added fly.use to Steve.\nconsole: Added chat.use to *.\n",
                run("perms add Steve fly.use", "perms add * chat.use"));
        assertEquals(List.of("fly.use"), stored("Steve"));
        assertEquals(List.of("chat.use"), stored("*"));
        // Steve's nodes now sit under his name, under * and under his UUID, and the checks below
        // expect all three to count.
        run("perms add " + STEVE + " kit.use");
        assertEquals("console: Steve has fly.use.\nconsole: Steve has chat.use.\nconsole: Steve has kit.use.\n",
                run("perms test Steve fly.use", "perms test Steve chat.use", "perms test Steve kit.use"));
    }

    @Test
    void removeTakesTheNodeFromTheKeyTheGlobalListOrTheUuid() throws Exception {
        run("join Steve", "perms add Steve fly.use", "perms add * chat.use", "perms add " + STEVE + " build.use",
                "perms add " + STEVE + " kit.use");
        // build.use was stored under the UUID, yet removing it by name answers with the name.
        assertEquals("console: Removed fly.use from Steve.\nconsole: Removed chat.use from *.\n"
                        + "console: Removed build.use from Steve.\nconsole: Removed kit.use from " + STEVE + ".\n",
                run("perms remove Steve fly.use", "perms remove * chat.use", "perms remove Steve build.use",
                        "perms remove " + STEVE + " kit.use"));
        assertEquals(List.of(), stored(STEVE));
        assertEquals("console: Steve does not have fly.use.\nconsole: Steve does not have chat.use.\n"
                        + "console: Steve does not have kit.use.\n",
                run("perms test Steve fly.use", "perms test Steve chat.use", "perms test Steve kit.use"));
        // Removing a node the key does not hold answers as test does.
        assertEquals("console: Steve does not have fly.use.\nconsole: * does not have fly.use.\n",
                run("perms remove Steve fly.use", "perms remove * fly.use"));
    }

    @Test
    void listShowsGlobalOnlineAndOfflineNodes() throws Exception {
        assertEquals("console: Permissions of *:\nconsole: (none)\n", run("perms list *"));
        // Alex never joins, so his name is resolved through the profile service.
        run("perms add * chat.use", "join Steve", "perms add Steve -build.use", "perms add Alex fly.use");
        assertEquals("console: Permissions of *:\nconsole: - chat.use\n", run("perms list *"));
        // These expected lines also fix the order of global and own nodes for an online and an
        // offline player.
        assertEquals("console: Permissions of Steve:\nconsole: - chat.use\nconsole: - -build.use\n", run("perms list Steve"));
        assertEquals("console: Permissions of Alex:\nconsole: - fly.use\nconsole: - chat.use\n", run("perms list Alex"));
        run("perms add " + STEVE + " kit.use");
        assertTrue(run("perms list " + STEVE).contains("- kit.use\n"));
    }

    @Test
    void testAnswersForGlobalOnlineAndOfflinePlayers() throws Exception {
        run("perms add * chat.use", "join Steve", "perms add Steve -build.use", "perms add Alex fly.use");
        // A node stored with a leading minus makes test answer "does not have"; Alex is answered
        // from stored nodes while offline.
        assertEquals("console: * has chat.use.\nconsole: Steve does not have build.use.\nconsole: Steve has chat.use.\n"
                        + "console: Alex has fly.use.\nconsole: Alex does not have build.use.\n",
                run("perms test * chat.use", "perms test Steve build.use", "perms test Steve chat.use",
                        "perms test Alex fly.use", "perms test Alex build.use"));
    }

    @Test
    void unknownOrMissingSubcommandShowsTheHelp() throws Exception {
        String help = run("perms");
        assertTrue(help.startsWith("console: /perms add <player|uuid|*> <node>"), help);
        // Four usage lines, one per subcommand.
        assertEquals(4, help.lines().count());
        assertEquals(help, run("perms grant"));
    }

    @Test
    void joinAttachesStoredNodesUnderTheUuidAndQuitDetachesThem() throws Exception {
        run("perms add Steve fly.use", "join Steve");
        // Joining moved the node from the name key to the UUID key.
        assertEquals(List.of(), stored("Steve"));
        assertEquals(List.of("fly.use"), stored(STEVE));
        // Kept in a variable because Bukkit.getPlayer finds only online players and would give
        // null after quit.
        Player steve = Bukkit.getPlayer("Steve");
        assertTrue(steve.hasPermission("fly.use"));
        run("quit Steve");
        // Quitting removed the attachment that made the node count.
        assertFalse(steve.hasPermission("fly.use"));
    }

    @Test
    void errorsAreAnswered() throws Exception {
        run("join Steve");
        // Steve holds no attachment granting the command's permission, so the refusal goes to him;
        // the console has every permission.
        assertEquals("Steve: You do not have permission to do that.\n", run("as Steve perms add Steve fly.use"));
        assertEquals("console: Usage: /perms add <player|uuid|*> <node>\nconsole: Usage: /perms remove <player|uuid|*> <node>\n"
                        + "console: Usage: /perms list <player|uuid|*>\nconsole: Usage: /perms test <player|uuid|*> <node>\n",
                run("perms add Steve", "perms remove Steve", "perms list", "perms test Steve"));
        // xy is shorter than three characters, so the profile service answers with no content and
        // UUIDFetcher throws; list prints its heading before the error.
        assertEquals("console: No player named xy could be found.\nconsole: Permissions of xy:\n"
                        + "console: No player named xy could be found.\nconsole: No player named xy could be found.\n",
                run("perms remove xy fly.use", "perms list xy", "perms test xy fly.use"));
    }

    @Test
    void globalNodesStayOnlyUnderStar() throws Exception {
        run("perms add * chat.use", "join Steve", "quit Steve");
        assertEquals("console: Permissions of Steve:\nconsole: - chat.use\n", run("perms list Steve"));
        // The global node shows in his list but is not copied under his UUID.
        assertEquals(List.of(), stored(STEVE));
        run("perms remove * chat.use", "join Steve");
        // So rejoining gives him nothing once * no longer holds it.
        assertEquals("console: Steve does not have chat.use.\n", run("perms test Steve chat.use"));
    }

    @Test
    void removeReachesAPlayerOnlineWhenThePluginIsEnabled() throws Exception {
        run("perms add Steve fly.use");
        // stop also stops the profile service and clears mojang.api; newServer starts a new one.
        server.stop();
        server = newServer();
        // Steve joins before enable, so the plug-in first meets him as a player already online.
        run("join Steve");
        server.enable();
        run("perms remove Steve fly.use");
        assertEquals("console: Steve does not have fly.use.\n", run("perms test Steve fly.use"));
    }

    @Test
    void removingANegatedNodeUnsetsIt() throws Exception {
        run("join Steve", "perms add Steve -fly.use", "perms remove Steve -fly.use");
        // Removing -fly.use takes the whole entry, so the list is empty.
        assertEquals("console: Permissions of Steve:\nconsole: (none)\n", run("perms list Steve"));
    }

}
