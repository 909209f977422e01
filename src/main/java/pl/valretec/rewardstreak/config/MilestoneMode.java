/*
 * Two-value choice, REPLACE or BONUS, held by RewardSettings as its milestone mode.
 */
package pl.valretec.rewardstreak.config;

public enum MilestoneMode {
    REPLACE,
    BONUS
}
