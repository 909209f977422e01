/*
 * New streak value and saves used, with the kind of progression.
 */
package pl.valretec.rewardstreak.service;

public record StreakProgressionResult(StreakProgressionType type, int newCurrentStreak, int savesConsumed) {
    public boolean consumedSave() {
        return savesConsumed > 0;
    }
}
