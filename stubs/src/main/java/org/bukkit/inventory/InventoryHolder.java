package org.bukkit.inventory;

/** Stand-in for the server API's InventoryHolder. */
public interface InventoryHolder {
    Inventory getInventory();
}
