package me.elrilio.listeners;

import java.util.UUID;

import me.elrilio.ElriLio;
import me.elrilio.game.GameManager;
import me.elrilio.game.GameState;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * A player who leaves the server leaves the lobby or the running game, as /elrilio leave does.
 */
public class JoinQuitListener implements Listener {

    private final ElriLio plugin;

    public JoinQuitListener(ElriLio plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        GameManager gameManager = plugin.getGameManager();

        // Anyone in neither is left alone, so nobody is told not-in-lobby on the way out.
        if (gameManager.isInLobby(uuid)
                || (gameManager.getGameState() == GameState.RUNNING && gameManager.isInGame(uuid))) {
            gameManager.leaveLobby(player);
        }
    }
}
