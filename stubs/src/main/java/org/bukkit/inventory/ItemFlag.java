// Stand-in for Bukkit's ItemFlag: the flags the plug-in sets.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES,
    HIDE_ENCHANTS
}
