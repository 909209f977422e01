/*
 * Holds three leaderboard options as an immutable record that does no validation.
 */
package pl.valretec.rewardstreak.config;

import pl.valretec.rewardstreak.model.LeaderboardSort;

public record LeaderboardSettings(int limit, int cacheSeconds, LeaderboardSort defaultSort) {
}
