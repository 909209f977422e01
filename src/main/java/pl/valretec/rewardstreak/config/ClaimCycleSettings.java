package pl.valretec.rewardstreak.config;

import java.time.LocalTime;
import java.time.ZoneId;

/**
 * The zone and reset time are read only by FIXED_RESET_TIME; ROLLING_24H ignores them.
 */
public record ClaimCycleSettings(ClaimCycleMode mode, ZoneId zoneId, LocalTime fixedResetTime) {
}
