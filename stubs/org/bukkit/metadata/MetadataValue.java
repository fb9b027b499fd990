// Stand-in for the Bukkit server API (see README), not the real server.
package org.bukkit.metadata;

public interface MetadataValue {
}
