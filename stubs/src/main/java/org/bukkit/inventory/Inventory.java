package org.bukkit.inventory;

/** Stand-in for the server API's Inventory. */
public interface Inventory {
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    void clear();

    InventoryHolder getHolder();
}
