/*
 * Shows a 54-slot menu with one display-only item for each world that is not blacklisted,
 * summarising statistics from the plugin's region optimizer. If the advanced-features flag is off
 * or there is no optimizer, only a barrier, navigation and filler are shown. Statistics for every
 * world are fetched while the menu is built. Each item's material and colour reflect how many
 * high-activity regions its world has.
 */
package cm.chunkManager.gui;

import cm.chunkManager.ChunkManager;
import cm.chunkManager.components.RegionOptimizer;

import java.util.Arrays;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RegionMenu extends Menu {

    public RegionMenu(ChunkManager plugin, Player player, GuiManager guiManager) {
        super(plugin, player, guiManager);
    }

    @Override
    public String getTitle() {
        return ChatColor.GREEN + "Region Stats";
    }

    @Override
    public int getSize() {
        return 54;
    }

    @Override
    public void build() {
        if (!isAdvancedEnabled()) {
            setItem(22, createItem(Material.BARRIER,
                    ChatColor.RED + "Advanced Features Disabled",
                    ChatColor.GRAY + "Enable in config.yml"), null);
            addNavigation();
            fillEmpty();
            return;
        }

        RegionOptimizer regionOpt = plugin.getRegionOptimizer();
        if (regionOpt == null) {
            setItem(22, createItem(Material.BARRIER,
                    ChatColor.RED + "Region Optimizer Not Available"), null);
            addNavigation();
            fillEmpty();
            return;
        }

        int slot = 10;
        for (World world : Bukkit.getWorlds()) {
            if (plugin.isWorldBlacklisted(world)) continue;
            // World items take consecutive slots from 10 to 34, so at most 25 worlds are shown,
            // all above the navigation slots 45 and 53. Blacklisted worlds take no slot.
            if (slot >= 35) break;

            Map<String, Object> stats = regionOpt.getRegionStatistics(world);

            Material mat = Material.GRASS_BLOCK;
            ChatColor nameColor = ChatColor.GREEN;

            // getOrDefault gives 0 when the key is missing, and the cast expects the stored value
            // to be an Integer.
            int highActivity = (Integer) stats.getOrDefault("highActivityRegions", 0);
            // Both thresholds are strict. A count of 11 or more gives a red redstone block, 6 to
            // 10 a gold block, and 5 or fewer the default green grass block, so a count of 10
            // gives gold.
            if (highActivity > 10) {
                mat = Material.REDSTONE_BLOCK;
                nameColor = ChatColor.RED;
            } else if (highActivity > 5) {
                mat = Material.GOLD_BLOCK;
                nameColor = ChatColor.GOLD;
            }

            // The null action makes each world item display only. Lore values come straight from
            // the map and print as "null" for missing keys.
            setItem(slot++, createItem(mat,
                            nameColor + world.getName(),
                            ChatColor.WHITE + "Total Regions: " + stats.get("totalRegions"),
                            ChatColor.WHITE + "Active: " + stats.get("activeRegions"),
                            ChatColor.WHITE + "Optimized: " + stats.get("optimizedRegions"),
                            ChatColor.YELLOW + "High Activity: " + stats.get("highActivityRegions")),
                    null);
        }

        addNavigation();
        fillEmpty();
    }

    private boolean isAdvancedEnabled() {
        try {
            // A missing key means enabled, and an exception while reading the config means
            // disabled.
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
            if (lore.length > 0) meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }
}
