/*
 * Chooses which streak value a leaderboard ranks players by.
 */
package pl.valretec.rewardstreak.model;

public enum LeaderboardSort {
    BEST_STREAK,
    CURRENT_STREAK
}
