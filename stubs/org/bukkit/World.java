// Stand-in for the Bukkit server API (see README), not the real server.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public class World {

    private final Map<String, Chunk> chunks = new HashMap<>();

    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(x + "," + z, key -> new Chunk());
    }
}
