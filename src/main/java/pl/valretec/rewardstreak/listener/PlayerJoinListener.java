/*
 * Handles player joins: it records the join time in the player's stored data, then either claims
 * the reward at once or tells the player their claim status, depending on autoClaimOnJoin. The
 * status path loads or creates the record through a completion callback. It then moves back onto
 * the server thread with SchedulerUtil.runSync before sending anything to the player. Chat, action
 * bar, title and sound notifications are each switched on or off by the join notification
 * settings.
 */
package pl.valretec.rewardstreak.listener;

import java.time.Instant;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.config.ConfigManager;
import pl.valretec.rewardstreak.config.JoinNotificationSettings;
import pl.valretec.rewardstreak.model.PlayerData;
import pl.valretec.rewardstreak.platform.PlatformAdapter;
import pl.valretec.rewardstreak.service.ClaimService;
import pl.valretec.rewardstreak.service.ClaimTrigger;
import pl.valretec.rewardstreak.service.LocalizationService;
import pl.valretec.rewardstreak.service.PlayerDataService;
import pl.valretec.rewardstreak.time.ClaimWindow;
import pl.valretec.rewardstreak.util.Placeholders;
import pl.valretec.rewardstreak.util.SchedulerUtil;

import x._96a6b6.l95b235;

public final class PlayerJoinListener implements Listener {
    private final RewardStreakPlugin plugin;

    private final ConfigManager configManager;
    private final LocalizationService localizationService;
    private final PlayerDataService playerDataService;
    private final ClaimService claimService;
    private final PlatformAdapter platformAdapter;

    public PlayerJoinListener(
            RewardStreakPlugin plugin,
            ConfigManager configManager,
            LocalizationService localizationService,
            PlayerDataService playerDataService,
            ClaimService claimService,
            PlatformAdapter platformAdapter
    ) {
        this.plugin = plugin;

        this.configManager = configManager;
        this.localizationService = localizationService;
        this.playerDataService = playerDataService;
        this.claimService = claimService;
        this.platformAdapter = platformAdapter;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The update passes the player's current name; withLastJoin sets lastJoin and updatedAt to
        // the same instant.
        playerDataService.update(
                player.getUniqueId(),
                player.getName(),
                data -> data.withLastJoin(Instant.now())
        );
        // With auto-claim on, the status notification path below is skipped entirely for this
        // join.
        if (configManager.settings().autoClaimOnJoin()) {
            claimService.claim(player, ClaimTrigger.JOIN);
        } else {
            notifyStatus(player);
        }
    }

    /**
     * If loading fails, the throwable is dropped and the player gets no status message; nothing is
     * logged here.
     */
    private void notifyStatus(Player player) {
        playerDataService.getOrCreate(player.getUniqueId(), player.getName())
                .whenComplete((data, throwable) -> {
                    if (throwable != null) {
                        return;
                    }
                    SchedulerUtil.runSync(plugin, () -> sendNotifications(player, data));
                });
    }

    private void sendNotifications(Player player, PlayerData data) {
        JoinNotificationSettings settings = configManager.settings().joinNotifications();
        // The online check matters because the player may have left between joining and the
        // callback running.
        if (!settings.enabled() || !player.isOnline()) {
            return;
        }
        ClaimWindow window = claimService.evaluate(data, Instant.now());
        // The wait message key is used while the claim window is closed, and the other key when a
        // claim is available; both get the same values.
        String messageKey = window.available() ? l95b235.get(47) : "join.reward-wait";
        // Map.of rejects null values, so durationUntil must return a non-null string. Example: a
        // claimable player with streak 5 and 2 saves gets time=now, saves=2, streak=5.
        Map<String, String> values = Map.of(
                "time", window.available() ? "now" : Placeholders.durationUntil(window.nextClaimAt()),
                "saves", Integer.toString(data.availableSaves()),
                "streak", Integer.toString(data.currentStreak())
        );
        // Chat, action bar, title and sound are independent switches, so any combination can fire.
        // The title shows join.title as the heading with the status message as the subtitle.
        if (settings.chat()) {
            localizationService.send(player, messageKey, values);
        }
        if (settings.actionBar()) {
            platformAdapter.sendActionBar(player, localizationService.render(messageKey, values));
        }
        if (settings.title()) {
            platformAdapter.showTitle(
                    player,
                    localizationService.render("join.title", values),
                    localizationService.render(messageKey, values)
            );
        }
        // A false result from playSound is taken to mean the configured name is invalid; it is
        // logged as a warning on each such join instead of failing.
        if (settings.sound() && !platformAdapter.playSound(player, settings.soundName(), 1.0F, 1.0F)) {
            plugin.getLogger().warning("Invalid join notification sound: " + settings.soundName());
        }
    }
}
