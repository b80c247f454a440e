package org.bukkit.block;

/** Stand-in for the server API's BlockState. */
public interface BlockState {
}
