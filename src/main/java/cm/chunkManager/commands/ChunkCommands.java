/*
 * Dispatches on the registered command name, not the typed label, so aliases reach the same case.
 * /chunkgui opens the main menu for a player, /optimizechunks unloads cold chunks in every world
 * not blacklisted and then empties the cache's load queue, /chunkgc forces a collection and
 * reports heap use, and /chunklang writes the language key to config.yml. An unknown name returns
 * false, which makes Bukkit print the command's usage.
 */
package cm.chunkManager.commands;

import cm.chunkManager.ChunkManager;
import cm.chunkManager.components.RegionOptimizer;
import cm.chunkManager.gui.MainMenu;
import cm.chunkManager.utils.MemoryManager;

import java.text.DecimalFormat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Runs /chunkgui, /optimizechunks, /chunkgc and /chunklang. The server checks the admin permission
 * that plugin.yml gives the last three before they get here.
 */
public class ChunkCommands implements CommandExecutor {

    private final ChunkManager plugin;
    /**
     * At most two decimals, trailing zeros dropped: 12.50 prints as 12.5 and 3.0 as 3.
     */
    private final DecimalFormat df = new DecimalFormat("#.##");

    public ChunkCommands(ChunkManager plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        switch (command.getName()) {
            case "chunkgui" -> {
                // The console gets this message instead, since a menu needs a player's inventory.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(ChatColor.RED + "Only players can use this command.");
                    return true;
                }
                plugin.getGuiManager().openMenu(player, new MainMenu(plugin, player, plugin.getGuiManager()));
            }
            case "optimizechunks" -> {
                int chunks = 0;
                int regions = 0;
                for (World world : Bukkit.getWorlds()) {
                    if (plugin.isWorldBlacklisted(world)) continue;
                    // Counts are summed over worlds; regions are counted per world, so the same
                    // region coordinates in two worlds add two.
                    RegionOptimizer.Result result = plugin.getRegionOptimizer().unloadColdChunks(world);
                    chunks += result.chunks();
                    regions += result.regions();
                }
                // Runs once after all worlds; it clears only chunks waiting to load, and chunks
                // already kept stay kept, so they survive later optimizations.
                plugin.getChunkCache().cleanCache();
                sender.sendMessage(ChatColor.GREEN + "Unloaded " + chunks + " cold chunks in " + regions
                        + " regions and cleaned the cache.");
            }
            case "chunkgc" -> {
                // The collection runs first, so the stats read next show use after it.
                double freed = plugin.getMemoryManager().forceGarbageCollection();
                MemoryManager.MemoryStats stats = plugin.getMemoryManager().getMemoryStats();
                sender.sendMessage(ChatColor.GREEN + "Freed " + df.format(freed) + " MB. Memory in use: "
                        + df.format(stats.usedMB) + "/" + df.format(stats.maxMB) + " MB");
            }
            case "chunklang" -> {
                if (args.length != 1) {
                    sender.sendMessage(ChatColor.YELLOW + "Usage: /chunklang <code>");
                    return true;
                }
                // Stored as typed, with no check on the code; saveConfig persists it, and
                // getLanguage sees it at once because it reads the live config.
                plugin.getConfig().set("language", args[0]);
                plugin.saveConfig();
                sender.sendMessage(ChatColor.GREEN + "Language set to " + args[0]);
            }
            default -> {
                return false;
            }
        }
        // Every handled case reaches this, so Bukkit never prints usage for them, even after a
        // usage message of their own.
        return true;
    }
}
