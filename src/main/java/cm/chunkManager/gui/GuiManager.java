package cm.chunkManager.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Opens menus and, as the plugin's listener, cancels every click in a menu's inventory. A click on
 * one of the menu's own slots goes to the menu; clicks in the player's inventory below do nothing.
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
