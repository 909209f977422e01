// Stand-in for Bukkit's Inventory: slots of item stacks with a holder and a title. addItem merges
// into similar stacks up to their max stack size, then fills empty slots, and returns what did not
// fit by the index of the item given.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public Component getTitle() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public void clear(int slot) {
        slots[slot] = null;
    }

    public int firstEmpty() {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] == null) {
                return slot;
            }
        }
        return -1;
    }

    public ItemStack[] getStorageContents() {
        return slots.clone();
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int remaining = item.getAmount();
            // The first pass tops up similar stacks, the second takes empty slots.
            for (boolean merging : new boolean[] {true, false}) {
                for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                    if (merging ? slots[slot] == null || !slots[slot].isSimilar(item) : slots[slot] != null) {
                        continue;
                    }
                    if (slots[slot] == null) {
                        slots[slot] = item.clone();
                        slots[slot].setAmount(0);
                    }
                    int moved = Math.max(0, Math.min(remaining, item.getMaxStackSize() - slots[slot].getAmount()));
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                ItemStack leftover = item.clone();
                leftover.setAmount(remaining);
                leftovers.put(index, leftover);
            }
        }
        return leftovers;
    }
}
