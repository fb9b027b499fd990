/*
 * Runs the plug-in end to end. Each test builds a Server over a fresh temporary plugins folder,
 * can write a config.yml there first, and loads the plug-in. It then drives the plug-in with the
 * same lines the console reads from standard input. Everything sent to players and the console is
 * printed into one shared buffer, so assertions match the "[name] text" lines and the game mode
 * and teleport lines that the Player and console sender print. Helpers read team assignments and
 * line counts from that text, and game() checks the GameManager's state directly. Time passes only
 * through "wait", which runs twenty scheduler ticks per second.
 */
package me.elrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import console.Console;
import me.elrilio.game.GameManager;
import me.elrilio.game.GameState;
import me.elrilio.utils.MessageUtil;

import org.bukkit.Server;
import org.bukkit.event.entity.EntityDamageEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Runs the plug-in in the stand-in server, as its console does, and reads what players are shown. */
class ElriLioTest {

    /**
     * JUnit gives each test a new empty folder, so a test's plug-in never sees a config left by
     * another test.
     */
    @TempDir
    File plugins;
    /**
     * Collects every printed line for the whole test; run reads only the part its own lines added,
     * while some tests read it all with toString.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    /** Loads the plug-in; a config given here is already in its data folder. */
    private void load(String config) throws Exception {
        // The file must exist before the Server is built and loaded, because the plug-in reads its
        // config when it is enabled; with null the plug-in writes its default file itself.
        if (config != null) {
            File file = new File(plugins, "ElriLio/config.yml");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), config);
        }
        // Autoflush with UTF-8 keeps the buffer current after each println and lets the » in
        // message prefixes decode correctly.
        server = new Server(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load();
    }

    /** Carries out console lines and returns what they printed. */
    private String run(String... lines) {
        // Marks the buffer's current size so that only bytes printed by these lines are decoded.
        int start = output.size();
        for (String line : lines) {
            Console.run(server, line);
        }
        return new String(output.toByteArray(), start, output.size() - start, StandardCharsets.UTF_8);
    }

    /** ann, bob, cid and dan join and the console starts the game. */
    private String startGame() {
        // Four players meet the default minimum, which the first test reads as min-players: 4, so
        // the console's start begins a game.
        return run("connect ann", "connect bob", "connect cid", "connect dan", "ann /elrilio join",
                "bob /elrilio join", "cid /elrilio join", "dan /elrilio join", "console /elrilio start");
    }

    private static List<String> team(String output, String team) {
        // Group 1 is the name in the "[name]" prefix that Player.sendMessage adds, so this lists
        // the players told they are on the team, in print order; "[AB]" works as a character class
        // and matches both teams.
        return Pattern.compile("\\[(\\w+)\\] .*team " + team + "!").matcher(output).results().map(m -> m.group(1)).toList();
    }

    private static long count(String output, String text) {
        // Counts lines, not occurrences, so "4" means four players were each sent the text once.
        return output.lines().filter(line -> line.contains(text)).count();
    }

    private static GameManager game() {
        // Reads through the static instance because the test never holds the plug-in object that
        // Server.load creates by reflection.
        return ElriLio.getInstance().getGameManager();
    }

    @Test
    void enablesWithDefaultConfigAndStopsTheGameOnDisable() throws Exception {
        load(null);
        startGame();
        String out = output.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("INFO [ElriLio] ElriLio has been enabled!"));
        assertTrue(Files.readString(new File(plugins, "ElriLio/config.yml").toPath()).contains("min-players: 4"));
        server.shutdown();
        // Cuts by the decoded string's length rather than by output.size(), because » takes two
        // bytes in UTF-8 but one char.
        out = output.toString(StandardCharsets.UTF_8).substring(out.length());
        // One stop message for each of the four players in the game.
        assertEquals(4, count(out, "The game has been stopped!"));
        assertTrue(out.endsWith("INFO [ElriLio] ElriLio has been disabled!\n"));
        // Disabling also puts the game back into its lobby state.
        assertEquals(GameState.LOBBY, game().getGameState());
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() throws Exception {
        load(null);
        String out = run("connect ann op", "connect bob", "ann /elrilio", "bob /elrilio nonsense");
        // The op's help runs to six lines including the admin ones, and the other player's to
        // three; an unknown subcommand still shows the help.
        assertEquals(6, count(out, "[ann]"));
        assertTrue(out.contains("[ann] ElriLio » /elrilio reload - Reload config"));
        assertEquals(3, count(out, "[bob]"));
        assertTrue(out.contains("[bob] ElriLio » /elrilio leave - Leave the game"));
    }

    @Test
    void joinTellsTheLobbyAndRefusesWhereItMust() throws Exception {
        load(null);
        // The console's join is refused before any player connects; with the default config the
        // fifth player to join finds the lobby full.
        String out = run("console /elrilio join", "connect ann", "connect bob", "connect cid", "connect dan",
                "connect eve", "ann /elrilio join", "bob /elrilio join", "bob /elrilio join", "cid /elrilio join",
                "dan /elrilio join", "eve /elrilio join");
        assertTrue(out.contains("[console] ElriLio » Only players can use this command!"));
        assertTrue(out.contains("[ann] ElriLio » bob joined the lobby!"));
        // The joiner also receives its own join announcement.
        assertTrue(out.contains("[bob] ElriLio » bob joined the lobby!"));
        assertTrue(out.contains("[bob] ElriLio » You are already in the lobby!"));
        assertTrue(out.contains("[eve] ElriLio » The lobby is full!"));
        assertEquals(4, game().getLobby().size());
    }

    @Test
    void leaveTellsTheLobbyOrEliminatesSilently() throws Exception {
        load(null);
        // The second leave finds fay already out of the lobby.
        String out = run("connect eve", "connect fay", "eve /elrilio join", "fay /elrilio join", "fay /elrilio leave",
                "fay /elrilio leave");
        assertTrue(out.contains("[eve] ElriLio » fay left the lobby!"));
        assertTrue(out.contains("[fay] ElriLio » You are not in the lobby!"));
        // Empties the lobby so that startGame's four players are the only ones in the game.
        run("eve /elrilio leave");
        List<String> teamA = team(startGame(), "A");
        // Leaving a running game turns the player into a spectator without the elimination message
        // the other players get on a death.
        out = run(teamA.get(0) + " /elrilio leave", teamA.get(1) + " /elrilio leave");
        assertTrue(out.contains(teamA.get(0) + " game mode SPECTATOR"));
        assertFalse(out.contains("eliminated"));
        // When team A's second player leaves, team B wins, and all four players, who are still
        // online, are told.
        assertEquals(4, count(out, "Team B wins!"));
    }

    @Test
    void startChecksThenSplitsTheLobbyIntoTeams() throws Exception {
        // min-players and max-players are both 5, so ann's first start with four players fails
        // with "Required: 5, current: 4", and eve's join makes the start succeed.
        load("game:\n  min-players: 5\n  max-players: 5\n");
        String out = run("connect ann op", "connect bob", "connect cid", "connect dan", "connect eve", "connect fay",
                "bob /elrilio start", "ann /elrilio join", "bob /elrilio join", "cid /elrilio join", "dan /elrilio join",
                "ann /elrilio start", "eve /elrilio join", "ann /elrilio start", "ann /elrilio start", "fay /elrilio join");
        assertTrue(out.contains("[bob] ElriLio » You don't have permission to do this!"));
        assertTrue(out.contains("[ann] ElriLio » Not enough players! Required: 5, current: 4"));
        // Five players split into two on team A and three on team B.
        assertEquals(2, team(out, "A").size());
        assertEquals(3, team(out, "B").size());
        assertEquals(5, count(out, "The game has started! Survive!"));
        assertTrue(out.contains("[ann] ElriLio » Game started successfully!"));
        assertTrue(out.contains("[ann] ElriLio » A game is already in progress!"));
        // After the start, fay's join is refused with the same message as a second start.
        assertTrue(out.contains("[fay] ElriLio » A game is already in progress!"));
        // Starting moves everyone out of the lobby.
        assertTrue(game().getLobby().isEmpty());
    }

    @Test
    void autoStartStartsOnTheJoinThatReachesTheMinimum() throws Exception {
        load("game:\n  min-players: 2\n  auto-start: true\n");
        run("connect ann", "connect bob", "ann /elrilio join");
        assertEquals(GameState.LOBBY, game().getGameState());
        // With auto-start on, the join that brings the lobby to min-players 2 starts the game for
        // both players.
        assertEquals(2, count(run("bob /elrilio join"), "The game has started! Survive!"));
    }

    @Test
    void swapRoundsWarnThenTradeTwoPlayersOfOppositeTeams() throws Exception {
        // interval 10 means a swap round every 10 seconds, so "wait 11" (220 ticks) covers the
        // first round and its countdown.
        load("swap:\n  interval: 10\n");
        String out = startGame();
        List<String> teamA = team(out, "A");
        out = run("wait 11");
        // The countdown warns from 5 seconds down to 1, with no warning at 6, and each warning
        // reaches all four players.
        assertEquals(4, count(out, "Swapping in 5 seconds!"));
        assertEquals(4, count(out, "Swapping in 1 seconds!"));
        assertFalse(out.contains("Swapping in 6"));
        assertEquals(4, count(out, "You have been swapped!"));
        // Location prints "x y z" as doubles such as "100.0 64.0 0.0", so group 2 keeps only the
        // digits of x before the point.
        var swaps = Pattern.compile("(\\w+) teleported to (\\d+)").matcher(out).results().toList();
        assertEquals(2, swaps.size());
        List<String> places = List.of("ann", "bob", "cid", "dan");
        // Players connect in order at x = 100 × index (ann 0, bob 100, cid 200, dan 300), so if
        // bob and dan swap, bob goes to 300 and dan to 100: each takes the other's starting x.
        assertEquals(swaps.get(0).group(2), String.valueOf(100 * places.indexOf(swaps.get(1).group(1))));
        assertEquals(swaps.get(1).group(2), String.valueOf(100 * places.indexOf(swaps.get(0).group(1))));
        // The two swapped players come from opposite teams.
        assertTrue(teamA.contains(swaps.get(0).group(1)) != teamA.contains(swaps.get(1).group(1)));
        // The next round comes 10 seconds later and again moves two players.
        assertEquals(2, count(run("wait 10"), "teleported"));
    }

    @Test
    void swapRoundWithAnEmptyTeamIsSkipped() throws Exception {
        // Only two players are in this game; after the first round's time no teleport and no swap
        // message are expected.
        load("game:\n  min-players: 2\nswap:\n  interval: 10\n");
        run("connect ann", "connect bob", "ann /elrilio join", "bob /elrilio join", "console /elrilio start");
        String out = run("wait 11");
        assertFalse(out.contains("teleported"));
        assertFalse(out.contains("You have been swapped!"));
    }

    @Test
    void fallDamageIsCancelledOnlyForSwappedPlayersWhileImmune() throws Exception {
        load("swap:\n  interval: 10\n");
        startGame();
        String out = run("wait 11", "fall ann", "fall bob", "fall cid", "fall dan");
        // Only the two players moved by the swap have their fall damage cancelled.
        assertEquals(2, count(out, "fall damage cancelled"));
        List<String> swapped = Pattern.compile("(\\w+) teleported").matcher(out).results().map(m -> m.group(1)).toList();
        assertTrue(out.contains(swapped.get(0) + " fall damage cancelled"));
        // A lava hit on an immune player goes through, so the immunity covers only fall damage.
        EntityDamageEvent lava = new EntityDamageEvent(server.getPlayerExact(swapped.get(0)), EntityDamageEvent.DamageCause.LAVA);
        server.getPluginManager().callEvent(lava);
        assertFalse(lava.isCancelled());
        // The second is offline when the immunity ends, and must not keep it on coming back.
        out = run("quit " + swapped.get(1), "wait 3", "connect " + swapped.get(1), "fall " + swapped.get(0),
                "fall " + swapped.get(1));
        // connect returns the same Player object from knownPlayers, so anything still set on it
        // would come back with the player; here neither player is protected once 3 seconds have
        // passed.
        assertEquals(0, count(out, "cancelled"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"A", "B"})
    void deathsOfOneTeamLetTheOtherWinThenTheGameResets(String losing) throws Exception {
        load(null);
        String out = startGame();
        // Runs once with team A losing and once with team B losing.
        String winning = losing.equals("A") ? "B" : "A";
        List<String> losers = team(out, losing);
        List<String> winners = team(out, winning);
        out = run("die " + losers.get(0), "die " + losers.get(1));
        assertTrue(out.contains(losers.get(0) + " game mode SPECTATOR"));
        // The second loser, still alive at that point, is told of the first loser's elimination.
        assertTrue(out.contains("[" + losers.get(1) + "] ElriLio » " + losers.get(0) + " has been eliminated!"));
        assertTrue(out.contains("[" + winners.get(0) + "] ElriLio » Team " + winning + " wins!"));
        assertEquals(4, count(out, "wins!"));
        assertEquals(GameState.ENDED, game().getGameState());
        // The game has ended, so DeathListener does nothing on a winner's death and nothing at all
        // is printed.
        assertEquals("", run("die " + winners.get(0)));
        // Eve joins while the game has ended, then 5 seconds pass for the reset.
        out = run("connect eve", "eve /elrilio join", "wait 5");
        assertTrue(out.contains(losers.get(1) + " game mode SURVIVAL"));
        assertEquals(GameState.LOBBY, game().getGameState());
        // The reset restores the losers to survival and returns to the lobby, where eve's join
        // from the ended phase is still counted.
        assertEquals(1, game().getLobby().size());
    }

    @Test
    void aStartBeforeTheResetAfterAWinFails() throws Exception {
        load(null);
        List<String> teamA = team(startGame(), "A");
        run("die " + teamA.get(0), "die " + teamA.get(1));
        // These joins and the start come after the win but before the reset.
        String out = run("ann /elrilio join", "bob /elrilio join", "cid /elrilio join", "dan /elrilio join",
                "console /elrilio start", "console /elrilio stop");
        assertTrue(out.contains("[console] ElriLio » Failed to start the game!"));
        // No team lines are printed, so nobody was assigned a team.
        assertFalse(out.contains("team "));
        // An ended game does not count as running for stop.
        assertTrue(out.contains("[console] ElriLio » No game is running!"));
        run("wait 5");
        // After the reset, the joins made in the ended phase are enough for a start that assigns
        // all four players.
        assertEquals(4, team(run("console /elrilio start"), "[AB]").size());
        assertEquals(GameState.RUNNING, game().getGameState());
    }

    @Test
    void quitLeavesTheLobbyOrTheGame() throws Exception {
        load(null);
        // fay quits from the lobby, so eve is told; gus, in neither the lobby nor a game, causes
        // no line naming him.
        String out = run("connect eve", "connect fay", "connect gus", "eve /elrilio join", "fay /elrilio join",
                "quit fay", "quit gus");
        assertTrue(out.contains("[eve] ElriLio » fay left the lobby!"));
        assertFalse(out.contains("gus"));
        run("quit eve");
        String loser = team(startGame(), "A").get(0);
        out = run("quit " + loser);
        // Quitting a running game prints only the spectator switch and sends no message to anyone.
        assertEquals(loser + " game mode SPECTATOR\n", out);
        // The player who quit no longer counts as alive.
        assertEquals(3, game().getAlivePlayers().size());
    }

    @Test
    void stopEndsARunningGameOnly() throws Exception {
        load(null);
        String loser = team(startGame(), "A").get(0);
        String out = run("die " + loser, "console /elrilio stop", "console /elrilio stop");
        // The first stop is announced in three lines, and the second finds no running game.
        assertEquals(3, count(out, "The game has been stopped!"));
        // Stopping restores the eliminated player to survival.
        assertTrue(out.contains(loser + " game mode SURVIVAL"));
        assertTrue(out.contains("[console] ElriLio » Game stopped successfully!"));
        assertTrue(out.contains("[console] ElriLio » No game is running!"));
        assertEquals(GameState.LOBBY, game().getGameState());
    }

    @Test
    void reloadReadsTheConfigAgain() throws Exception {
        load(null);
        // Overwrites the config after enabling, so only the reload can pick up the new prefix and
        // message.
        Files.writeString(new File(plugins, "ElriLio/config.yml").toPath(),
                "messages:\n  prefix: '&a[DS] '\n  config-reloaded: 'Read again'\n");
        String out = run("connect ann op", "ann /elrilio reload", "console /elrilio reload");
        // The "&a" colour code in the prefix is translated and then removed by
        // Player.sendMessage's stripColor, leaving "[DS] ".
        assertTrue(out.contains("[ann] [DS] Read again"));
        assertTrue(out.contains("[console] [DS] Configuration reloaded!"));
    }

    @Test
    void tabCompletesTheFirstArgumentByPermission() throws Exception {
        load(null);
        // The console parses "tab ann /elrilio join j" into the arguments ["join", "j"], so the
        // last check completes a second argument.
        String out = run("connect ann op", "connect bob", "tab ann /elrilio ST", "tab bob /elrilio st",
                "tab bob /elrilio J", "tab ann /elrilio join j");
        // The uppercase "ST" still matches both start and stop for the op.
        assertTrue(out.contains("ann may complete: [start, stop]"));
        assertTrue(out.contains("bob may complete: []"));
        assertTrue(out.contains("bob may complete: [join]"));
        // No completions are offered past the first argument, even for an op.
        assertTrue(out.contains("ann may complete: []"));
    }

    @Test
    void messagesFillThePlaceholdersOfTheirKey() throws Exception {
        // Gives every key the same text with all five placeholders, so each assertion shows
        // exactly which placeholders that key fills.
        StringBuilder config = new StringBuilder("messages:\n  prefix: '> '\n");
        for (String key : List.of("swap-warning", "eliminated", "joined-lobby", "left-lobby", "win", "team-assigned",
                "not-enough-players", "swapped")) {
            config.append("  ").append(key).append(": '%time% %player% %team% %required% %current%'\n");
        }
        load(config.toString());
        MessageUtil messages = ElriLio.getInstance().getMessageUtil();
        // swap-warning fills only %time%, from the first argument; the second argument is ignored.
        assertEquals("> 1 %player% %team% %required% %current%", messages.getMessage("swap-warning", "1", "2"));
        for (String key : List.of("eliminated", "joined-lobby", "left-lobby")) {
            assertEquals("> %time% 1 %team% %required% %current%", messages.getMessage(key, "1", "2"));
        }
        for (String key : List.of("win", "team-assigned")) {
            assertEquals("> %time% %player% 1 %required% %current%", messages.getMessage(key, "1", "2"));
        }
        // not-enough-players fills %required% and %current% from the two arguments in order.
        assertEquals("> %time% %player% %team% 1 2", messages.getMessage("not-enough-players", "1", "2"));
        // With one argument, not-enough-players fills nothing, so it needs both.
        assertEquals("> %time% %player% %team% %required% %current%", messages.getMessage("not-enough-players", "1"));
        assertEquals("> %time% %player% %team% %required% %current%", messages.getMessage("swapped", "1", "2"));
        // A missing key still gets the prefix, followed by a red "Message not found" text that
        // keeps its § code, because no sendMessage strips it.
        assertEquals("> \u00A7cMessage not found: nope", messages.getMessage("nope"));
    }
}
