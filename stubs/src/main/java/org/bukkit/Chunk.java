package org.bukkit;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

/** Stand-in for the server API's Chunk. */
public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    Entity[] getEntities();

    BlockState[] getTileEntities();

    boolean unload();
}
