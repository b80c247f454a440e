package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Stand-in for the server API's BukkitScheduler. */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
