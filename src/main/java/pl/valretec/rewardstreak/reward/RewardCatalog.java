/*
 * Looks up reward bundles by streak day: a daily reward always exists because of the default
 * fallback, while milestones exist only on the listed days.
 */
package pl.valretec.rewardstreak.reward;

import java.util.Map;
import java.util.Optional;

public record RewardCatalog(Map<Integer, RewardBundle> dailyRewards,
                             RewardBundle defaultDailyReward,
                             Map<Integer, RewardBundle> milestoneRewards) {
    public RewardCatalog {
        dailyRewards = Map.copyOf(dailyRewards);
        milestoneRewards = Map.copyOf(milestoneRewards);
    }

    public RewardBundle dailyForStreak(int streak) {
        // A day without its own entry gets the default bundle, e.g. day 5 with entries only for 1
        // and 7.
        return dailyRewards.getOrDefault(streak, defaultDailyReward);
    }

    public Optional<RewardBundle> milestoneForStreak(int streak) {
        return Optional.ofNullable(milestoneRewards.get(streak));
    }

    /**
     * Returns the smallest milestone day above streak, e.g. days {7, 30, 100} and streak 7 give
     * 30; empty once past the last day.
     */
    public Optional<Integer> nextMilestoneAfter(int streak) {
        return milestoneRewards.keySet().stream()
                .filter(day -> day > streak)
                .sorted()
                .findFirst();
    }
}
