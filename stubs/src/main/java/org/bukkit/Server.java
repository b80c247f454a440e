package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the server API's Server. Its main starts the {@link StandInServer}. */
public interface Server {
    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    boolean isPrimaryThread();

    List<World> getWorlds();

    Collection<? extends Player> getOnlinePlayers();

    PluginCommand getPluginCommand(String name);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    /**
     * The server API's Server has no entry point; this one runs a StandInServer rooted at
     * target/server.
     */
    static void main(String[] args) throws Exception {
        new StandInServer(new File("target/server"), System.out).run();
    }
}
