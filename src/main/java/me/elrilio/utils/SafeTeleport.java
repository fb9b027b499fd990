package me.elrilio.utils;

import me.elrilio.ElriLio;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class SafeTeleport {
    
    private static final String FALL_DAMAGE_IMMUNITY_KEY = "elrilio_fall_immunity";
    
    /**
     * Teleport a player safely to a location
     * - Load chunk first
     * - Teleport on next tick
     */
    public static void teleportSafely(ElriLio plugin, Player player, Location location) {
        // A missing location or world is silently ignored.
        if (location == null || location.getWorld() == null) {
            return;
        }
        
        // Load the chunk if it's not loaded
        Chunk chunk = location.getChunk();
        if (!chunk.isLoaded()) {
            // Passing true lets the server generate the chunk if it does not exist yet.
            chunk.load(true);
        }
        
        // Teleport on next tick
        new BukkitRunnable() {
            @Override
            public void run() {
                // The player may have quit before the next tick.
                if (player.isOnline()) {
                    player.teleport(location);
                }
            }
        }.runTask(plugin);
    }
    
    /**
     * Grant temporary fall damage immunity to a player
     */
    public static void grantFallDamageImmunity(ElriLio plugin, Player player, int seconds) {
        // Immunity checks only the key's presence, not its value. The removal runs after seconds * 20
        // ticks, e.g. 3 seconds is 60 ticks.
        FixedMetadataValue grant = new FixedMetadataValue(plugin, true);
        player.setMetadata(FALL_DAMAGE_IMMUNITY_KEY, grant);
        
        // Remove after specified duration
        new BukkitRunnable() {
            @Override
            public void run() {
                // Metadata outlives a session, so it is removed even if the player has gone offline,
                // but only while it is still this grant, so a later grant keeps its own duration.
                if (player.getMetadata(FALL_DAMAGE_IMMUNITY_KEY).contains(grant)) {
                    player.removeMetadata(FALL_DAMAGE_IMMUNITY_KEY, plugin);
                }
            }
        }.runTaskLater(plugin, seconds * 20L);
    }
    
    /**
     * Check if a player has fall damage immunity
     */
    public static boolean hasFallDamageImmunity(Player player) {
        return player.hasMetadata(FALL_DAMAGE_IMMUNITY_KEY);
    }
}
