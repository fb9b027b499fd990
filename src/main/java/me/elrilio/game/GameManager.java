/*
 * Runs the game cycle LOBBY, RUNNING, ENDED and back to LOBBY, keeping players as UUIDs in three
 * sets. Joins fill a capped lobby, and startGame moves it into the alive and participant sets,
 * assigns teams through TeamManager and starts a SwapTask. Each elimination removes the player
 * from the alive set and their team, makes them a spectator and rechecks the win. When a team is
 * empty, endGame stops the task, tells all participants and schedules reset, which restores
 * spectators to survival and returns to LOBBY. forceStop takes the same path without a winner.
 */
package me.elrilio.game;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.elrilio.ElriLio;
import me.elrilio.swap.SwapTask;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

public class GameManager {

    private final ElriLio plugin;
    private final TeamManager teamManager;
    /**
     * Players waiting for the next game. Emptied when a game starts and left untouched by reset.
     */
    private final Set<UUID> lobby;
    /**
     * Participants still in play. Its getter hands out this live set.
     */
    private final Set<UUID> alivePlayers;
    /**
     * Everyone who started the current game, kept after elimination so the win message and the
     * survival restore in reset reach them.
     */
    private final Set<UUID> allParticipants;
    private GameState gameState;
    private SwapTask swapTask;

    public GameManager(ElriLio plugin) {
        this.plugin = plugin;
        this.teamManager = new TeamManager();
        this.lobby = new HashSet<>();
        this.alivePlayers = new HashSet<>();
        this.allParticipants = new HashSet<>();
        this.gameState = GameState.LOBBY;
    }

    public boolean joinLobby(Player player) {
        // Only RUNNING refuses joins. A join during ENDED is kept, because reset does not clear
        // the lobby.
        if (gameState == GameState.RUNNING) {
            plugin.getMessageUtil().sendMessage(player, "game-in-progress");
            return false;
        }

        if (lobby.contains(player.getUniqueId())) {
            plugin.getMessageUtil().sendMessage(player, "already-in-lobby");
            return false;
        }

        // Example: with the default cap of 4 and 4 already queued, a fifth player is told the
        // lobby is full.
        int maxPlayers = plugin.getConfig().getInt("game.max-players", 4);
        if (lobby.size() >= maxPlayers) {
            player.sendMessage(plugin.getMessageUtil().formatMessage("&cThe lobby is full!"));
            return false;
        }

        lobby.add(player.getUniqueId());
        // Broadcast after adding, so the joining player receives their own join message.
        broadcastToLobby("joined-lobby", player.getName());
        
        // Auto-start if enough players and configured
        if (plugin.getConfig().getBoolean("game.auto-start", false)) {
            int minPlayers = plugin.getConfig().getInt("game.min-players", 4);
            if (lobby.size() >= minPlayers) {
                startGame();
            }
        }
        
        return true;
    }

    public boolean leaveLobby(Player player) {
        // An eliminated player is in neither set and gets "not-in-lobby".
        if (!lobby.contains(player.getUniqueId()) && !alivePlayers.contains(player.getUniqueId())) {
            plugin.getMessageUtil().sendMessage(player, "not-in-lobby");
            return false;
        }

        // In RUNNING the lobby is empty, so the leaver is an alive player and is eliminated with
        // no elimination broadcast, though the win check still runs. Otherwise the lobby is told
        // after removal, so the leaver gets no message.
        if (gameState == GameState.RUNNING) {
            eliminatePlayer(player, false);
        } else {
            lobby.remove(player.getUniqueId());
            broadcastToLobby("left-lobby", player.getName());
        }
        
        return true;
    }

    public boolean startGame() {
        // Only from LOBBY: in ENDED the pending reset would wipe a new game.
        if (gameState != GameState.LOBBY) {
            return false;
        }

        int minPlayers = plugin.getConfig().getInt("game.min-players", 4);
        if (lobby.size() < minPlayers) {
            return false;
        }

        // Set before teams and the task are created. forceStop and eliminatePlayer key off this
        // state.
        gameState = GameState.RUNNING;

        // Move lobby players to alive players
        alivePlayers.addAll(lobby);
        allParticipants.addAll(lobby);
        lobby.clear();

        // Assign teams
        teamManager.assignTeams(alivePlayers);

        // Notify all players
        for (UUID uuid : alivePlayers) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                int team = teamManager.getTeam(uuid);
                plugin.getMessageUtil().sendMessage(player, "team-assigned", team == 1 ? "A" : "B");
                plugin.getMessageUtil().sendMessage(player, "game-started");
            }
        }

        // Start swap task
        int interval = plugin.getConfig().getInt("swap.interval", 300);
        // The interval defaults to 300 and is passed unchanged to SwapTask.start.
        swapTask = new SwapTask(plugin, this);
        swapTask.start(interval);

        return true;
    }

    public void forceStop() {
        // In ENDED only the reset is left. It is done here, as the one scheduled by endGame is
        // cancelled with the plug-in's tasks when the plug-in is disabled.
        if (gameState == GameState.ENDED) {
            // reset sets LOBBY, so the next check returns at once.
            reset();
        }
        if (gameState != GameState.RUNNING) {
            return;
        }

        // Stop swap task
        if (swapTask != null) {
            swapTask.stop();
            swapTask = null;
        }

        // Set game state
        gameState = GameState.ENDED;

        // Notify players
        for (UUID uuid : alivePlayers) {
            // Only alive players get "game-stopped". No winner is announced and eliminated
            // participants are not messaged, though reset still restores them.
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                plugin.getMessageUtil().sendMessage(player, "game-stopped");
            }
        }

        // Reset game
        reset();
    }

    public void eliminatePlayer(Player player, boolean broadcast) {
        UUID uuid = player.getUniqueId();
        
        // Repeat eliminations of the same player are ignored, so the win is checked at most once
        // per player.
        if (!alivePlayers.contains(uuid)) {
            return;
        }

        alivePlayers.remove(uuid);
        teamManager.removePlayer(uuid);

        // Set to spectator
        player.setGameMode(GameMode.SPECTATOR);

        // Broadcast elimination
        if (broadcast) {
            broadcastToAlive("eliminated", player.getName());
        }

        // Check win condition
        checkWinCondition();
    }

    private void checkWinCondition() {
        int team1Alive = 0;
        int team2Alive = 0;

        for (UUID uuid : alivePlayers) {
            // Players with no team get 0 and are counted on neither side.
            int team = teamManager.getTeam(uuid);
            if (team == 1) {
                team1Alive++;
            } else if (team == 2) {
                team2Alive++;
            }
        }

        // Check if a team is eliminated
        if (team1Alive == 0 && team2Alive > 0) {
            endGame(2); // Team B wins
        } else if (team2Alive == 0 && team1Alive > 0) {
            endGame(1); // Team A wins
        } else if (team1Alive == 0 && team2Alive == 0) {
            endGame(0); // Draw
        }
    }

    private void endGame(int winningTeam) {
        // Stop swap task
        if (swapTask != null) {
            swapTask.stop();
            swapTask = null;
        }

        gameState = GameState.ENDED;

        // Broadcast win to every participant, so eliminated players and a draw get it too
        String teamName = winningTeam == 1 ? "A" : winningTeam == 2 ? "B" : "None";
        for (UUID uuid : allParticipants) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                plugin.getMessageUtil().sendMessage(player, "win", teamName);
            }
        }

        // Reset after a delay
        plugin.getServer().getScheduler().runTaskLater(plugin, this::reset, 100L);
    }

    private void reset() {
        // Return spectating participants to survival
        for (UUID uuid : allParticipants) {
            Player player = plugin.getServer().getPlayer(uuid);
            // Offline participants are skipped and keep spectator mode. Only spectators are
            // switched, so survivors keep their mode.
            if (player != null && player.getGameMode() == GameMode.SPECTATOR) {
                player.setGameMode(GameMode.SURVIVAL);
            }
        }

        // Clear all sets
        alivePlayers.clear();
        allParticipants.clear();
        teamManager.reset();
        gameState = GameState.LOBBY;
    }

    private void broadcastToLobby(String messageKey, String... replacements) {
        for (UUID uuid : lobby) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                plugin.getMessageUtil().sendMessage(player, messageKey, replacements);
            }
        }
    }

    private void broadcastToAlive(String messageKey, String... replacements) {
        // Iterates a snapshot, so a change to the alive set during sending cannot break the loop.
        for (UUID uuid : new HashSet<>(alivePlayers)) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                plugin.getMessageUtil().sendMessage(player, messageKey, replacements);
            }
        }
    }

    /**
     * The seconds value is sent as the message's only replacement text.
     */
    public void broadcastSwapWarning(int seconds) {
        for (UUID uuid : alivePlayers) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                plugin.getMessageUtil().sendMessage(player, "swap-warning", String.valueOf(seconds));
            }
        }
    }

    public void broadcastSwapped() {
        for (UUID uuid : alivePlayers) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                plugin.getMessageUtil().sendMessage(player, "swapped");
            }
        }
    }

    public GameState getGameState() {
        return gameState;
    }

    /**
     * Returns the live set, so the command's size check sees the current lobby and any change by a
     * caller alters the manager's state.
     */
    public Set<UUID> getLobby() {
        return lobby;
    }

    public Set<UUID> getAlivePlayers() {
        return alivePlayers;
    }

    public TeamManager getTeamManager() {
        return teamManager;
    }

    public boolean isInGame(UUID uuid) {
        return alivePlayers.contains(uuid);
    }

    public boolean isInLobby(UUID uuid) {
        return lobby.contains(uuid);
    }
}
