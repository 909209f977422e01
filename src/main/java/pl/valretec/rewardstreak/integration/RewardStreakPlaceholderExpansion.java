/*
 * Answers rewardstreak placeholders for PlaceholderAPI from the player record held in the data
 * service's cache. Streak counts, saves and the next milestone are read straight from that record.
 * Claim availability and the countdown are worked out again at each request from the claim service
 * and the current time. When no cached record exists, fixed defaults are returned so the text
 * still renders.
 */
package pl.valretec.rewardstreak.integration;

import java.time.Instant;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.model.PlayerData;
import pl.valretec.rewardstreak.service.ClaimService;
import pl.valretec.rewardstreak.service.MilestoneService;
import pl.valretec.rewardstreak.service.PlayerDataService;
import pl.valretec.rewardstreak.time.ClaimWindow;
import pl.valretec.rewardstreak.util.Placeholders;

public final class RewardStreakPlaceholderExpansion extends PlaceholderExpansion {
    private final RewardStreakPlugin plugin;
    private final PlayerDataService playerDataService;
    private final ClaimService claimService;
    private final MilestoneService milestoneService;

    public RewardStreakPlaceholderExpansion(
            RewardStreakPlugin plugin,
            PlayerDataService playerDataService,
            ClaimService claimService,
            MilestoneService milestoneService
    ) {
        this.plugin = plugin;
        this.playerDataService = playerDataService;
        this.claimService = claimService;
        this.milestoneService = milestoneService;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "rewardstreak";
    }

    @Override
    public @NotNull String getAuthor() {
        return "exampleauthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    /**
     * Returning true asks PlaceholderAPI to keep this expansion registered when PlaceholderAPI
     * reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String placeholder) {
        // A null player yields an empty string for every name, which differs from the defaults
        // given for a player who has no cached record.
        if (player == null) {
            return "";
        }
        PlayerData data = playerDataService.cached(player.getUniqueId()).orElse(null);
        if (data == null) {
            return defaultValue(placeholder);
        }
        // Names are matched after lower-casing, so CURRENT and current give the same result;
        // unknown names give an empty string.
        return switch (placeholder.toLowerCase()) {
            case "current" -> Integer.toString(data.currentStreak());
            case "best" -> Integer.toString(data.bestStreak());
            case "saves" -> Integer.toString(data.availableSaves());
            case "can_claim" -> Boolean.toString(window(data).available());
            case "next_claim" -> {
                ClaimWindow window = window(data);
                // Shows "now" while claimable, otherwise the time left until nextClaimAt as
                // formatted by Placeholders.durationUntil.
                yield window.available() ? "now" : Placeholders.durationUntil(window.nextClaimAt());
            }
            // Shows "-" when the milestone service has no milestone above the current streak.
            case "next_milestone" -> milestoneService.nextMilestoneAfter(data.currentStreak()).map(String::valueOf).orElse("-");
            default -> "";
        };
    }

    /**
     * Evaluates against Instant.now(), so can_claim and next_claim can change between two requests
     * even when the stored data has not changed.
     */
    private ClaimWindow window(PlayerData data) {
        return claimService.evaluate(data, Instant.now());
    }

    /**
     * Describes a fresh player: counts of 0, a claim available now, and "-" for the next
     * milestone.
     */
    private String defaultValue(String placeholder) {
        return switch (placeholder.toLowerCase()) {
            case "current", "best", "saves" -> "0";
            case "can_claim" -> "true";
            case "next_claim" -> "now";
            case "next_milestone" -> "-";
            default -> "";
        };
    }
}
