/*
 * Shows a 45-slot settings menu. It holds a maintenance-mode toggle, read-only displays of the
 * chunk radius and the dynamic-radius flag, buttons that run the optimize and garbage-collection
 * commands as the player, a config reload, a language hint, and Back and Close in the bottom
 * corners. The displayed values are read once at the top of build(). The toggle and reload actions
 * call refresh(), which rebuilds both the items and the values their actions captured.
 */
package cm.chunkManager.gui;

import cm.chunkManager.ChunkManager;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SettingsMenu extends Menu {

    public SettingsMenu(ChunkManager plugin, Player player, GuiManager guiManager) {
        super(plugin, player, guiManager);
    }

    @Override
    public String getTitle() {
        return ChatColor.GOLD + "Settings";
    }

    @Override
    public int getSize() {
        return 45;
    }

    @Override
    public void build() {
        // The items and the toggle action below capture these values, and they change only when
        // build() runs again.
        boolean maintenanceMode = plugin.isMaintenanceMode();
        int radius = plugin.getConfigManager().getDynamicRadius();
        boolean dynamicRadius = plugin.getConfigManager().isDynamicRadiusEnabled();

        // Maintenance mode toggle
        setItem(10, createItem(maintenanceMode ? Material.RED_CONCRETE : Material.LIME_CONCRETE,
                        ChatColor.YELLOW + "Maintenance Mode",
                        maintenanceMode ? ChatColor.RED + "Currently: ON" : ChatColor.GREEN + "Currently: OFF",
                        ChatColor.GRAY + "Click to toggle"),
                () -> {
                    // Sets the opposite of the value read at build time. If the menu was built
                    // with OFF, a click turns maintenance ON, reports "enabled" and refreshes to a
                    // red ON item. Without refresh() the action would keep the old value, and a
                    // second click would set ON again.
                    plugin.setMaintenanceMode(!maintenanceMode);
                    player.sendMessage(ChatColor.YELLOW + "Maintenance mode " +
                            (!maintenanceMode ? "enabled" : "disabled"));
                    refresh();
                });

        // Chunk radius (display only, no manual adjustment)
        setItem(12, createItem(Material.COMPARATOR,
                        ChatColor.AQUA + "Chunk Radius",
                        ChatColor.WHITE + "Current: " + radius,
                        ChatColor.GRAY + "Manual adjustment disabled",
                        ChatColor.GRAY + "Use dynamic radius instead"),
                null);

        // Dynamic radius status (display only)
        setItem(14, createItem(dynamicRadius ? Material.LIME_DYE : Material.GRAY_DYE,
                        ChatColor.AQUA + "Dynamic Radius",
                        dynamicRadius ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled",
                        ChatColor.GRAY + "Auto-adjusts based on",
                        ChatColor.GRAY + "server performance"),
                null);

        // Optimize now
        setItem(16, createItem(Material.REDSTONE_TORCH,
                        ChatColor.GOLD + "Force Optimize",
                        ChatColor.GRAY + "Unload cold chunks",
                        ChatColor.GRAY + "and clean cache"),
                () -> {
                    player.closeInventory();
                    // Runs the command as if the player had typed it, so the command's permission
                    // checks apply to that player. The inventory is closed first.
                    Bukkit.dispatchCommand(player, "optimizechunks");
                });

        // Garbage collection
        setItem(20, createItem(Material.ENDER_PEARL,
                        ChatColor.AQUA + "Garbage Collection",
                        ChatColor.GRAY + "Force memory cleanup",
                        ChatColor.YELLOW + "May cause lag spike"),
                () -> {
                    player.closeInventory();
                    // Follows the same path as Force Optimize, dispatching chunkgc for the player.
                    Bukkit.dispatchCommand(player, "chunkgc");
                });

        // Reload config
        setItem(22, createItem(Material.BOOK,
                        ChatColor.YELLOW + "Reload Config",
                        ChatColor.GRAY + "Reload configuration",
                        ChatColor.GRAY + "from config.yml"),
                () -> {
                    plugin.reloadConfiguration();
                    player.sendMessage(ChatColor.GREEN + "Configuration reloaded!");
                    // Rebuilding after the reload makes the radius, dynamic-radius and language
                    // items show the newly loaded values.
                    refresh();
                });

        // Language hint
        setItem(24, createItem(Material.WRITABLE_BOOK,
                        ChatColor.AQUA + "Language",
                        ChatColor.WHITE + "Current: " + plugin.getConfigManager().getLanguage(),
                        ChatColor.GRAY + "Change plugin language"),
                () -> {
                    player.closeInventory();
                    // Only prints the command to use; this menu does not change the language.
                    player.sendMessage(ChatColor.YELLOW + "Use: /chunklang <code>");
                });

        // Back button
        setItem(36, createItem(Material.ARROW, ChatColor.YELLOW + "Back"),
                () -> guiManager.openMenu(player, new MainMenu(plugin, player, guiManager)));

        // Close
        setItem(44, createItem(Material.BARRIER, ChatColor.RED + "Close"),
                () -> player.closeInventory());

        // Fill empty
        fillEmpty();
    }

    private void fillEmpty() {
        // Runs last, so it fills only the slots still empty, including those between buttons, with
        // panes that do nothing when clicked.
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
