/*
 * Immutable record of five save options, two ints and three booleans, with no validation.
 */
package pl.valretec.rewardstreak.config;

public record SaveSettings(
        int maxSaves,
        int rewardEveryClaims,
        boolean autoConsume,
        boolean notifyOnSaveUsed,
        boolean notifyWhenSaveEarned
) {
}
