// Stand-in for the Bukkit server API (see README), not the real server.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
    }
}
