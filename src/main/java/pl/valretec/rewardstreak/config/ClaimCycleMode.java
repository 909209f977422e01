package pl.valretec.rewardstreak.config;

/**
 * ROLLING_24H allows a claim 24 hours after the last one; FIXED_RESET_TIME allows one claim per
 * day, the day starting at the reset time.
 */
public enum ClaimCycleMode {
    ROLLING_24H,
    FIXED_RESET_TIME
}
