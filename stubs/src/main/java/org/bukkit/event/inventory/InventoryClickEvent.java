package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

/** Stand-in for the server API's InventoryClickEvent. */
public class InventoryClickEvent {
    private final Inventory inventory;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(Inventory inventory, int rawSlot) {
        this.inventory = inventory;
        this.rawSlot = rawSlot;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /**
     * Stored only; unlike Bukkit, no isCancelled reads it back.
     */
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
