// Stand-in for the Bukkit server API (see README), not the real server.
package org.bukkit.event;

public abstract class Event {
}
