// Stand-in for the Bukkit server API (see README), not the real server.
package org.bukkit;

public class Chunk {

    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public boolean load(boolean generate) {
        loaded = true;
        return true;
    }
}
