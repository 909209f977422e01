// Stand-in for Bukkit's HumanEntity: the inventory view a player has open. Opening another
// inventory or closing one fires InventoryCloseEvent for the one that was open.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class HumanEntity extends CommandSender {
    private final InventoryView craftingView = new InventoryView(new Inventory(null, 5, Component.text("Crafting")));
    private InventoryView openView;

    protected HumanEntity(String name) {
        super(name);
    }

    /** The open inventory, or the player's own crafting view when none is open. */
    public InventoryView getOpenInventory() {
        return openView == null ? craftingView : openView;
    }

    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(inventory);
        return openView;
    }

    public void closeInventory() {
        if (openView != null) {
            InventoryView closing = openView;
            openView = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }
}
