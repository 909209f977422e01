/*
 * Works out which reward bundle a streak day earns and grants it to a player as console commands,
 * items and experience. The reward catalog is read from ConfigManager into a field and kept until
 * reload() reads it again. preflight builds the bundle's items and tests them against a copy of
 * the player's storage, and execute delivers the rewards. The placeholder map from
 * rewardPlaceholders is applied to both command text and item names and lore.
 */
package pl.valretec.rewardstreak.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.config.ConfigManager;
import pl.valretec.rewardstreak.config.InventoryOverflowPolicy;
import pl.valretec.rewardstreak.config.MilestoneMode;
import pl.valretec.rewardstreak.platform.PlatformAdapter;
import pl.valretec.rewardstreak.reward.ItemReward;
import pl.valretec.rewardstreak.reward.RewardBundle;
import pl.valretec.rewardstreak.reward.RewardCatalog;

public final class RewardService {
    private final RewardStreakPlugin plugin;
    private final ConfigManager configManager;
    private final LocalizationService localizationService;
    private final PlatformAdapter platformAdapter;
    /**
     * Not final because reload() swaps in a fresh catalog, and every later resolveRewards call
     * uses the new one.
     */
    private RewardCatalog rewardCatalog;

    public RewardService(RewardStreakPlugin plugin, ConfigManager configManager, LocalizationService localizationService, PlatformAdapter platformAdapter) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.localizationService = localizationService;
        this.platformAdapter = platformAdapter;
        // Calling reload() here means the catalog is set before resolveRewards can run.
        reload();
    }

    public void reload() {
        rewardCatalog = configManager.rewardCatalog();
    }

    /**
     * The daily bundle is always resolved. If the day also has a milestone, REPLACE mode returns
     * the milestone alone, and any other mode merges the milestone into the daily bundle.
     */
    public RewardBundle resolveRewards(int streakDay) {
        RewardBundle daily = rewardCatalog.dailyForStreak(streakDay);
        return rewardCatalog.milestoneForStreak(streakDay)
                .map(milestone -> configManager.settings().rewards().milestoneMode() == MilestoneMode.REPLACE ? milestone : daily.merge(milestone))
                .orElse(daily);
    }

    /**
     * Only the CANCEL policy with at least one item needs a check; every other case succeeds at
     * once. Items whose material does not match are left out here, so they never block a claim.
     */
    public RewardExecutionResult preflight(Player player, RewardBundle bundle, Map<String, String> placeholders) {
        if (configManager.settings().rewards().inventoryOverflowPolicy() != InventoryOverflowPolicy.CANCEL
                || bundle.items().isEmpty()) {
            return RewardExecutionResult.success();
        }
        List<ItemStack> items = new ArrayList<>();
        for (ItemReward reward : bundle.items()) {
            ItemStack item = createItem(reward, placeholders);
            if (item != null) {
                items.add(item);
            }
        }
        // Storage contents cover the main inventory slots and leave out armor and off-hand, so
        // only those slots are simulated.
        return canFitItems(player.getInventory().getStorageContents(), items)
                ? RewardExecutionResult.success()
                : RewardExecutionResult.cancelled("inventory-full");
    }

    /**
     * Grants commands first, then items, then experience. A failing command or item is recorded
     * and the remaining rewards are still given.
     */
    public RewardExecutionResult execute(Player player, RewardBundle bundle, Map<String, String> placeholders) {
        if (bundle.isEmpty()) {
            return RewardExecutionResult.success();
        }
        List<String> failureReasons = new ArrayList<>();
        InventoryOverflowPolicy overflowPolicy = configManager.settings().rewards().inventoryOverflowPolicy();
        // Under CANCEL, a bundle with items is refused before any command runs when the storage
        // has no empty slot.
        if (overflowPolicy == InventoryOverflowPolicy.CANCEL && !bundle.items().isEmpty() && player.getInventory().firstEmpty() == -1) {
            return RewardExecutionResult.cancelled("inventory-full");
        }

        for (String command : bundle.commands()) {
            String replaced = localizationService.applyPlaceholders(command, placeholders);
            try {
                // Each command runs as the console with placeholders filled in. A false return is
                // kept as a failure reason and the loop goes on.
                if (!Bukkit.dispatchCommand(Bukkit.getConsoleSender(), replaced)) {
                    failureReasons.add("Command was not accepted: " + replaced);
                }
            } catch (RuntimeException exception) {
                failureReasons.add("Command failed: " + replaced);
                plugin.getLogger().warning("RewardStreak reward command failed.");
            }
        }
        for (ItemReward itemReward : bundle.items()) {
            ItemStack item = createItem(itemReward, placeholders);
            if (item == null) {
                failureReasons.add("Invalid item material: " + itemReward.material());
                continue;
            }
            giveItem(player, item, overflowPolicy);
        }
        // Levels and points are granted separately, and a zero or negative value is skipped.
        if (bundle.experience().levels() > 0) {
            player.giveExpLevels(bundle.experience().levels());
        }
        if (bundle.experience().points() > 0) {
            player.giveExp(bundle.experience().points());
        }
        // A failed result can still follow rewards that were granted, because nothing already
        // given is taken back.
        return failureReasons.isEmpty() ? RewardExecutionResult.success() : RewardExecutionResult.failed(failureReasons);
    }

    /**
     * Returns null when the material name does not match, and callers treat that as an invalid
     * reward. An amount of zero or less becomes 1. A blank name and an empty lore are skipped, and
     * custom model data is set only when it is positive.
     */
    private ItemStack createItem(ItemReward reward, Map<String, String> placeholders) {
        Material material = platformAdapter.matchMaterial(reward.material()).orElse(null);
        if (material == null) {
            return null;
        }
        ItemStack item = new ItemStack(material, Math.max(1, reward.amount()));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (reward.name() != null && !reward.name().isBlank()) {
                meta.displayName(localizationService.renderRaw(reward.name(), placeholders));
            }
            if (!reward.lore().isEmpty()) {
                meta.lore(reward.lore().stream()
                        .map(line -> localizationService.renderRaw(line, placeholders))
                        .toList());
            }
            if (reward.customModelData() != null && reward.customModelData() > 0) {
                meta.setCustomModelData(reward.customModelData());
            }
            // getItemMeta hands back a copy, so the edited meta has to be written back to the
            // item.
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * addItem returns the part that did not fit, keyed by index. Only the DROP policy drops those
     * leftovers at the player's feet; under other policies they are not handled here.
     */
    private void giveItem(Player player, ItemStack item, InventoryOverflowPolicy overflowPolicy) {
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(item);
        if (overflowPolicy == InventoryOverflowPolicy.DROP) {
            for (ItemStack leftover : leftovers.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }
    }

    /**
     * Works on clones so the player's real inventory is never changed. Each item first tops up
     * similar stacks and then fills empty slots, and a pass that places nothing returns false.
     * Example with stack size 64: a slot holding 40 and a 30-item reward takes 24, leaving 6. With
     * no empty slot, the next pass places nothing, so the result is false.
     */
    static boolean canFitItems(ItemStack[] storageContents, List<ItemStack> itemsToFit) {
        ItemStack[] simulated = new ItemStack[storageContents.length];
        for (int index = 0; index < storageContents.length; index++) {
            simulated[index] = storageContents[index] == null ? null : storageContents[index].clone();
        }

        for (ItemStack itemToFit : itemsToFit) {
            // An amount of zero or less counts as already fitting.
            int remaining = Math.max(0, itemToFit.getAmount());
            while (remaining > 0) {
                int startingRemaining = remaining;
                remaining = mergeIntoExistingSlots(simulated, itemToFit, remaining);
                remaining = placeIntoEmptySlots(simulated, itemToFit, remaining);
                if (remaining == startingRemaining) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int mergeIntoExistingSlots(ItemStack[] storageContents, ItemStack item, int remaining) {
        for (int slot = 0; slot < storageContents.length && remaining > 0; slot++) {
            ItemStack existing = storageContents[slot];
            if (existing == null || existing.getType().isAir() || !existing.isSimilar(item)) {
                continue;
            }
            // The smaller of the two stack limits is used so a stack is never filled past either
            // item's limit.
            int capacity = Math.min(existing.getMaxStackSize(), item.getMaxStackSize());
            int free = capacity - existing.getAmount();
            if (free <= 0) {
                continue;
            }
            int moved = Math.min(free, remaining);
            existing.setAmount(existing.getAmount() + moved);
            remaining -= moved;
        }
        return remaining;
    }

    private static int placeIntoEmptySlots(ItemStack[] storageContents, ItemStack item, int remaining) {
        for (int slot = 0; slot < storageContents.length && remaining > 0; slot++) {
            ItemStack existing = storageContents[slot];
            if (existing != null && !existing.getType().isAir()) {
                continue;
            }
            // Stacks are capped at the maximum stack size, so a large amount spreads across
            // several empty slots. Each placed stack is a clone of the item, so later similar
            // items can merge into it.
            int placedAmount = Math.min(item.getMaxStackSize(), remaining);
            ItemStack placed = item.clone();
            placed.setAmount(placedAmount);
            storageContents[slot] = placed;
            remaining -= placedAmount;
        }
        return remaining;
    }

    /**
     * The current streak appears under three keys: "streak", "current" and "day".
     */
    public Map<String, String> rewardPlaceholders(Player player, int streak, int saves, int bestStreak, int totalClaims) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", player.getName());
        placeholders.put("uuid", player.getUniqueId().toString());
        placeholders.put("streak", Integer.toString(streak));
        placeholders.put("current", Integer.toString(streak));
        placeholders.put("best", Integer.toString(bestStreak));
        placeholders.put("saves", Integer.toString(saves));
        placeholders.put("total_claims", Integer.toString(totalClaims));
        placeholders.put("day", Integer.toString(streak));
        return placeholders;
    }
}
