/*
 * Plugin entry point that creates the shared game manager and message helper and wires up the
 * listeners and the /elrilio command. On enable it writes the default config if absent, builds the
 * message helper, creates the game manager, then registers the two listeners and the command
 * executor. Other classes reach the manager and helper through this plugin object. On disable it
 * ends any game.
 */
package me.elrilio;

import me.elrilio.commands.DeathSwapCommand;
import me.elrilio.game.GameManager;
import me.elrilio.listeners.DeathListener;
import me.elrilio.listeners.JoinQuitListener;
import me.elrilio.utils.MessageUtil;

import org.bukkit.plugin.java.JavaPlugin;

public final class ElriLio extends JavaPlugin {

    /**
     * Set at the start of onEnable and stays null until then, so getInstance is only usable once
     * the plugin is enabled.
     */
    private static ElriLio instance;
    private GameManager gameManager;
    private MessageUtil messageUtil;

    @Override
    public void onEnable() {
        instance = this;
        
        // Load configuration
        saveDefaultConfig();
        messageUtil = new MessageUtil(this);
        
        // Initialize game manager
        gameManager = new GameManager(this);
        
        // Register listeners
        registerListeners();
        
        // Register commands
        registerCommands();
        
        getLogger().info("ElriLio has been enabled!");
    }

    @Override
    public void onDisable() {
        // The null check covers an enable that failed before the manager existed. forceStop itself
        // only acts on a running game, or resets one that has ended.
        if (gameManager != null) {
            gameManager.forceStop();
        }
        getLogger().info("ElriLio has been disabled!");
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new DeathListener(this), this);
        getServer().getPluginManager().registerEvents(new JoinQuitListener(this), this);
    }

    private void registerCommands() {
        DeathSwapCommand commandExecutor = new DeathSwapCommand(this);
        // Bukkit returns null from getCommand when the command is not declared in the plugin
        // description, so this line throws in that case.
        getCommand("elrilio").setExecutor(commandExecutor);
        getCommand("elrilio").setTabCompleter(commandExecutor);
    }

    /**
     * Only the message helper is rebuilt. GameManager reads plugin.getConfig() on every check, so
     * reloaded game values apply at their next read. The helper must be fetched through
     * getMessageUtil each time, since a kept reference would hold the old one.
     */
    public void reloadPlugin() {
        reloadConfig();
        messageUtil = new MessageUtil(this);
    }

    public static ElriLio getInstance() {
        return instance;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public MessageUtil getMessageUtil() {
        return messageUtil;
    }
}
