/*
 * Turns config.yml and messages.yml into immutable records: PluginSettings for claim cycle,
 * storage, rewards, saves, leaderboard and join notices; a RewardCatalog of day, default and
 * milestone bundles; and GuiSettings for the menu. load() fills all four fields. The getters
 * return null until load() has run once, so load() must come first. Enum settings are read with
 * valueOf and must match constant names exactly, for example "ROLLING_24H".
 */
package pl.valretec.rewardstreak.config;

import java.io.File;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.model.LeaderboardSort;
import pl.valretec.rewardstreak.reward.ExperienceReward;
import pl.valretec.rewardstreak.reward.ItemReward;
import pl.valretec.rewardstreak.reward.RewardBundle;
import pl.valretec.rewardstreak.reward.RewardCatalog;

/**
 * Reads config.yml and messages.yml from the data folder, writing the bundled copies first when
 * they are absent. Every load() reads both files again, and the getters return what the last
 * load() produced.
 */
public final class ConfigManager {
    private final RewardStreakPlugin plugin;
    /**
     * Replaced by a new record on each load(), so a caller holding an earlier record keeps the old
     * values.
     */
    private PluginSettings settings;
    private FileConfiguration messages;
    private RewardCatalog rewardCatalog;
    private GuiSettings guiSettings;

    public ConfigManager(RewardStreakPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Fields are assigned in order. If a later part fails, for example on an unknown enum name,
     * messages may already hold the new file while settings, catalog and menu keep the previous
     * load.
     */
    public void load() {
        FileConfiguration config = read("config.yml");
        messages = read("messages.yml");
        // valueOf, ZoneId.of and LocalTime.parse throw on a missing or malformed value, so
        // fixed-reset-time must be an ISO time such as "06:00". Absent numeric and boolean keys
        // read as 0 or false instead.
        settings = new PluginSettings(
                new ClaimCycleSettings(
                        ClaimCycleMode.valueOf(config.getString("claim-cycle.mode")),
                        ZoneId.of(config.getString("claim-cycle.zone-id")),
                        LocalTime.parse(config.getString("claim-cycle.fixed-reset-time"))),
                new StorageSettings(StorageType.valueOf(config.getString("storage.type"))),
                new RewardSettings(
                        MilestoneMode.valueOf(config.getString("rewards.milestone-mode")),
                        InventoryOverflowPolicy.valueOf(config.getString("rewards.inventory-overflow"))),
                new SaveSettings(
                        config.getInt("saves.max-saves"),
                        config.getInt("saves.reward-every-claims"),
                        config.getBoolean("saves.auto-consume"),
                        config.getBoolean("saves.notify-on-save-used"),
                        config.getBoolean("saves.notify-when-save-earned")),
                new LeaderboardSettings(
                        config.getInt("leaderboard.limit"),
                        config.getInt("leaderboard.cache-seconds"),
                        LeaderboardSort.valueOf(config.getString("leaderboard.default-sort"))),
                config.getBoolean("auto-claim-on-join"),
                new JoinNotificationSettings(
                        config.getBoolean("join-notifications.enabled"),
                        config.getBoolean("join-notifications.chat"),
                        config.getBoolean("join-notifications.action-bar"),
                        config.getBoolean("join-notifications.title"),
                        config.getBoolean("join-notifications.sound"),
                        config.getString("join-notifications.sound-name")),
                config.getBoolean("debug"));
        // Day and milestone sections may be absent and give empty maps, but default-daily must
        // exist because bundle() reads from its section directly.
        rewardCatalog = new RewardCatalog(
                bundlesByDay(config.getConfigurationSection("rewards.days")),
                bundle(config.getConfigurationSection("rewards.default-daily")),
                bundlesByDay(config.getConfigurationSection("rewards.milestones")));
        // The gui section must exist for the same reason; only its buttons subsection may be
        // missing.
        guiSettings = guiSettings(config.getConfigurationSection("gui"));
    }

    public PluginSettings settings() {
        return settings;
    }

    public FileConfiguration messages() {
        return messages;
    }

    public RewardCatalog rewardCatalog() {
        return rewardCatalog;
    }

    public GuiSettings guiSettings() {
        return guiSettings;
    }

    /**
     * replace=false together with the existence check means a file edited on disk is never
     * overwritten; loadConfiguration parses whatever is there.
     */
    private FileConfiguration read(String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            plugin.saveResource(fileName, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Section keys are streak days, e.g. "7" gives the bundle for day 7.
     */
    private Map<Integer, RewardBundle> bundlesByDay(ConfigurationSection section) {
        // Each key goes through Integer.parseInt, so a non-numeric key throws
        // NumberFormatException and stops the load; HashMap keeps no order, only lookup by day.
        Map<Integer, RewardBundle> bundles = new HashMap<>();
        for (String day : keys(section)) {
            bundles.put(Integer.parseInt(day), bundle(section.getConfigurationSection(day)));
        }
        return bundles;
    }

    /**
     * Items keep config order in the list. An absent amount defaults to 1, other absent numbers
     * read 0, and absent commands or lore become empty lists.
     */
    private RewardBundle bundle(ConfigurationSection section) {
        List<ItemReward> items = new ArrayList<>();
        // itemSection may be null; keys() then returns nothing, so the loop never dereferences it.
        ConfigurationSection itemSection = section.getConfigurationSection("items");
        for (String key : keys(itemSection)) {
            ConfigurationSection item = itemSection.getConfigurationSection(key);
            items.add(new ItemReward(item.getString("material"), item.getInt("amount", 1), item.getString("name"),
                    item.getStringList("lore"), item.getInt("custom-model-data")));
        }
        return new RewardBundle(section.getStringList("commands"), items,
                new ExperienceReward(section.getInt("experience.levels"), section.getInt("experience.points")),
                section.getBoolean("message-only"));
    }

    private GuiSettings guiSettings(ConfigurationSection gui) {
        // LinkedHashMap is what preserves the config order of the buttons.
        Map<String, GuiButtonConfig> buttons = new LinkedHashMap<>();
        ConfigurationSection buttonSection = gui.getConfigurationSection("buttons");
        for (String key : keys(buttonSection)) {
            ConfigurationSection button = buttonSection.getConfigurationSection(key);
            // An absent custom-model-data reads 0 and so has no effect; action must name a
            // GuiAction exactly, for example "TOP_BEST".
            buttons.put(key, new GuiButtonConfig(button.getInt("slot"), button.getString("material"),
                    button.getString("name"), button.getStringList("lore"), button.getInt("custom-model-data"),
                    GuiAction.valueOf(button.getString("action"))));
        }
        return new GuiSettings(gui.getInt("size"), gui.getString("title"), buttons, new GuiAnimationSettings(
                gui.getBoolean("animation.enabled"),
                GuiAnimationStyle.valueOf(gui.getString("animation.style")),
                gui.getInt("animation.interval-ticks"),
                gui.getInt("animation.stagger-ticks"),
                gui.getBoolean("animation.click-lock"),
                new GuiAnimationSoundSettings(
                        gui.getBoolean("animation.sound.enabled"),
                        gui.getString("animation.sound.open"),
                        gui.getString("animation.sound.tick"),
                        gui.getString("animation.sound.complete"))));
    }

    /**
     * A section that is not in the file has no keys.
     */
    private static Set<String> keys(ConfigurationSection section) {
        // getKeys(false) returns only direct children: under a day section that is "items", not
        // the item keys nested in it.
        return section == null ? Set.of() : section.getKeys(false);
    }
}
