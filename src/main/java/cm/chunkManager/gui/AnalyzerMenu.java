/*
 * Shows a 54-slot menu from which a player starts chunk and world analyses and reads the results
 * in chat. build() first checks the advanced-features flag and that the plugin has an analyzer. If
 * either check fails, it shows a single barrier and stops. Otherwise it places a button for the
 * player's current chunk and one for each world that is not blacklisted, each registered through
 * setItem with a click action that the base Menu runs later. A click closes the inventory, runs
 * the analysis in a scheduled task and sends the figures from a second task scheduled inside it.
 */
package cm.chunkManager.gui;

import cm.chunkManager.ChunkManager;
import cm.chunkManager.components.ChunkAnalyzer;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AnalyzerMenu extends Menu {

    /**
     * Shared by every result message: it prints up to two decimals and drops trailing zeros, so
     * 3.0 prints as "3" and 3.5 as "3.5".
     */
    private final DecimalFormat df = new DecimalFormat("#.##");

    public AnalyzerMenu(ChunkManager plugin, Player player, GuiManager guiManager) {
        super(plugin, player, guiManager);
    }

    @Override
    public String getTitle() {
        return ChatColor.YELLOW + "Chunk Analyzer";
    }

    @Override
    public int getSize() {
        return 54;
    }

    @Override
    public void build() {
        // Both fallback paths put one barrier in slot 22 but still add Back, Close and filler, so
        // the player always has a way out of the menu.
        if (!isAdvancedEnabled()) {
            setItem(22, createItem(Material.BARRIER,
                    ChatColor.RED + "Advanced Features Disabled",
                    ChatColor.GRAY + "Enable in config.yml"), null);
            addNavigation();
            fillEmpty();
            return;
        }

        ChunkAnalyzer analyzer = plugin.getChunkAnalyzer();
        if (analyzer == null) {
            setItem(22, createItem(Material.BARRIER,
                    ChatColor.RED + "Analyzer Not Available"), null);
            addNavigation();
            fillEmpty();
            return;
        }

        // Current chunk analyzer
        Chunk currentChunk = player.getLocation().getChunk();
        // The chunk is read when the menu is built. A click therefore analyzes the chunk the
        // player stood in when the menu was opened or refreshed, not the one they stand in at
        // click time.
        setItem(13, createItem(Material.COMPASS,
                ChatColor.AQUA + "Current Chunk",
                ChatColor.WHITE + "Location: [" + currentChunk.getX() + ", " + currentChunk.getZ() + "]",
                ChatColor.GRAY + "Click to analyze"),
                () -> {
                    player.closeInventory();
                    player.sendMessage(ChatColor.YELLOW + "Analyzing chunk...");

                    Bukkit.getScheduler().runTask(plugin, () -> {
                        // The analysis reads entities, so it runs on the main thread, as do the
                        // messages after it.
                        ChunkAnalyzer.ChunkAnalysisData data = analyzer.analyzeChunkSync(currentChunk);

                        // The figures are sent from a task scheduled inside the analysis task, so
                        // they reach chat on a tick after the analysis finishes.
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            player.sendMessage(ChatColor.GREEN + "Chunk Analysis [" +
                                    currentChunk.getX() + ", " + currentChunk.getZ() + "]");
                            player.sendMessage(ChatColor.WHITE + "Complexity: " + data.complexity +
                                    " (" + data.getComplexityLevel() + ")");
                            player.sendMessage(ChatColor.WHITE + "Priority: " + data.priority + "/100");
                            player.sendMessage(ChatColor.WHITE + "Performance Impact: " +
                                    df.format(data.performanceImpact) + "%");
                            player.sendMessage(ChatColor.WHITE + "Memory: " +
                                    (data.estimatedMemoryUsage / 1024) + " KB");
                            player.sendMessage(ChatColor.RED + "Entities: " + data.mobCount +
                                    " mobs, " + data.passiveEntityCount + " passive");
                            player.sendMessage(ChatColor.GOLD + "Tile Entities: " + data.tileEntityCount);
                        });
                    });
                });

        // World analysis
        int slot = 19;
        for (World world : Bukkit.getWorlds()) {
            if (plugin.isWorldBlacklisted(world)) continue;
            // Blacklisted worlds are skipped before this bound check, so they take no slot. The
            // bound keeps world buttons in slots 19 to 25, seven at most, so an eighth eligible
            // world is not shown.
            if (slot >= 26) break;
            setItem(slot++, createItem(Material.GRASS_BLOCK,
                    ChatColor.GREEN + world.getName(),
                    ChatColor.GRAY + "Click to analyze world"),
                    () -> {
                        player.closeInventory();
                        player.sendMessage(ChatColor.YELLOW + "Analyzing " + world.getName() + "...");

                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // Values are read by key name, and a key missing from the map prints
                            // as "null". averageComplexity must be a Number, or
                            // DecimalFormat.format will not accept it.
                            Map<String, Object> stats = analyzer.getWorldStatistics(world);

                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.sendMessage(ChatColor.YELLOW + "\n" + world.getName() + " Analysis:");
                                player.sendMessage(ChatColor.WHITE + "Total Chunks: " + stats.get("totalChunks"));
                                player.sendMessage(ChatColor.WHITE + "Avg Complexity: " +
                                        df.format(stats.get("averageComplexity")));
                                player.sendMessage(ChatColor.YELLOW + "High Priority: " +
                                        stats.get("highPriorityChunks"));
                                player.sendMessage(ChatColor.RED + "Total Mobs: " + stats.get("totalMobs"));
                                player.sendMessage(ChatColor.GOLD + "Tile Entities: " + stats.get("totalTileEntities"));
                                player.sendMessage(ChatColor.AQUA + "Memory: " +
                                        stats.get("totalMemoryUsageMB") + " MB");
                            });
                        });
                    });
        }

        addNavigation();
        fillEmpty();
    }

    private boolean isAdvancedEnabled() {
        try {
            // A missing key counts as enabled, and any exception while reading the config counts
            // as disabled.
            return plugin.getConfig().getBoolean("advanced-features.enabled", true);
        } catch (Exception e) {
            return false;
        }
    }

    private void addNavigation() {
        setItem(45, createItem(Material.ARROW, ChatColor.YELLOW + "Back"),
                () -> guiManager.openMenu(player, new MainMenu(plugin, player, guiManager)));
        setItem(53, createItem(Material.BARRIER, ChatColor.RED + "Close"),
                () -> player.closeInventory());
    }

    private void fillEmpty() {
        // Runs after every button is placed and gives each slot that is still empty a pane with no
        // action, so it must stay last in build().
        for (int i = 0; i < getSize(); i++) {
            if (inv.getItem(i) == null) {
                setItem(i, createItem(Material.GRAY_STAINED_GLASS_PANE, " "), null);
            }
        }
    }

    private ItemStack createItem(Material mat, String name, String... lore) {
        // If getItemMeta returns null, the item is returned without a name or lore. Lore is set
        // only when at least one line is given.
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore.length > 0) meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }
}
