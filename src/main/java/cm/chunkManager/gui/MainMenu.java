/*
 * Shows a 27-slot hub menu whose middle row holds four buttons. Each one opens a newly built
 * stats, settings, region or analyzer menu through guiManager, and Close sits in the bottom-center
 * slot. Every other slot is filled with a plain pane after the buttons are placed.
 */
package cm.chunkManager.gui;

import cm.chunkManager.ChunkManager;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MainMenu extends Menu {

    public MainMenu(ChunkManager plugin, Player player, GuiManager guiManager) {
        super(plugin, player, guiManager);
    }

    @Override
    public String getTitle() {
        // The empty string turns the expression into a String concatenation, since two ChatColor
        // values cannot be joined with + on their own.
        return ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "ChunkManager";
    }

    @Override
    public int getSize() {
        // Three rows of nine: the buttons sit at 10, 12, 14 and 16 in the middle row, and Close
        // sits at 22, the center of the bottom row.
        return 27;
    }

    @Override
    public void build() {
        // Stats button
        setItem(10, createItem(Material.DIAMOND,
                ChatColor.AQUA + "Performance Stats",
                ChatColor.GRAY + "View server performance",
                ChatColor.GRAY + "and chunk statistics"),
                () -> guiManager.openMenu(player, new StatsMenu(plugin, player, guiManager)));

        // Settings button
        setItem(12, createItem(Material.REDSTONE,
                ChatColor.GOLD + "Settings",
                ChatColor.GRAY + "Configure chunk",
                ChatColor.GRAY + "management settings"),
                () -> guiManager.openMenu(player, new SettingsMenu(plugin, player, guiManager)));

        // Regions button
        setItem(14, createItem(Material.GRASS_BLOCK,
                ChatColor.GREEN + "Regions",
                ChatColor.GRAY + "View region activity",
                ChatColor.GRAY + "and optimization data"),
                () -> guiManager.openMenu(player, new RegionMenu(plugin, player, guiManager)));

        // Analyzer button
        setItem(16, createItem(Material.COMPASS,
                ChatColor.YELLOW + "Chunk Analyzer",
                ChatColor.GRAY + "Analyze chunk complexity",
                ChatColor.GRAY + "and performance impact"),
                () -> guiManager.openMenu(player, new AnalyzerMenu(plugin, player, guiManager)));

        // Close
        setItem(22, createItem(Material.BARRIER, ChatColor.RED + "Close"),
                () -> player.closeInventory());

        // Fill empty slots
        fillEmpty();
    }

    private void fillEmpty() {
        // Called last in build(), so only the slots the buttons left empty get a pane. The null
        // action keeps the panes from reacting to clicks.
        for (int i = 0; i < getSize(); i++) {
            if (inv.getItem(i) == null) {
                setItem(i, createItem(Material.GRAY_STAINED_GLASS_PANE, " "), null);
            }
        }
    }

    private ItemStack createItem(Material mat, String name, String... lore) {
        // When there is no item meta, the item keeps its default name and gets no lore.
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
