// Stand-in for the Bukkit server API (see README), not the real server.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/** An op has every permission; others those whose plugin.yml default is true. */
public class Player implements Entity, CommandSender {

    private final Server server;
    private final String name;
    private final boolean op;
    private final UUID uniqueId = UUID.randomUUID();
    private final Map<String, MetadataValue> metadata = new HashMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location location;

    public Player(Server server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || server.isGrantedByDefault(permission);
    }

    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
        server.print(name + " game mode " + mode);
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Always moves the player and returns true, firing no PlayerTeleportEvent, unlike Bukkit,
     * where cancelling that event makes the teleport fail.
     */
    public boolean teleport(Location location) {
        this.location = location;
        server.print(name + " teleported to " + location);
        return true;
    }

    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        metadata.put(metadataKey, newMetadataValue);
    }

    public List<MetadataValue> getMetadata(String metadataKey) {
        return metadata.containsKey(metadataKey) ? List.of(metadata.get(metadataKey)) : List.of();
    }

    public boolean hasMetadata(String metadataKey) {
        return metadata.containsKey(metadataKey);
    }

    /**
     * Ignores the owning plug-in and drops the whole key; Bukkit removes only that plug-in's
     * value.
     */
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        metadata.remove(metadataKey);
    }
}
