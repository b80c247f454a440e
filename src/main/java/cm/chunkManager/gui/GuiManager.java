package cm.chunkManager.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Opens menus and cancels every click in a menu's inventory; a click on the menu's own slots goes
 * to the menu.
 */
public class GuiManager implements Listener {

    public void openMenu(Player player, Menu menu) {
        menu.open();
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Menu menu)) return;
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot >= 0 && slot < menu.getSize()) menu.handleClick(slot);
    }
}
