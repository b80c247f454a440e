package org.bukkit.entity;

/** Stand-in for the server API's Animals. */
public interface Animals extends Entity {
}
