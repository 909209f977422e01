/*
 * Registers the rewardstreak placeholder expansion with PlaceholderAPI, but only when a plugin by
 * that name is installed, and passes it the plugin and the three services it reads from.
 */
package pl.valretec.rewardstreak.integration;

import org.bukkit.Bukkit;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.service.ClaimService;
import pl.valretec.rewardstreak.service.MilestoneService;
import pl.valretec.rewardstreak.service.PlayerDataService;

public final class PlaceholderApiHook {
    private PlaceholderApiHook() {
    }

    public static void registerIfPresent(
            RewardStreakPlugin plugin,
            PlayerDataService playerDataService,
            ClaimService claimService,
            MilestoneService milestoneService
    ) {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            return;
        }
        // The expansion extends a PlaceholderAPI class, so building it can throw
        // NoClassDefFoundError when that API cannot be loaded; the error is swallowed and
        // registration is skipped.
        try {
            new RewardStreakPlaceholderExpansion(plugin, playerDataService, claimService, milestoneService).register();
        } catch (NoClassDefFoundError ignored) {
        }
    }
}
