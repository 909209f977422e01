/*
 * Implements the platform adapter directly on the Paper 1.21 API. Inventories, titles and action
 * bars go straight to Bukkit and Adventure calls. Material and sound names read from configuration
 * are resolved here, and a name that cannot be used comes back as an empty or false result instead
 * of an exception.
 */
package pl.valretec.rewardstreak.platform.paper121;

import java.util.Locale;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import pl.valretec.rewardstreak.platform.PlatformAdapter;

public final class Paper121PlatformAdapter implements PlatformAdapter {

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return Bukkit.createInventory(holder, size, title);
    }

    @Override
    public Optional<Material> matchMaterial(String value) {
        // Null or blank names give empty without calling Bukkit.
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        // Upper-casing with Locale.ROOT keeps matching independent of the server locale, so
        // "diamond" matches DIAMOND.
        Material material = Material.matchMaterial(value.toUpperCase(Locale.ROOT));
        // Air counts as no match, so a configured "air" gives empty just like an unknown name.
        if (material == null || material.isAir()) {
            return Optional.empty();
        }
        return Optional.of(material);
    }

    @Override
    public Material fallbackMaterial(String value, Material fallback) {
        // When matchMaterial gives empty, the fallback is returned as passed.
        return matchMaterial(value).orElse(fallback);
    }

    @Override
    public void sendActionBar(Player player, Component component) {
        player.sendActionBar(component);
    }

    @Override
    public void showTitle(Player player, Component title, Component subtitle) {
        player.showTitle(Title.title(title, subtitle));
    }

    @Override
    public boolean playSound(Player player, String configuredName, float volume, float pitch) {
        try {
            // Unlike matchMaterial, the name is not upper-cased, so it must match a sound name
            // exactly. An unknown name throws IllegalArgumentException, and the method then
            // returns false without playing anything.
            Sound sound = Sound.valueOf(configuredName);
            player.playSound(player.getLocation(), sound, volume, pitch);
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }
}
