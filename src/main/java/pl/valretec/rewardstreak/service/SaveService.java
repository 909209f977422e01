/*
 * Updates a player's stored streak saves after a claim. It takes off the saves the progression
 * used, may add one earned save, and caps the total at the configured maximum. Settings come
 * either from ConfigManager, which reload() can refresh, or from a fixed SaveSettings.
 */
package pl.valretec.rewardstreak.service;

import pl.valretec.rewardstreak.config.ConfigManager;
import pl.valretec.rewardstreak.config.SaveSettings;
import pl.valretec.rewardstreak.model.PlayerData;

public final class SaveService {
    private final ConfigManager configManager;

    private SaveSettings settings;

    public SaveService(ConfigManager configManager) {
        this.configManager = configManager;
        reload();
    }

    /**
     * Uses the given settings directly; reload() leaves them unchanged.
     */
    public SaveService(SaveSettings settings) {
        this.configManager = null;
        this.settings = settings;
    }

    public void reload() {
        if (configManager != null) {
            settings = configManager.settings().saves();
        }
    }

    public SaveRewardResult applyAfterClaim(PlayerData player, StreakProgressionResult progression, int successfulClaimsAfterCommit) {
        // Consumption never drives the count below zero.
        int savesAfterConsumption = Math.max(0, player.availableSaves() - progression.savesConsumed());
        // A save is earned when the claim count is a positive multiple of rewardEveryClaims and
        // the player is below the cap. An interval of zero or less turns earning off.
        boolean earned = settings.rewardEveryClaims() > 0
                && successfulClaimsAfterCommit > 0
                && successfulClaimsAfterCommit % settings.rewardEveryClaims() == 0
                && savesAfterConsumption < settings.maxSaves();
        // Example: 2 saves, 1 consumed leaves 1. With an interval of 7 and 14 claims, a save is
        // earned with a cap of 3, giving 2. A count above the cap is clamped down to it.
        int finalSaves = Math.min(settings.maxSaves(), savesAfterConsumption + (earned ? 1 : 0));
        return new SaveRewardResult(finalSaves, earned, progression.savesConsumed());
    }
}
