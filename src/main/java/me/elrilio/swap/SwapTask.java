/*
 * Runs a once-per-second countdown while the game is running and, at zero, swaps the positions of
 * one random online player from team 1 with one from team 2. start schedules the repeating task,
 * which shares the timeRemaining counter with performSwap's reset. stop cancels the tasks and is
 * also called from inside the task itself.
 */
package me.elrilio.swap;

import java.util.UUID;

import me.elrilio.ElriLio;
import me.elrilio.game.GameManager;
import me.elrilio.game.GameState;
import me.elrilio.game.TeamManager;
import me.elrilio.utils.SafeTeleport;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class SwapTask {
    
    private final ElriLio plugin;
    private final GameManager gameManager;
    private BukkitTask mainTask;
    private BukkitTask countdownTask;
    private int timeRemaining;
    
    public SwapTask(ElriLio plugin, GameManager gameManager) {
        this.plugin = plugin;
        this.gameManager = gameManager;
    }
    
    /**
     * The argument sets only the first interval; after each swap the counter is reloaded from
     * swap.interval. E.g. start(10) with countdown-seconds 5 warns on runs 5 to 9 (5,4,3,2,1 left)
     * and swaps on run 10.
     */
    public void start(int intervalSeconds) {
        this.timeRemaining = intervalSeconds;
        
        mainTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Any state other than RUNNING cancels the timer from within its own run, so no
                // outside call to stop is needed.
                if (gameManager.getGameState() != GameState.RUNNING) {
                    stop();
                    return;
                }
                
                timeRemaining--;
                
                // Check if we need to show countdown
                boolean showCountdown = plugin.getConfig().getBoolean("swap.countdown", true);
                int countdownSeconds = plugin.getConfig().getInt("swap.countdown-seconds", 5);
                
                // The > 0 bound keeps a warning off the run that swaps.
                if (showCountdown && timeRemaining <= countdownSeconds && timeRemaining > 0) {
                    gameManager.broadcastSwapWarning(timeRemaining);
                }
                
                if (timeRemaining <= 0) {
                    performSwap();
                    // The reset happens even when performSwap skipped the exchange, so a failed
                    // draw waits a full interval rather than retrying next second.
                    timeRemaining = plugin.getConfig().getInt("swap.interval", 300);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // Run every second
    }
    
    public void stop() {
        if (mainTask != null) {
            mainTask.cancel();
            mainTask = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }
    
    private void performSwap() {
        TeamManager teamManager = gameManager.getTeamManager();
        
        UUID team1Player = teamManager.getRandomFromTeam(1);
        UUID team2Player = teamManager.getRandomFromTeam(2);
        
        if (team1Player == null || team2Player == null) {
            // No player drawn from one of the teams
            return;
        }
        
        Player player1 = plugin.getServer().getPlayer(team1Player);
        Player player2 = plugin.getServer().getPlayer(team2Player);
        
        if (player1 == null || player2 == null) {
            // One or more players are offline
            return;
        }
        
        // Save locations
        Location loc1 = player1.getLocation().clone();
        // Both positions are captured before either move, and teleportSafely only schedules the
        // teleport for the next tick, so each player lands where the other stood now.
        Location loc2 = player2.getLocation().clone();
        
        // Swap locations
        SafeTeleport.teleportSafely(plugin, player1, loc2);
        SafeTeleport.teleportSafely(plugin, player2, loc1);
        
        // Broadcast
        gameManager.broadcastSwapped();
        
        // Apply fall damage immunity if configured
        if (plugin.getConfig().getBoolean("swap.cancel-fall-damage", true)) {
            int fallDamageTime = plugin.getConfig().getInt("swap.fall-damage-time", 3);
            // Immunity is set before the deferred teleports run and lasts fallDamageTime seconds
            // from this call.
            SafeTeleport.grantFallDamageImmunity(plugin, player1, fallDamageTime);
            SafeTeleport.grantFallDamageImmunity(plugin, player2, fallDamageTime);
        }
    }
}
