/*
 * Builds the claim cycle strategy that matches the configured mode.
 */
package pl.valretec.rewardstreak.time;

import pl.valretec.rewardstreak.config.ClaimCycleSettings;

public final class ClaimCycleFactory {
    private ClaimCycleFactory() {
    }

    public static ClaimCycleStrategy create(ClaimCycleSettings settings) {
        // The switch expression has no default, so any new mode needs its own case here.
        return switch (settings.mode()) {
            case ROLLING_24H -> new Rolling24HoursClaimCycleStrategy();
            case FIXED_RESET_TIME -> new FixedResetTimeClaimCycleStrategy(settings.zoneId(), settings.fixedResetTime());
        };
    }
}
