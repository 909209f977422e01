// Stand-in for Paper's Player: a joined player with a 36-slot inventory, experience levels and
// points that add up, and messages, action bars, titles and sounds printed on the console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Player extends HumanEntity implements OfflinePlayer {
    private final UUID uuid;
    private final Inventory inventory = new Inventory(null, 36, Component.text("Inventory"));
    private int level;
    private int totalExperience;

    public Player(String name) {
        super(name);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    /** Online while the server lists this very player under its name. */
    public boolean isOnline() {
        return Bukkit.getPlayerExact(getName()) == this;
    }

    @Override
    public boolean isOp() {
        return Bukkit.getServer().isOp(getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return Bukkit.getServer().getWorlds().get(0);
    }

    public Location getLocation() {
        return new Location(getWorld());
    }

    public void giveExpLevels(int levels) {
        level += levels;
    }

    /**
     * Points only accumulate here and never raise the level. In Bukkit, giveExp levels the player
     * up as the experience bar fills.
     */
    public void giveExp(int points) {
        totalExperience += points;
    }

    public int getLevel() {
        return level;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print(" sound", Component.text(sound + " " + volume + " " + pitch));
    }

    @Override
    public void sendActionBar(Component message) {
        print(" action bar", message);
    }

    @Override
    public void showTitle(Title title) {
        print(" title", title.title().append(Component.text(" / ")).append(title.subtitle()));
    }
}
