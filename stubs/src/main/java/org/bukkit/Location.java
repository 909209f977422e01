// Stand-in for Bukkit's Location: only the world is kept, as the stand-in has no coordinates.
package org.bukkit;

public final class Location {
    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
