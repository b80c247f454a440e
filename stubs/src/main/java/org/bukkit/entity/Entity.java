package org.bukkit.entity;

import org.bukkit.Location;

/** Stand-in for the server API's Entity. */
public interface Entity {
    Location getLocation();
}
