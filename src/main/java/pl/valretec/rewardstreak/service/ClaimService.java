/*
 * Runs a player's daily claim from request to payout. claim marks the player in activeClaims,
 * loads the data through PlayerDataService, then continues in processClaimOnMain via
 * SchedulerUtil.runSync, where the ClaimCycleStrategy decides whether a window is open,
 * StreakProgressionResolver and SaveService work out the new streak and saves, and RewardService
 * resolves and preflights the rewards. The updated PlayerData is saved before anything is paid,
 * and only a successful save leads to the rewards and messages. forceReward pays the current
 * streak's rewards without changing stored data.
 */
package pl.valretec.rewardstreak.service;

import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.config.ConfigManager;
import pl.valretec.rewardstreak.model.PlayerData;
import pl.valretec.rewardstreak.reward.RewardBundle;
import pl.valretec.rewardstreak.time.ClaimCycleStrategy;
import pl.valretec.rewardstreak.time.ClaimWindow;
import pl.valretec.rewardstreak.util.Placeholders;
import pl.valretec.rewardstreak.util.SchedulerUtil;

import x._96a6b6.l95b235;

public final class ClaimService {
    private final RewardStreakPlugin plugin;
    private final ConfigManager configManager;
    private final PlayerDataService playerDataService;
    private final LocalizationService localizationService;
    private final RewardService rewardService;
    private final MilestoneService milestoneService;
    private final SaveService saveService;
    private final StreakProgressionResolver progressionResolver = new StreakProgressionResolver();
    /**
     * UUIDs of players with a claim in progress; add returns false for a second overlapping claim,
     * and each exit of the claim flow below removes the UUID again.
     */
    private final Set<UUID> activeClaims = ConcurrentHashMap.newKeySet();
    /**
     * Volatile so a strategy swapped through setClaimCycleStrategy is seen by claims running on
     * other threads.
     */
    private volatile ClaimCycleStrategy claimCycleStrategy;

    public ClaimService(RewardStreakPlugin plugin,
                         ConfigManager configManager,
                         PlayerDataService playerDataService,
                         LocalizationService localizationService,
                         RewardService rewardService,
                         MilestoneService milestoneService,
                         SaveService saveService,
                         ClaimCycleStrategy claimCycleStrategy) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.playerDataService = playerDataService;
        this.localizationService = localizationService;
        this.rewardService = rewardService;
        this.milestoneService = milestoneService;
        this.saveService = saveService;
        this.claimCycleStrategy = claimCycleStrategy;
    }

    public void setClaimCycleStrategy(ClaimCycleStrategy claimCycleStrategy) {
        this.claimCycleStrategy = claimCycleStrategy;
    }

    public ClaimWindow evaluate(PlayerData data, Instant now) {
        // Lets other code check availability with the same strategy that claims use.
        return claimCycleStrategy.evaluate(data, now);
    }

    /**
     * Starts a claim; the player's entry in activeClaims blocks overlapping claims until this one
     * finishes, fails or is rejected.
     */
    public void claim(Player player, ClaimTrigger trigger) {
        UUID uuid = player.getUniqueId();
        // A rejected request leaves the entry alone, since it belongs to the claim already
        // running.
        if (!activeClaims.add(uuid)) {
            localizationService.send(player, l95b235.get(52));
            return;
        }
        // The data may come from the cache at once or later from the storage thread, so processing
        // is handed to SchedulerUtil.runSync before the player is touched.
        playerDataService.getOrCreate(uuid, player.getName()).whenComplete((data, throwable) -> {
            if (throwable != null) {
                releaseAndReport(player, uuid, l95b235.get(59), throwable);
                return;
            }
            SchedulerUtil.runSync(plugin, () -> processClaimOnMain(player, data, uuid, trigger));
        });
    }

    /**
     * Pays the rewards for the player's current streak again without changing the streak, saves or
     * claim window and without the activeClaims guard; the outcome is reported to sender.
     */
    public void forceReward(Player player, CommandSender sender) {
        playerDataService.getOrCreate(player.getUniqueId(), player.getName()).whenComplete((data, throwable) -> {
            if (throwable != null) {
                SchedulerUtil.runSync(plugin, () -> localizationService.send(sender, l95b235.get(58)));
                return;
            }
            SchedulerUtil.runSync(plugin, () -> {
                // A streak of 0 is raised to 1, so a player who never claimed gets the day-1
                // rewards.
                RewardBundle rewards = rewardService.resolveRewards(Math.max(1, data.currentStreak()));
                RewardExecutionResult result = rewardService.execute(player, rewards, rewardService.rewardPlaceholders(
                        player,
                        Math.max(1, data.currentStreak()),
                        data.availableSaves(),
                        data.bestStreak(),
                        data.totalClaims()
                ));
                localizationService.send(sender, result.successful() ? l95b235.get(57) : "admin.force-reward-failed", Map.of("player", player.getName()));
            });
        });
    }

    /**
     * Text of the next milestone day above the current streak, or empty when none is left.
     */
    public Optional<String> nextMilestoneText(PlayerData data) {
        return milestoneService.nextMilestoneAfter(data.currentStreak()).map(String::valueOf);
    }

    private void processClaimOnMain(Player player, PlayerData data, UUID uuid, ClaimTrigger trigger) {
        // The player may have left while the data loaded; the claim is dropped without any
        // message.
        if (!player.isOnline()) {
            activeClaims.remove(uuid);
            return;
        }
        Instant now = Instant.now();
        // The strategy is read once here, so a swap mid-claim does not mix two strategies in one
        // claim.
        ClaimWindow window = claimCycleStrategy.evaluate(data, now);
        if (!window.available()) {
            localizationService.send(player, l95b235.get(53), Map.of("time", Placeholders.durationUntil(window.nextClaimAt())));
            activeClaims.remove(uuid);
            return;
        }

        // Progression combines the stored data, the window and the save settings into the new
        // streak and a type such as RESET.
        StreakProgressionResult progression = progressionResolver.resolve(data, window, configManager.settings().saves());
        // The total counts every claim, including ones that reset the streak.
        int newTotalClaims = data.totalClaims() + 1;
        // Save handling sees the progression and the total including this claim; its consumed and
        // earned values drive the stored saves and the notices later.
        SaveRewardResult saveResult = saveService.applyAfterClaim(data, progression, newTotalClaims);
        // The best streak never drops: a best of 12 with a new streak of 5 stays 12.
        int newBestStreak = Math.max(data.bestStreak(), progression.newCurrentStreak());
        // The last argument records whether this claim consumed any saves.
        PlayerData updated = data.withClaimResult(
                progression.newCurrentStreak(),
                newBestStreak,
                saveResult.finalSaves(),
                newTotalClaims,
                now,
                window.currentDayKey(),
                saveResult.consumedSaves() > 0
        );
        // Rewards and placeholders use the updated values, so the day just reached is the one
        // paid.
        RewardBundle rewards = rewardService.resolveRewards(updated.currentStreak());
        Map<String, String> placeholders = rewardService.rewardPlaceholders(
                player,
                updated.currentStreak(),
                updated.availableSaves(),
                updated.bestStreak(),
                updated.totalClaims()
        );
        // Preflight runs before saving, so a cancelled claim leaves the stored streak and window
        // untouched and the player can try again.
        if (rewardService.preflight(player, rewards, placeholders).cancelled()) {
            localizationService.send(player, "claim.cancelled-inventory-full");
            activeClaims.remove(uuid);
            return;
        }

        // The new data is stored before any reward runs; PlayerDataService.save already puts it in
        // the cache, so even when the write fails the cached record shows the claim while no
        // reward is paid.
        playerDataService.save(updated).whenComplete((ignored, saveThrowable) -> SchedulerUtil.runSync(plugin, () -> {
            // Released first so the player is free again whatever the save outcome.
            activeClaims.remove(uuid);
            if (saveThrowable != null) {
                plugin.getLogger().severe(l95b235.get(56));
                localizationService.send(player, "claim.error-save");
                return;
            }
            // Rewards run only after a successful save; a partial failure is reported but the
            // claim stays recorded.
            RewardExecutionResult executionResult = rewardService.execute(player, rewards, placeholders);
            sendClaimSuccess(player, updated, progression, saveResult, executionResult);
            debugClaim(player, trigger, data, updated, window, progression, saveResult, executionResult);
        }));
    }

    /**
     * Sends the success line, then optional notices for used or earned saves (each gated by its
     * own save setting), a reached milestone, a partial reward failure and a streak reset, in that
     * order.
     */
    private void sendClaimSuccess(Player player,
                                  PlayerData updated,
                                  StreakProgressionResult progression,
                                  SaveRewardResult saveResult,
                                  RewardExecutionResult rewardResult) {
        localizationService.send(player, l95b235.get(54), Map.of(
                "streak", Integer.toString(updated.currentStreak()),
                "saves", Integer.toString(updated.availableSaves())
        ));
        if (saveResult.consumedSaves() > 0 && configManager.settings().saves().notifyOnSaveUsed()) {
            localizationService.send(player, "claim.save-used", Map.of(
                    "amount", Integer.toString(saveResult.consumedSaves()),
                    "saves", Integer.toString(updated.availableSaves())
            ));
        }
        if (saveResult.earnedSave() && configManager.settings().saves().notifyWhenSaveEarned()) {
            localizationService.send(player, "claim.save-earned", Map.of("saves", Integer.toString(updated.availableSaves())));
        }
        // The milestone notice appears only when the exact new streak has a milestone entry.
        if (milestoneService.rewardFor(updated.currentStreak()).isPresent()) {
            localizationService.send(player, "claim.milestone", Map.of("streak", Integer.toString(updated.currentStreak())));
        }
        if (!rewardResult.successful()) {
            localizationService.send(player, "claim.reward-partial-failure");
        }
        if (progression.type() == StreakProgressionType.RESET) {
            localizationService.send(player, "claim.streak-reset");
        }
    }

    /**
     * Writes one info line per claim, and only when debug is enabled in the settings.
     */
    private void debugClaim(Player player,
                            ClaimTrigger trigger,
                            PlayerData before,
                            PlayerData after,
                            ClaimWindow window,
                            StreakProgressionResult progression,
                            SaveRewardResult saveResult,
                            RewardExecutionResult executionResult) {
        if (!configManager.settings().debug()) {
            return;
        }
        plugin.getLogger().info("Claim debug player=" + player.getName()
                + " trigger=" + trigger
                + " beforeStreak=" + before.currentStreak()
                + " afterStreak=" + after.currentStreak()
                + " missedDays=" + window.missedClaimDays()
                + " progression=" + progression.type()
                + " consumedSaves=" + saveResult.consumedSaves()
                + " earnedSave=" + saveResult.earnedSave()
                + " rewardSuccess=" + executionResult.successful());
    }

    /**
     * Logs the failure, then frees the claim slot and messages the player through runSync.
     */
    private void releaseAndReport(Player player, UUID uuid, String key, Throwable throwable) {
        plugin.getLogger().severe(l95b235.get(55));
        SchedulerUtil.runSync(plugin, () -> {
            activeClaims.remove(uuid);
            localizationService.send(player, key);
        });
    }
}
