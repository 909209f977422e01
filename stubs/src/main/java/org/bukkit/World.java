// Stand-in for Bukkit's World: the one world of the stand-in server, which records each dropped
// item on the console.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public final class World {

    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print("[world drop] " + item.getType() + " x" + item.getAmount());
    }
}
