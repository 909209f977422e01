// Stand-in for Bukkit's InventoryInteractEvent: a player's action in a view, which a listener may
// cancel.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent {
    private final HumanEntity whoClicked;
    private boolean cancelled;

    protected InventoryInteractEvent(InventoryView view, HumanEntity whoClicked) {
        super(view);
        this.whoClicked = whoClicked;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
