/*
 * Routes /elrilio subcommands to handlers that check permissions and preconditions, report back,
 * and leave every state change to GameManager. The first argument is matched case-insensitively,
 * and a missing or unknown one shows the help text. start, stop and reload require elrilio.admin.
 * join requires a player with elrilio.play, while leave only requires a player. Tab completion
 * offers just the subcommands the sender is permitted to use.
 */
package me.elrilio.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.elrilio.ElriLio;
import me.elrilio.game.GameManager;
import me.elrilio.game.GameState;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles the /elrilio subcommands. Every path returns true, so Bukkit never prints the usage
 * line from the plugin description.
 */
public class DeathSwapCommand implements CommandExecutor, TabCompleter {

    private final ElriLio plugin;
    private final List<String> subCommands = Arrays.asList("start", "stop", "join", "leave", "reload");

    public DeathSwapCommand(ElriLio plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing lets "START" or "Start" reach the same case.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "start":
                handleStart(sender);
                break;
                
            case "stop":
                handleStop(sender);
                break;
                
            case "join":
                handleJoin(sender);
                break;
                
            case "leave":
                handleLeave(sender);
                break;
                
            case "reload":
                handleReload(sender);
                break;
                
            default:
                sendHelp(sender);
                break;
        }

        return true;
    }

    private void handleStart(CommandSender sender) {
        if (!sender.hasPermission("elrilio.admin")) {
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&cYou don't have permission to do this!"));
            return;
        }

        GameManager gameManager = plugin.getGameManager();
        
        // Only RUNNING is reported as a game in progress. During ENDED, before the delayed reset,
        // startGame refuses and the sender is told the start failed.
        if (gameManager.getGameState() == GameState.RUNNING) {
            sender.sendMessage(plugin.getMessageUtil().getMessage("game-in-progress"));
            return;
        }

        // Uses the same key and default of 4 as startGame, so the specific "not enough players"
        // message appears instead of a bare failure. Example: minimum 4 with 3 in the lobby sends
        // the message with replacements "4" then "3".
        int minPlayers = plugin.getConfig().getInt("game.min-players", 4);
        int currentPlayers = gameManager.getLobby().size();

        if (currentPlayers < minPlayers) {
            String message = plugin.getMessageUtil().getMessage("not-enough-players", 
                String.valueOf(minPlayers),
                String.valueOf(currentPlayers)
            );
            sender.sendMessage(message);
            return;
        }

        // startGame repeats the state and size checks and can still return false, for example in
        // ENDED.
        if (gameManager.startGame()) {
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&aGame started successfully!"));
        } else {
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&cFailed to start the game!"));
        }
    }

    private void handleStop(CommandSender sender) {
        if (!sender.hasPermission("elrilio.admin")) {
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&cYou don't have permission to do this!"));
            return;
        }

        GameManager gameManager = plugin.getGameManager();
        
        // ENDED is reported as no game running, since that game is over and its reset is pending.
        if (gameManager.getGameState() != GameState.RUNNING) {
            sender.sendMessage(plugin.getMessageUtil().getMessage("no-game-running"));
            return;
        }

        // forceStop moves the game through ENDED and back to LOBBY before this confirmation is
        // sent.
        gameManager.forceStop();
        sender.sendMessage(plugin.getMessageUtil().formatMessage("&aGame stopped successfully!"));
    }

    private void handleJoin(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&cOnly players can use this command!"));
            return;
        }

        Player player = (Player) sender;
        
        if (!player.hasPermission("elrilio.play")) {
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&cYou don't have permission to do this!"));
            return;
        }

        // joinLobby sends its own feedback for every outcome, so its result is not used here.
        plugin.getGameManager().joinLobby(player);
    }

    private void handleLeave(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&cOnly players can use this command!"));
            return;
        }

        Player player = (Player) sender;
        // No permission check. leaveLobby reports "not-in-lobby" itself, and during a running game
        // leaving eliminates the player.
        plugin.getGameManager().leaveLobby(player);
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("elrilio.admin")) {
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&cYou don't have permission to do this!"));
            return;
        }

        // Reloading comes first, so the confirmation below goes through the rebuilt message
        // helper. Players get the configurable "config-reloaded" message and the console gets
        // fixed text.
        plugin.reloadPlugin();
        
        if (sender instanceof Player) {
            plugin.getMessageUtil().sendMessage((Player) sender, "config-reloaded");
        } else {
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&aConfiguration reloaded!"));
        }
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(plugin.getMessageUtil().formatMessage("&6ElriLio Commands:"));
        sender.sendMessage(plugin.getMessageUtil().formatMessage("&e/elrilio join &7- Join the lobby"));
        sender.sendMessage(plugin.getMessageUtil().formatMessage("&e/elrilio leave &7- Leave the game"));
        
        // join and leave are listed to every sender, while tab completion shows them only with
        // elrilio.play.
        if (sender.hasPermission("elrilio.admin")) {
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&e/elrilio start &7- Start the game"));
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&e/elrilio stop &7- Stop the game"));
            sender.sendMessage(plugin.getMessageUtil().formatMessage("&e/elrilio reload &7- Reload config"));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed. Example: an admin typing "ST" gets start and stop,
        // because both sides are lowercased before the prefix test.
        if (args.length == 1) {
            List<String> available = new ArrayList<>();
            
            if (sender.hasPermission("elrilio.play")) {
                available.add("join");
                available.add("leave");
            }
            
            if (sender.hasPermission("elrilio.admin")) {
                available.add("start");
                available.add("stop");
                available.add("reload");
            }
            
            return available.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        
        // An empty list, not null, so Bukkit does not fall back to suggesting player names for
        // later arguments.
        return new ArrayList<>();
    }
}
