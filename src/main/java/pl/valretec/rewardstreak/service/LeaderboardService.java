/*
 * Serves the top players for a sort while caching one result list at a time. top returns the
 * cached list when the same sort is asked for before expiry; otherwise it loads up to the
 * configured limit through PlayerDataService, maps the records to LeaderboardEntry and sets the
 * expiry to now plus the configured cache seconds. invalidate makes the next call reload.
 */
package pl.valretec.rewardstreak.service;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import pl.valretec.rewardstreak.config.ConfigManager;
import pl.valretec.rewardstreak.model.LeaderboardEntry;
import pl.valretec.rewardstreak.model.LeaderboardSort;

public final class LeaderboardService {
    private final ConfigManager configManager;
    private final PlayerDataService playerDataService;
    private List<LeaderboardEntry> cachedEntries = List.of();
    private LeaderboardSort cachedSort;
    /**
     * EPOCH counts as expired, so the first call always loads.
     */
    private Instant cacheExpiresAt = Instant.EPOCH;

    public LeaderboardService(ConfigManager configManager, PlayerDataService playerDataService) {
        this.configManager = configManager;
        this.playerDataService = playerDataService;
    }

    public CompletableFuture<List<LeaderboardEntry>> top(LeaderboardSort sort) {
        Instant now = Instant.now();
        // Asking for another sort replaces the cache, so alternating between two sorts reloads
        // every time.
        if (sort == cachedSort && now.isBefore(cacheExpiresAt)) {
            return CompletableFuture.completedFuture(cachedEntries);
        }
        int limit = configManager.settings().leaderboard().limit();
        return playerDataService.top(sort, limit).thenApply(entries -> {
            List<LeaderboardEntry> mapped = entries.stream().map(LeaderboardEntry::from).toList();
            cachedSort = sort;
            cachedEntries = mapped;
            // The expiry is measured from when loading finished, not from when it was requested.
            cacheExpiresAt = Instant.now().plusSeconds(configManager.settings().leaderboard().cacheSeconds());
            return mapped;
        });
    }

    public LeaderboardSort defaultSort() {
        return configManager.settings().leaderboard().defaultSort();
    }

    public void invalidate() {
        cacheExpiresAt = Instant.EPOCH;
    }
}
