package me.elrilio.listeners;

import me.elrilio.ElriLio;
import me.elrilio.game.GameManager;
import me.elrilio.game.GameState;
import me.elrilio.utils.SafeTeleport;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Eliminates players who die in a running game, and spares swapped players their fall damage while
 * their immunity lasts.
 */
public class DeathListener implements Listener {

    private final ElriLio plugin;

    public DeathListener(ElriLio plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        GameManager gameManager = plugin.getGameManager();

        // Only a running game eliminates; after a win, a winner's death must not end it again.
        // eliminatePlayer itself ignores players who are not alive in the game.
        if (gameManager.getGameState() == GameState.RUNNING) {
            gameManager.eliminatePlayer(event.getEntity(), true);
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL
                && event.getEntity() instanceof Player
                && SafeTeleport.hasFallDamageImmunity((Player) event.getEntity())) {
            event.setCancelled(true);
        }
    }
}
