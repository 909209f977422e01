/*
 * Copies the five fields a leaderboard row needs from a player record: id, last known name,
 * current and best streak, and saves.
 */
package pl.valretec.rewardstreak.model;

import java.util.UUID;

public record LeaderboardEntry(UUID uuid, String name, int currentStreak, int bestStreak, int availableSaves) {
    public static LeaderboardEntry from(PlayerData data) {
        return new LeaderboardEntry(
                data.uuid(),
                data.nameLastKnown(),
                data.currentStreak(),
                data.bestStreak(),
                data.availableSaves()
        );
    }
}
