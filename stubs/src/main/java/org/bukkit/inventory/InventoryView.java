// Stand-in for Bukkit's InventoryView: what a player has open; the top inventory only.
package org.bukkit.inventory;

public final class InventoryView {
    private final Inventory topInventory;

    public InventoryView(Inventory topInventory) {
        this.topInventory = topInventory;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }
}
