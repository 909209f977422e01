package pl.valretec.rewardstreak.config;

/**
 * Nothing is sent when enabled is false; otherwise each channel is sent when its flag is set.
 */
public record JoinNotificationSettings(
        boolean enabled,
        boolean chat,
        boolean actionBar,
        boolean title,
        boolean sound,
        String soundName
) {
}
