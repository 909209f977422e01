/*
 * Answers milestone lookups from a RewardCatalog taken from ConfigManager; the catalog is fetched
 * at construction and replaced only by reload, so lookups use the last one loaded.
 */
package pl.valretec.rewardstreak.service;

import java.util.Optional;

import pl.valretec.rewardstreak.config.ConfigManager;
import pl.valretec.rewardstreak.reward.RewardBundle;
import pl.valretec.rewardstreak.reward.RewardCatalog;

public final class MilestoneService {
    private final ConfigManager configManager;
    private RewardCatalog rewardCatalog;

    public MilestoneService(ConfigManager configManager) {
        this.configManager = configManager;
        reload();
    }

    public void reload() {
        rewardCatalog = configManager.rewardCatalog();
    }

    /**
     * Present only when streak equals a configured milestone day.
     */
    public Optional<RewardBundle> rewardFor(int streak) {
        return rewardCatalog.milestoneForStreak(streak);
    }

    public Optional<Integer> nextMilestoneAfter(int streak) {
        return rewardCatalog.nextMilestoneAfter(streak);
    }
}
