package org.bukkit.entity;

/** Stand-in for the server API's Monster. */
public interface Monster extends Entity {
}
