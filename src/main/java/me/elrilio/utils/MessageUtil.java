/*
 * Builds chat text from the plugin config's messages section. Each message is looked up by key,
 * may have placeholders filled, has & colour codes translated and gets the prefix prepended. The
 * prefix is read and translated once in the constructor, so later config changes do not affect it.
 * sendMessage passes getMessage's result to a player.
 */
package me.elrilio.utils;

import me.elrilio.ElriLio;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class MessageUtil {
    
    private final ElriLio plugin;
    private final String prefix;
    
    public MessageUtil(ElriLio plugin) {
        this.plugin = plugin;
        this.prefix = translateColors(plugin.getConfig().getString("messages.prefix", "&b&lElriLio &7» "));
    }
    
    /**
     * Translate color codes
     */
    public String translateColors(String message) {
        if (message == null) {
            // Returning empty instead of null lets callers concatenate the result without checks.
            return "";
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }
    
    /**
     * Format a message with prefix
     */
    public String formatMessage(String message) {
        return prefix + translateColors(message);
    }
    
    /**
     * Get a message from config by key
     */
    public String getMessage(String key) {
        String message = plugin.getConfig().getString("messages." + key);
        if (message == null) {
            // A missing key still gives a visible, prefixed red notice that names the key, never
            // null.
            return prefix + translateColors("&cMessage not found: " + key);
        }
        return prefix + translateColors(message);
    }
    
    /**
     * Get a message from config by key with replacements
     */
    public String getMessage(String key, String... replacements) {
        String message = plugin.getConfig().getString("messages." + key);
        if (message == null) {
            return prefix + translateColors("&cMessage not found: " + key);
        }
        
        // Replace placeholders
        message = applyReplacements(message, key, replacements);
        
        return prefix + translateColors(message);
    }
    
    /**
     * Apply replacements to a message based on its key
     */
    private String applyReplacements(String message, String key, String... replacements) {
        // The key alone decides which placeholder is replaced. Any key not listed returns the text
        // unchanged, and extra values are ignored. E.g. swap-warning with "5" turns %time% into 5.
        switch (key) {
            case "swap-warning":
                if (replacements.length > 0) {
                    message = message.replace("%time%", replacements[0]);
                }
                break;
                
            case "eliminated":
            case "joined-lobby":
            case "left-lobby":
                if (replacements.length > 0) {
                    message = message.replace("%player%", replacements[0]);
                }
                break;
                
            case "win":
            case "team-assigned":
                if (replacements.length > 0) {
                    message = message.replace("%team%", replacements[0]);
                }
                break;
                
            case "not-enough-players":
                // Both values are required: with only one, neither %required% nor %current% is
                // filled.
                if (replacements.length > 1) {
                    message = message.replace("%required%", replacements[0]);
                    message = message.replace("%current%", replacements[1]);
                }
                break;
        }
        
        return message;
    }
    
    /**
     * Send a message to a player
     */
    public void sendMessage(Player player, String key) {
        // A call with no replacement values resolves to this non-varargs overload, which skips
        // placeholder handling.
        player.sendMessage(getMessage(key));
    }
    
    /**
     * Send a message to a player with replacements
     */
    public void sendMessage(Player player, String key, String... replacements) {
        player.sendMessage(getMessage(key, replacements));
    }
    
    /**
     * Get the prefix
     */
    public String getPrefix() {
        return prefix;
    }
}
