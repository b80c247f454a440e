/*
 * Builds a 54-slot inventory screen of server statistics. Each build call reads the plugin's
 * performance monitor, memory manager, chunk cache and config, and places one item per statistic
 * into a fixed slot through setItem. Slots 10, 12, 14 and 16 hold the tick, memory, cache and
 * player summaries, slot 22 a maintenance notice when that mode is on, slots 28 to 34 per-world
 * counts, and slots 45 and 53 the Back and Close buttons. Back and Close are the only items given
 * a Runnable; every other item passes null. fillEmpty must run last so it only pads slots that are
 * still empty.
 */
package cm.chunkManager.gui;

import cm.chunkManager.ChunkManager;
import cm.chunkManager.components.PerformanceMonitor;
import cm.chunkManager.utils.MemoryManager;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StatsMenu extends Menu {
    /**
     * Prints at most two decimals and drops trailing zeros, so 19.5 shows as 19.5 and 20.0 as 20.
     */
    private final DecimalFormat df = new DecimalFormat("#.##");
    
    public StatsMenu(ChunkManager plugin, Player player, GuiManager guiManager) {
        super(plugin, player, guiManager);
    }
    
    @Override
    public String getTitle() {
        return ChatColor.AQUA + "Performance Stats";
    }
    
    @Override
    public int getSize() {
        return 54;
    }
    
    @Override
    public void build() {
        PerformanceMonitor perfMon = plugin.getPerformanceMonitor();
        MemoryManager memMgr = plugin.getMemoryManager();
        
        double tickTime = perfMon.getAverageTickTime();
        // Rough TPS estimate derived from how far the average tick exceeds the 50ms budget
        double tps = tickTime > 50 ? Math.max(0, 20 - (tickTime - 50) / 50) : 20.0;
        
        MemoryManager.MemoryStats memStats = memMgr.getMemoryStats();
        Map<String, String> info = perfMon.getPerformanceInfo();
        
        // With an average tick of 100ms the estimate is 20 - 50/50 = 19, which is green, and at
        // 1050ms or more it bottoms out at 0. Yellow covers 17 up to but not including 19.
        ChatColor tpsColor = tps >= 19 ? ChatColor.GREEN : tps >= 17 ? ChatColor.YELLOW : ChatColor.RED;
        setItem(10, createItem(Material.CLOCK, ChatColor.AQUA + "Server Performance",
            tpsColor + "TPS: " + df.format(tps) + "/20.0",
            ChatColor.GRAY + "Tick Time: " + df.format(tickTime) + "ms",
            ChatColor.GRAY + "Target: 50ms"), null);
        
        // Both thresholds are strict, so exactly 80 percent shows yellow and exactly 60 percent
        // shows green.
        ChatColor memColor = memStats.usagePercentage > 80 ? ChatColor.RED : 
                            memStats.usagePercentage > 60 ? ChatColor.YELLOW : ChatColor.GREEN;
        setItem(12, createItem(Material.REDSTONE, memColor + "Memory Usage",
            ChatColor.WHITE + df.format(memStats.usedMB) + "/" + df.format(memStats.maxMB) + " MB",
            ChatColor.GRAY + "Usage: " + df.format(memStats.usagePercentage) + "%"), null);
        
        setItem(14, createItem(Material.CHEST, ChatColor.AQUA + "Chunk Cache",
            ChatColor.WHITE + "Queue: " + plugin.getChunkCache().getQueueSize(),
            ChatColor.WHITE + "Kept Loaded: " + plugin.getChunkCache().getKeepLoadedSize(),
            ChatColor.GRAY + "Cache Size: " + plugin.getConfigManager().getMaxCacheSize()), null);
        
        // These values come from the monitor's string map, so a missing key is concatenated as the
        // text null.
        setItem(16, createItem(Material.PLAYER_HEAD, ChatColor.AQUA + "Players & Chunks",
            ChatColor.WHITE + "Players: " + info.get("online_players"),
            ChatColor.WHITE + "Total Chunks: " + info.get("total_chunks"),
            ChatColor.GRAY + "Radius: " + plugin.getConfigManager().getDynamicRadius()), null);
        
        if (plugin.isMaintenanceMode()) {
            setItem(22, createItem(Material.BARRIER, ChatColor.RED + "Maintenance Mode",
                ChatColor.YELLOW + "Currently Active",
                ChatColor.GRAY + "Reduced chunk loading"), null);
        }
        
        // World entries occupy slots 28 to 34
        int worldSlot = 28;
        for (World world : Bukkit.getWorlds()) {
            // Blacklisted worlds are skipped before the slot check, so they take no slot, and at
            // most seven worlds are shown.
            if (plugin.isWorldBlacklisted(world)) continue;
            if (worldSlot >= 35) break;
            
            int chunks = world.getLoadedChunks().length;
            int entities = world.getEntities().size();
            setItem(worldSlot++, createItem(Material.GRASS_BLOCK,
                ChatColor.GREEN + world.getName(),
                ChatColor.WHITE + "Chunks: " + chunks,
                ChatColor.WHITE + "Entities: " + entities), null);
        }
        
        setItem(45, createItem(Material.ARROW, ChatColor.YELLOW + "Back"), 
                () -> guiManager.openMenu(player, new MainMenu(plugin, player, guiManager)));
        setItem(53, createItem(Material.BARRIER, ChatColor.RED + "Close"),
                () -> player.closeInventory());
        
        fillEmpty();
    }
    
    private void fillEmpty() {
        // Walks every slot from 0 to 53 and fills only the null ones with blank glass panes,
        // leaving the items placed by build untouched.
        for (int i = 0; i < getSize(); i++) {
            if (inv.getItem(i) == null) {
                setItem(i, createItem(Material.GRAY_STAINED_GLASS_PANE, " "), null);
            }
        }
    }
    
    private ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // Lore is set only when lines are given, so Back, Close and the filler panes carry a
            // name only.
            if (lore.length > 0) meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }
}
