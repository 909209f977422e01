// Stand-in for Bukkit's InventoryDragEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

/**
 * Unlike Bukkit's, this drag event carries no dragged slots, new items or cursor.
 */
public final class InventoryDragEvent extends InventoryInteractEvent {

    public InventoryDragEvent(InventoryView view, HumanEntity whoClicked) {
        super(view, whoClicked);
    }
}
