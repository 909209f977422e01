/*
 * Chooses how a claim affects the streak from the claim window and the save settings.
 */
package pl.valretec.rewardstreak.service;

import pl.valretec.rewardstreak.config.SaveSettings;
import pl.valretec.rewardstreak.model.PlayerData;
import pl.valretec.rewardstreak.time.ClaimWindow;

public final class StreakProgressionResolver {
    public StreakProgressionResult resolve(PlayerData data, ClaimWindow window, SaveSettings saveSettings) {
        // The checks run in a fixed order. A first claim starts at 1, a claim with no missed days
        // continues, and otherwise the streak resets unless saves cover the gap.
        if (window.firstClaim()) {
            return new StreakProgressionResult(StreakProgressionType.FIRST_CLAIM, 1, 0);
        }
        if (window.missedClaimDays() <= 0) {
            return new StreakProgressionResult(StreakProgressionType.CONTINUE, data.currentStreak() + 1, 0);
        }
        // Exactly one save is used per missed day. Example: 2 missed days with 3 saves continues
        // and consumes 2, but with only 1 save it resets to 1.
        if (saveSettings.autoConsume() && data.availableSaves() >= window.missedClaimDays()) {
            return new StreakProgressionResult(StreakProgressionType.CONTINUE_USING_SAVE, data.currentStreak() + 1, window.missedClaimDays());
        }
        return new StreakProgressionResult(StreakProgressionType.RESET, 1, 0);
    }
}
