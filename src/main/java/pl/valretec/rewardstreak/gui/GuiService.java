/*
 * Builds and opens the plugin's chest menus: a main menu made from the configured buttons and
 * filled with the player's streak values, and a fixed 54-slot leaderboard. Player data and
 * leaderboard entries arrive as futures, and each result is moved to the main thread with
 * SchedulerUtil.runSync before any inventory is touched; the player is checked again there in case
 * they went offline. openInventory pairs every inventory with a RewardStreakInventoryHolder that
 * holds the slot-to-action map. It either places all items at once or runs a per-tick task that
 * plays GuiAnimationSequence frames and reveals slots on the holder as they finish. handleClick
 * turns those actions back into claims, leaderboard views, reopening the menu, or closing.
 */
package pl.valretec.rewardstreak.gui;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.config.ConfigManager;
import pl.valretec.rewardstreak.config.GuiAction;
import pl.valretec.rewardstreak.config.GuiAnimationSettings;
import pl.valretec.rewardstreak.config.GuiAnimationSoundSettings;
import pl.valretec.rewardstreak.config.GuiAnimationStyle;
import pl.valretec.rewardstreak.config.GuiButtonConfig;
import pl.valretec.rewardstreak.config.GuiSettings;
import pl.valretec.rewardstreak.model.LeaderboardEntry;
import pl.valretec.rewardstreak.model.LeaderboardSort;
import pl.valretec.rewardstreak.model.PlayerData;
import pl.valretec.rewardstreak.platform.PlatformAdapter;
import pl.valretec.rewardstreak.service.ClaimService;
import pl.valretec.rewardstreak.service.ClaimTrigger;
import pl.valretec.rewardstreak.service.LeaderboardService;
import pl.valretec.rewardstreak.service.LocalizationService;
import pl.valretec.rewardstreak.service.MilestoneService;
import pl.valretec.rewardstreak.service.PlayerDataService;
import pl.valretec.rewardstreak.time.ClaimWindow;
import pl.valretec.rewardstreak.util.Placeholders;
import pl.valretec.rewardstreak.util.SchedulerUtil;

import x._96a6b6.l95b235;

public final class GuiService {
    /**
     * Six rows of nine slots; fillLeaderboardFrame treats 54 / 9 - 1 = 5 as the bottom border row.
     */
    private static final int LEADERBOARD_SIZE = 54;
    /**
     * Ten slots laid out as a pyramid, all inside the border: rank 1 at slot 13, ranks 2 and 3 at
     * 21 and 23, ranks 4 to 8 at 29 to 33, ranks 9 and 10 at 39 and 41. Entries past the tenth are
     * not shown.
     */
    private static final int[] LEADERBOARD_ENTRY_SLOTS = {
            13,
            21, 23,
            29, 30, 31, 32, 33,
            39, 41
    };
    /**
     * Nine colours that createRainbowPlaceholder cycles through by index.
     */
    private static final List<Material> RAINBOW_PANES = List.of(
            Material.RED_STAINED_GLASS_PANE,
            Material.ORANGE_STAINED_GLASS_PANE,
            Material.YELLOW_STAINED_GLASS_PANE,
            Material.LIME_STAINED_GLASS_PANE,
            Material.LIGHT_BLUE_STAINED_GLASS_PANE,
            Material.BLUE_STAINED_GLASS_PANE,
            Material.PURPLE_STAINED_GLASS_PANE,
            Material.MAGENTA_STAINED_GLASS_PANE,
            Material.PINK_STAINED_GLASS_PANE
    );

    private final RewardStreakPlugin plugin;
    private final ConfigManager configManager;
    private final LocalizationService localizationService;
    private final PlayerDataService playerDataService;
    private final ClaimService claimService;
    private final MilestoneService milestoneService;
    private final LeaderboardService leaderboardService;
    private final PlatformAdapter platformAdapter;
    /**
     * Not final because reload replaces it, and each open reads whatever is current at that
     * moment.
     */
    private GuiSettings guiSettings;

    public GuiService(RewardStreakPlugin plugin, ConfigManager configManager, LocalizationService localizationService,
                      PlayerDataService playerDataService, ClaimService claimService,
                      MilestoneService milestoneService, LeaderboardService leaderboardService,
                      PlatformAdapter platformAdapter) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.localizationService = localizationService;
        this.playerDataService = playerDataService;
        this.claimService = claimService;
        this.milestoneService = milestoneService;
        this.leaderboardService = leaderboardService;
        this.platformAdapter = platformAdapter;
        // Called here so guiSettings is set before the first open.
        reload();
    }

    public void reload() {
        this.guiSettings = configManager.guiSettings();
    }

    public void open(Player player) {
        open(player, true);
    }

    /**
     * Used for BACK, so returning from the leaderboard does not replay the menu animation.
     */
    private void openWithoutAnimation(Player player) {
        open(player, false);
    }

    private void open(Player player, boolean animate) {
        // The future may complete off the main thread, so both the error message and the opening
        // are scheduled onto the main thread. On failure the player gets a localized message and
        // no menu.
        playerDataService.getOrCreate(player.getUniqueId(), player.getName()).whenComplete((data, throwable) -> {
            if (throwable != null) {
                SchedulerUtil.runSync(plugin, () -> localizationService.send(player, l95b235.get(11)));
                return;
            }
            SchedulerUtil.runSync(plugin, () -> openOnMain(player, data, animate));
        });
    }

    public void handleClick(Player player, GuiAction action) {
        // CLAIM goes to the claim service with the GUI trigger, and TOP uses the leaderboard
        // service's default sort. NONE and any other action fall through to the empty default and
        // do nothing.
        switch (action) {
            case CLAIM -> claimService.claim(player, ClaimTrigger.GUI);
            case TOP -> openLeaderboard(player, leaderboardService.defaultSort());
            case TOP_BEST -> openLeaderboard(player, LeaderboardSort.BEST_STREAK);
            case TOP_CURRENT -> openLeaderboard(player, LeaderboardSort.CURRENT_STREAK);
            case BACK -> openWithoutAnimation(player);
            case CLOSE -> player.closeInventory();
            default -> {
            }
        }
    }

    public void openLeaderboard(Player player, LeaderboardSort sort) {
        // Same pattern as open: a failed lookup sends the localized message, and a successful one
        // builds the view on the main thread.
        leaderboardService.top(sort).whenComplete((entries, throwable) -> {
            if (throwable != null) {
                SchedulerUtil.runSync(plugin, () -> localizationService.send(player, l95b235.get(11)));
                return;
            }
            SchedulerUtil.runSync(plugin, () -> openLeaderboardOnMain(player, sort, entries));
        });
    }

    private void openOnMain(Player player, PlayerData data, boolean animate) {
        // The player may have logged out while the data was loading.
        if (!player.isOnline()) {
            return;
        }
        // The claim window is evaluated once, at opening, so ready/wait texts are not refreshed
        // while the menu stays open.
        ClaimWindow claimWindow = claimService.evaluate(data, Instant.now());
        Map<String, String> placeholders = placeholders(data, claimWindow);
        Map<Integer, GuiAction> actions = new LinkedHashMap<>();
        Map<Integer, ItemStack> items = new LinkedHashMap<>();
        // Buttons whose slot is outside 0..size-1 are skipped. If two buttons share a slot, the
        // later one in iteration order overwrites both the item and the action.
        for (GuiButtonConfig button : guiSettings.buttons().values()) {
            if (button.slot() < 0 || button.slot() >= guiSettings.size()) {
                continue;
            }
            items.put(button.slot(), createButton(button, placeholders));
            actions.put(button.slot(), button.action());
        }
        openInventory(player, guiSettings.size(), localizationService.renderRaw(guiSettings.title(), placeholders),
                items, actions, animate);
    }

    private void openLeaderboardOnMain(Player player, LeaderboardSort sort, List<LeaderboardEntry> entries) {
        if (!player.isOnline()) {
            return;
        }
        // The sort name is the only placeholder available to the control and title texts.
        Map<String, String> placeholders = Map.of(l95b235.get(41), sortDisplay(sort));
        Map<Integer, GuiAction> actions = new LinkedHashMap<>();
        Map<Integer, ItemStack> items = new LinkedHashMap<>();
        // The frame goes in first so that the controls at 3, 5, 49 and 53, which all sit on the
        // border, replace the panes there.
        fillLeaderboardFrame(items);
        items.put(3, createControl(Material.DIAMOND, "leaderboard.gui-best-name", List.of("leaderboard.gui-best-lore"), placeholders));
        actions.put(3, GuiAction.TOP_BEST);
        items.put(5, createControl(Material.BLAZE_POWDER, "leaderboard.gui-current-name", List.of("leaderboard.gui-current-lore"), placeholders));
        actions.put(5, GuiAction.TOP_CURRENT);
        items.put(49, createControl(Material.ARROW, "leaderboard.gui-back-name", List.of("leaderboard.gui-back-lore"), placeholders));
        actions.put(49, GuiAction.BACK);
        items.put(53, createControl(Material.BARRIER, "leaderboard.gui-close-name", List.of("leaderboard.gui-close-lore"), placeholders));
        actions.put(53, GuiAction.CLOSE);
        // Rank is list position plus one, so the order returned by the service decides the ranks.
        // At most ten heads are placed.
        int headCount = Math.min(entries.size(), LEADERBOARD_ENTRY_SLOTS.length);
        for (int i = 0; i < headCount; i++) {
            items.put(LEADERBOARD_ENTRY_SLOTS[i], createLeaderboardHead(entries.get(i), i + 1, sort));
        }
        // Slot 22 is the centre of the third row and is not an entry slot; it is filled only when
        // there are no entries.
        if (entries.isEmpty()) {
            items.put(22, createControl(Material.CAMPFIRE, "leaderboard.gui-empty-name", List.of("leaderboard.gui-empty-lore"), placeholders));
        }
        // The leaderboard is always opened without animation.
        openInventory(player, LEADERBOARD_SIZE, localizationService.render("leaderboard.gui-title", placeholders), items, actions, false);
    }

    private void openInventory(Player player, int size, Component title,
                               Map<Integer, ItemStack> finalItems, Map<Integer, GuiAction> actions, boolean animate) {
        // The holder exists before the inventory so the inventory can report it as its holder.
        // setInventory then completes the link, and getInventory throws until it has run.
        RewardStreakInventoryHolder holder = new RewardStreakInventoryHolder(actions);
        Inventory inventory = platformAdapter.createInventory(holder, size, title);
        holder.setInventory(inventory);
        GuiAnimationSettings animation = guiSettings.animation();
        // Static path: each stack is cloned so that no slot holds the ItemStack objects kept in
        // finalItems. Some of those objects, such as the frame panes, are shared across several
        // slots. revealAll then lifts any click lock.
        if (!animate || !animation.active()) {
            for (Map.Entry<Integer, ItemStack> entry : finalItems.entrySet()) {
                inventory.setItem(entry.getKey(), copy(entry.getValue()));
            }
            holder.revealAll();
            player.openInventory(inventory);
            return;
        }

        // The lock state is set before the inventory is shown, so clicks during the first ticks
        // already obey it.
        holder.beginAnimation(animation.clickLock());
        player.openInventory(inventory);
        playAnimationSound(player, animation.sound(), animation.sound().open(), 0.45F, 1.25F);

        // Only slots whose action is not NONE are passed to the sequence as clickable.
        Set<Integer> itemSlots = finalItems.keySet();
        Set<Integer> clickableSlots = new HashSet<>();
        for (Map.Entry<Integer, GuiAction> action : actions.entrySet()) {
            if (action.getValue() != GuiAction.NONE) {
                clickableSlots.add(action.getKey());
            }
        }
        GuiAnimationSequence sequence = animationSequence(animation, size, itemSlots, clickableSlots);
        // Runs every tick with no initial delay. elapsedTicks counts runs, and nextFrame indexes
        // the next frame not yet applied.
        BukkitTask task = new BukkitRunnable() {
            private int elapsedTicks;
            private int nextFrame;

            @Override
            public void run() {
                // Stops without completing if the player left, the holder was closed, or the
                // player's top inventory now belongs to another holder, for example after opening
                // a different menu. It also clears the holder's task reference.
                if (!player.isOnline() || holder.closed() || player.getOpenInventory().getTopInventory().getHolder() != holder) {
                    holder.setAnimationTask(null);
                    cancel();
                    return;
                }

                boolean changed = false;
                List<GuiAnimationFrame> frames = sequence.frames();
                // Applies every frame whose tick has been reached and stops at the first one still
                // ahead, so frames are expected in ascending tick order. Several frames due on the
                // same tick are applied together.
                while (nextFrame < frames.size() && frames.get(nextFrame).tick() <= elapsedTicks) {
                    applyFrame(inventory, holder, finalItems, frames.get(nextFrame));
                    changed = true;
                    nextFrame++;
                }
                // The tick sound plays only on ticks that applied a frame and are multiples of
                // max(2, interval). For example, interval 1 gives ticks 0, 2, 4 and so on, and
                // interval 5 gives ticks 0, 5, 10.
                if (changed && elapsedTicks % Math.max(2, animation.intervalTicks()) == 0) {
                    playAnimationSound(player, animation.sound(), animation.sound().tick(), 0.22F, 1.65F);
                }

                // Finishes only once durationTicks has passed and every frame has been applied.
                // completeAnimation then rewrites every final item, correcting any slot the frames
                // left out.
                if (elapsedTicks > sequence.durationTicks() && nextFrame >= frames.size()) {
                    completeAnimation(player, inventory, holder, finalItems, animation.sound());
                    holder.setAnimationTask(null);
                    cancel();
                    return;
                }
                // Incremented last, so the first run sees elapsedTicks 0.
                elapsedTicks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
        // Stored so that holder.close() or cancelAnimation can stop the task.
        holder.setAnimationTask(task);
    }

    private GuiAnimationSequence animationSequence(GuiAnimationSettings settings, int size,
                                                   Set<Integer> itemSlots, Set<Integer> actionSlots) {
        // Any style other than RAINBOW_CASCADE falls back to the premium sweep.
        if (settings.style() == GuiAnimationStyle.RAINBOW_CASCADE) {
            return GuiAnimationSequence.rainbowCascade(size, itemSlots, actionSlots,
                    settings.intervalTicks(), settings.staggerTicks());
        }
        return GuiAnimationSequence.premiumSweep(size, itemSlots, actionSlots,
                settings.intervalTicks(), settings.staggerTicks());
    }

    private void applyFrame(Inventory inventory, RewardStreakInventoryHolder holder,
                            Map<Integer, ItemStack> finalItems, GuiAnimationFrame frame) {
        // A slot being cleared that already holds a final item and is ready gets that item back
        // instead of being emptied, so a clearing frame does not blank a revealed button. When the
        // lock is off, slotReady is true for every slot.
        for (int slot : frame.clearSlots()) {
            if (finalItems.containsKey(slot) && holder.slotReady(slot)) {
                inventory.setItem(slot, copy(finalItems.get(slot)));
            } else if (slot >= 0 && slot < inventory.getSize()) {
                inventory.clear(slot);
            }
        }
        // Each placement maps a target slot to a source slot. The target shows the source's final
        // item if the source becomes ready in this frame, and a rainbow pane otherwise.
        for (Map.Entry<Integer, Integer> placement : frame.placements().entrySet()) {
            int target = placement.getKey();
            int source = placement.getValue();
            if (target >= 0 && target < inventory.getSize()) {
                inventory.setItem(target, frame.readySlots().contains(source)
                        ? copy(finalItems.get(source))
                        : createRainbowPlaceholder(target, source, frame.tick()));
            }
        }
        // A slot with no final item gets null from copy, which empties it. revealSlot makes the
        // slot answer clicks even while the lock is on.
        for (int slot : frame.readySlots()) {
            if (slot < 0 || slot >= inventory.getSize()) {
                continue;
            }
            inventory.setItem(slot, copy(finalItems.get(slot)));
            holder.revealSlot(slot);
        }
    }

    private void completeAnimation(Player player, Inventory inventory, RewardStreakInventoryHolder holder,
                                   Map<Integer, ItemStack> finalItems, GuiAnimationSoundSettings sound) {
        // Every final item is written and the lock is lifted, whatever state the frames left
        // behind.
        for (Map.Entry<Integer, ItemStack> entry : finalItems.entrySet()) {
            inventory.setItem(entry.getKey(), copy(entry.getValue()));
        }
        holder.revealAll();
        playAnimationSound(player, sound, sound.complete(), 0.35F, 1.2F);
    }

    private void playAnimationSound(Player player, GuiAnimationSoundSettings settings,
                                    String sound, float volume, float pitch) {
        // Nothing plays when sounds are disabled or the sound name is null or blank.
        if (settings.enabled() && sound != null && !sound.isBlank()) {
            platformAdapter.playSound(player, sound, volume, pitch);
        }
    }

    private ItemStack createRainbowPlaceholder(int slot, int source, int tick) {
        // floorMod keeps the index in 0..8 even for a negative sum. For example, slot 10, source 4
        // and tick 3 give 17 mod 9 = 8, which is the pink pane.
        int paneIndex = Math.floorMod(slot + source + tick, RAINBOW_PANES.size());
        ItemStack item = new ItemStack(RAINBOW_PANES.get(paneIndex));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(localizationService.renderRaw(l95b235.get(42), Map.of()));
            meta.lore(List.of(localizationService.renderRaw("<dark_gray>Reward energy</dark_gray>", Map.of())));
            // Forces the enchantment glint and hides attribute and enchantment lines from the
            // tooltip.
            meta.setEnchantmentGlintOverride(true);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack copy(ItemStack item) {
        // null passes through, so setItem with the result empties the slot.
        return item == null ? null : item.clone();
    }

    private Map<String, String> placeholders(PlayerData data, ClaimWindow window) {
        Map<String, String> placeholders = new HashMap<>();
        // The l95b235.get(43) key and "streak" both carry the current streak.
        placeholders.put(l95b235.get(43), Integer.toString(data.currentStreak()));
        placeholders.put("streak", Integer.toString(data.currentStreak()));
        placeholders.put("best", Integer.toString(data.bestStreak()));
        placeholders.put("saves", Integer.toString(data.availableSaves()));
        // Both texts depend on window.available(). When a claim is possible, next_claim shows the
        // localized "now" text instead of a countdown.
        placeholders.put("can_claim", localizationService.raw(window.available() ? "gui.claim-ready" : "gui.claim-wait"));
        String nextClaim = window.available()
                ? localizationService.raw("gui.next-claim-now")
                : Placeholders.durationUntil(window.nextClaimAt());
        placeholders.put("next_claim", nextClaim);
        // Shows "-" when no milestone comes after the current streak.
        placeholders.put("next_milestone", milestoneService.nextMilestoneAfter(data.currentStreak())
                .map(String::valueOf).orElse("-"));
        return placeholders;
    }

    private ItemStack createButton(GuiButtonConfig config, Map<String, String> placeholders) {
        // BARRIER is passed as the fallback material.
        Material material = platformAdapter.fallbackMaterial(config.material(), Material.BARRIER);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(localizationService.renderRaw(config.name(), placeholders));
            // An empty lore list leaves the item's default lore untouched.
            if (!config.lore().isEmpty()) {
                meta.lore(config.lore().stream().map(line -> localizationService.renderRaw(line, placeholders)).toList());
            }
            // Only a positive custom model data value is applied; null or a value of 0 or less is
            // ignored.
            if (config.customModelData() != null && config.customModelData() > 0) {
                meta.setCustomModelData(config.customModelData());
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    private void fillLeaderboardFrame(Map<Integer, ItemStack> items) {
        ItemStack primary = createPlainPane(Material.PURPLE_STAINED_GLASS_PANE);
        ItemStack accent = createPlainPane(Material.MAGENTA_STAINED_GLASS_PANE);
        for (int slot = 0; slot < LEADERBOARD_SIZE; slot++) {
            // A slot is on the border if it is in row 0, row 5, column 0 or column 8. Row plus
            // column parity gives a checkerboard: slot 0 is purple, slot 1 is magenta, and slot 9
            // (row 1, column 0) is magenta.
            int row = slot / 9;
            int col = slot % 9;
            if (row == 0 || row == LEADERBOARD_SIZE / 9 - 1 || col == 0 || col == 8) {
                items.put(slot, (row + col) % 2 == 0 ? primary : accent);
            }
        }
    }

    private ItemStack createPlainPane(Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // A single-space name makes the pane show a blank name on hover.
            meta.displayName(localizationService.renderRaw(" ", Map.of()));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createControl(Material material, String nameKey, List<String> loreKeys, Map<String, String> placeholders) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Name and lore are looked up as localization keys through render, whereas
            // createButton renders the configured text through renderRaw.
            meta.displayName(localizationService.render(nameKey, placeholders));
            meta.lore(loreKeys.stream().map(key -> localizationService.render(key, placeholders)).toList());
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createLeaderboardHead(LeaderboardEntry entry, int rank, LeaderboardSort sort) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        // Skull owner is set only if the meta is a SkullMeta.
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof SkullMeta skullMeta) {
            // Looking the player up by UUID lets the head show that player's skin.
            skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(entry.uuid()));
        }
        if (meta != null) {
            Map<String, String> placeholders = leaderboardPlaceholders(entry, rank, sort);
            meta.displayName(localizationService.render(l95b235.get(44), placeholders));
            meta.lore(List.of(
                    localizationService.render("leaderboard.gui-entry-lore-current", placeholders),
                    localizationService.render("leaderboard.gui-entry-lore-best", placeholders),
                    localizationService.render("leaderboard.gui-entry-lore-saves", placeholders),
                    localizationService.render("leaderboard.gui-entry-lore-score", placeholders)
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    private Map<String, String> leaderboardPlaceholders(LeaderboardEntry entry, int rank, LeaderboardSort sort) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put(l95b235.get(45), Integer.toString(rank));
        placeholders.put("player", entry.name());
        placeholders.put("current", Integer.toString(entry.currentStreak()));
        placeholders.put("best", Integer.toString(entry.bestStreak()));
        placeholders.put("saves", Integer.toString(entry.availableSaves()));
        placeholders.put("sort", sortDisplay(sort));
        // The score is the current streak for CURRENT_STREAK and the best streak for every other
        // sort.
        placeholders.put("score", Integer.toString(sort == LeaderboardSort.CURRENT_STREAK
                ? entry.currentStreak() : entry.bestStreak()));
        return placeholders;
    }

    private String sortDisplay(LeaderboardSort sort) {
        // Every sort other than CURRENT_STREAK uses the best-streak label.
        String key = sort == LeaderboardSort.CURRENT_STREAK
                ? l95b235.get(46)
                : "leaderboard.sort-best";
        return localizationService.raw(key);
    }
}
