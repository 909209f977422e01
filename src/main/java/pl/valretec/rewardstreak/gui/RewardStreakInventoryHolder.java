/*
 * Ties one GUI inventory to its slot-to-action map and its animation state: which slots are
 * revealed, whether clicks are limited to revealed slots, the running animation task, and a closed
 * flag. GuiService creates it, links the inventory, then calls either revealAll or beginAnimation
 * followed by revealSlot. Click handling asks actionAt, and close stops any running animation.
 */
package pl.valretec.rewardstreak.gui;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

import pl.valretec.rewardstreak.config.GuiAction;

public final class RewardStreakInventoryHolder implements InventoryHolder {
    private final Map<Integer, GuiAction> actions;
    private final Set<Integer> readySlots = new HashSet<>();
    private Inventory inventory;
    private BukkitTask animationTask;
    private boolean clickLock;
    private boolean closed;

    public RewardStreakInventoryHolder(Map<Integer, GuiAction> actions) {
        // An immutable snapshot, so later changes to the caller's map are not seen; Map.copyOf
        // throws on null keys or values.
        this.actions = Map.copyOf(actions);
    }

    public GuiAction actionAt(int slot) {
        if (slot < 0) {
            return GuiAction.NONE;
        }
        // While the lock is on, slots not yet revealed report NONE.
        if (clickLock && !readySlots.contains(slot)) {
            return GuiAction.NONE;
        }
        return actions.getOrDefault(slot, GuiAction.NONE);
    }

    /**
     * Cancels any earlier task and forgets previously revealed slots before the new animation
     * starts.
     */
    public void beginAnimation(boolean clickLock) {
        cancelAnimation();
        readySlots.clear();
        this.clickLock = clickLock;
        this.closed = false;
    }

    public void revealSlot(int slot) {
        readySlots.add(slot);
    }

    public void revealAll() {
        // Only action slots are added, but clearing the lock makes slotReady true for every slot.
        readySlots.addAll(actions.keySet());
        clickLock = false;
    }

    public boolean slotReady(int slot) {
        return !clickLock || readySlots.contains(slot);
    }

    public boolean closed() {
        return closed;
    }

    public void close() {
        closed = true;
        cancelAnimation();
    }

    public void setAnimationTask(BukkitTask animationTask) {
        this.animationTask = animationTask;
    }

    public void cancelAnimation() {
        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public @NotNull Inventory getInventory() {
        // Throws NullPointerException until setInventory has been called.
        return Objects.requireNonNull(inventory, "inventory not initialized");
    }
}
