package org.bukkit;

/** Stand-in for the server API's Location. */
public class Location {
    private final World world;
    private final double x;
    private final double z;

    /**
     * Drops y, unlike the server API's Location, which keeps all three coordinates.
     */
    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Chunk getChunk() {
        return world.getChunkAt(getBlockX() >> 4, getBlockZ() >> 4);
    }
}
