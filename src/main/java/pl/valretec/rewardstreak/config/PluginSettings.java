package pl.valretec.rewardstreak.config;

/**
 * Every config.yml setting outside the reward catalog and the menu, as ConfigManager last read
 * them.
 */
public record PluginSettings(
        ClaimCycleSettings claimCycle,
        StorageSettings storage,
        RewardSettings rewards,
        SaveSettings saves,
        LeaderboardSettings leaderboard,
        boolean autoClaimOnJoin,
        JoinNotificationSettings joinNotifications,
        boolean debug
) {
}
