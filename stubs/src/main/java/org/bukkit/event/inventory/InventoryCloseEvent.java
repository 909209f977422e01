// Stand-in for Bukkit's InventoryCloseEvent.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/**
 * Unlike Bukkit's InventoryCloseEvent, this stub has no getPlayer; it carries only the closed
 * view.
 */
public final class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(InventoryView view) {
        super(view);
    }
}
