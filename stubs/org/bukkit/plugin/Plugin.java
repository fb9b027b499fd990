// Stand-in for the Bukkit server API (see README), not the real server.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {

    Server getServer();
}
