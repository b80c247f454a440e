package org.bukkit.scheduler;

/** Stand-in for the server API's BukkitTask. */
public interface BukkitTask {
}
