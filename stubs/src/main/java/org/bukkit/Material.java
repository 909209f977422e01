// Stand-in for Paper's Material: the constants that the plug-in and its default config name, with
// their stack sizes.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    ARROW,
    BARRIER,
    BLAZE_POWDER,
    BLUE_STAINED_GLASS_PANE,
    CAMPFIRE,
    CHEST,
    DIAMOND,
    EMERALD,
    GOLDEN_APPLE,
    GOLD_INGOT,
    LIGHT_BLUE_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE,
    MAGENTA_STAINED_GLASS_PANE,
    NETHER_STAR,
    ORANGE_STAINED_GLASS_PANE,
    PINK_STAINED_GLASS_PANE,
    PLAYER_HEAD,
    PURPLE_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE,
    TOTEM_OF_UNDYING(1),
    YELLOW_STAINED_GLASS_PANE;

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    /** Upper-cased, without a "minecraft:" prefix and with spaces as underscores; null if unknown. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
