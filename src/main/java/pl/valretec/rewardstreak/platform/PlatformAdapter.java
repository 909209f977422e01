/*
 * Collects the server-facing calls the plugin routes through a platform module: inventory creation
 * with Adventure titles, material lookup, action bars, titles and sounds.
 */
package pl.valretec.rewardstreak.platform;

import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface PlatformAdapter {
    Inventory createInventory(InventoryHolder holder, int size, Component title);

    Optional<Material> matchMaterial(String materialName);

    Material fallbackMaterial(String materialName, Material fallback);

    void sendActionBar(Player player, Component message);

    void showTitle(Player player, Component title, Component subtitle);

    /**
     * The boolean reports whether the sound was played; the join listener treats false as an
     * invalid sound name.
     */
    boolean playSound(Player player, String sound, float volume, float pitch);
}
