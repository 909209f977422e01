package pl.valretec.rewardstreak.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

/**
 * Guards the plugin's menus, told apart by a RewardStreakInventoryHolder on the top inventory:
 * no click or drag there moves items, a click on a top slot runs that slot's action, and closing
 * stops the menu's animation.
 */
public final class GuiListener implements Listener {
    private final GuiService guiService;

    public GuiListener(GuiService guiService) {
        this.guiService = guiService;
    }

    /**
     * Clicks in the player's own inventory below the menu are cancelled too, but run no action.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof RewardStreakInventoryHolder holder)) {
            return;
        }
        event.setCancelled(true);
        if (event.getWhoClicked() instanceof Player player && event.getRawSlot() < top.getSize()) {
            guiService.handleClick(player, holder.actionAt(event.getRawSlot()));
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof RewardStreakInventoryHolder) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof RewardStreakInventoryHolder holder) {
            holder.close();
        }
    }
}
