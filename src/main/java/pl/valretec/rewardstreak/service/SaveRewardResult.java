/*
 * Result of save bookkeeping after a claim: final, earned, consumed.
 */
package pl.valretec.rewardstreak.service;

public record SaveRewardResult(int finalSaves, boolean earnedSave, int consumedSaves) {
}
