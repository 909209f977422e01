/*
 * Immutable pair of milestone mode and inventory overflow policy, with no validation.
 */
package pl.valretec.rewardstreak.config;

public record RewardSettings(MilestoneMode milestoneMode, InventoryOverflowPolicy inventoryOverflowPolicy) {
}
