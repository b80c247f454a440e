package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the server API's Player. */
public interface Player extends Entity, CommandSender {
    boolean isOnline();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
