/*
 * Holds one player's streak record as an immutable value. Every change builds a new copy through a
 * with-method, and each of these also stamps updatedAtEpochMillis. Timestamps are epoch
 * milliseconds, with 0 meaning the event has not happened. The day key of the last successful
 * claim stays empty until a claim is recorded.
 */
package pl.valretec.rewardstreak.model;

import java.time.Instant;
import java.util.UUID;

public record PlayerData(
        UUID uuid,
        String nameLastKnown,
        int currentStreak,
        int bestStreak,
        int availableSaves,
        long lastClaimAtEpochMillis,
        String lastSuccessfulClaimDayKey,
        int totalClaims,
        long createdAtEpochMillis,
        long updatedAtEpochMillis,
        long lastJoinAtEpochMillis,
        long lastSaveConsumedAtEpochMillis
) {
    /**
     * A new player has streaks, saves and claims at 0 and created and updated set to now. Last
     * claim, last join and last save use are all 0.
     */
    public static PlayerData createNew(UUID uuid, String name, Instant now) {
        long epoch = now.toEpochMilli();
        return new PlayerData(uuid, name, 0, 0, 0, 0, "", 0, epoch, epoch, 0, 0);
    }

    public PlayerData withName(String name, Instant now) {
        return new PlayerData(uuid, name, currentStreak, bestStreak, availableSaves, lastClaimAtEpochMillis,
                lastSuccessfulClaimDayKey, totalClaims, createdAtEpochMillis, now.toEpochMilli(), lastJoinAtEpochMillis,
                lastSaveConsumedAtEpochMillis);
    }

    public PlayerData withLastJoin(Instant now) {
        long epoch = now.toEpochMilli();
        return new PlayerData(uuid, nameLastKnown, currentStreak, bestStreak, availableSaves, lastClaimAtEpochMillis,
                lastSuccessfulClaimDayKey, totalClaims, createdAtEpochMillis, epoch, epoch,
                lastSaveConsumedAtEpochMillis);
    }

    /**
     * The claim time fills both lastClaimAt and updatedAt, while lastSaveConsumedAt only moves
     * when consumedSave is true. The caller supplies every new counter, so no limits are checked
     * here.
     */
    public PlayerData withClaimResult(
            int newCurrentStreak,
            int newBestStreak,
            int newSaves,
            int newTotalClaims,
            Instant claimedAt,
            String claimedDayKey,
            boolean consumedSave
    ) {
        long epoch = claimedAt.toEpochMilli();
        return new PlayerData(uuid, nameLastKnown, newCurrentStreak, newBestStreak, newSaves, epoch,
                claimedDayKey, newTotalClaims, createdAtEpochMillis, epoch, lastJoinAtEpochMillis,
                consumedSave ? epoch : lastSaveConsumedAtEpochMillis);
    }

    /**
     * Negative values are clamped to 0, and best is raised to at least the clamped current streak.
     * For example, (7, 3, -2) stores current 7, best 7, saves 0, and (-3, -5, 4) stores 0, 0, 4.
     * Claim history is left untouched.
     */
    public PlayerData withAdminValues(int newCurrentStreak, int newBestStreak, int newSaves, Instant now) {
        return new PlayerData(uuid, nameLastKnown, Math.max(0, newCurrentStreak),
                Math.max(newBestStreak, Math.max(0, newCurrentStreak)), Math.max(0, newSaves), lastClaimAtEpochMillis,
                lastSuccessfulClaimDayKey, totalClaims, createdAtEpochMillis, now.toEpochMilli(), lastJoinAtEpochMillis,
                lastSaveConsumedAtEpochMillis);
    }

    /**
     * Both a positive last-claim time and a non-blank day key are required, so a record that has
     * only one of the two counts as never claimed.
     */
    public boolean hasClaimedBefore() {
        return lastClaimAtEpochMillis > 0 && !lastSuccessfulClaimDayKey.isBlank();
    }
}
