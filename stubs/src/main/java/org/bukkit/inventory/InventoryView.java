package org.bukkit.inventory;

/** Stand-in for the server API's InventoryView. */
public interface InventoryView {
}
