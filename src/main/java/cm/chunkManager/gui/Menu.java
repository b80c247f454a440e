/*
 * Base class for the plugin's chest menus. Each menu owns one inventory, which is created with the
 * menu itself as holder, and a map from slot to click action. open() creates the inventory if
 * needed, clears its items and actions, lets the subclass fill both through setItem in build(),
 * and then shows it. refresh() rebuilds the contents in place.
 */
package cm.chunkManager.gui;

import cm.chunkManager.ChunkManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public abstract class Menu implements InventoryHolder {

    protected final ChunkManager plugin;
    protected final Player player;
    protected final GuiManager guiManager;
    protected Inventory inv;
    protected final Map<Integer, Runnable> actions;

    public Menu(ChunkManager plugin, Player player, GuiManager guiManager) {
        this.plugin = plugin;
        this.player = player;
        this.guiManager = guiManager;
        this.actions = new ConcurrentHashMap<>();
    }

    public abstract void build();

    public abstract String getTitle();

    public abstract int getSize();

    protected void create() {
        inv = Bukkit.createInventory(this, getSize(), getTitle());
    }

    protected void setItem(int slot, ItemStack item, Runnable action) {
        // Writes made before create(), or to a slot outside 0 to getSize()-1, are silently
        // dropped.
        if (inv == null || slot < 0 || slot >= getSize()) return;
        inv.setItem(slot, item);
        if (action != null) {
            actions.put(slot, action);
        } else {
            // A null action clears any earlier action in that slot, so a filler placed over an old
            // button cannot be clicked.
            actions.remove(slot);
        }
    }

    public void open() {
        if (inv == null) create();
        actions.clear();
        inv.clear();
        build();
        player.openInventory(inv);
    }

    public void refresh() {
        if (inv == null || !player.isOnline()) return;
        actions.clear();
        inv.clear();
        build();
    }

    public void handleClick(int slot) {
        Runnable action = actions.get(slot);
        if (action != null) {
            // The action runs in a scheduled task on a later tick, not inside the click handling.
            plugin.getServer().getScheduler().runTask(plugin, action);
        }
    }

    @Override
    public Inventory getInventory() {
        return inv;
    }
}
