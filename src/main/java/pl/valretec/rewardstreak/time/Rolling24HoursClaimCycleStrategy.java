/*
 * Measures claim cycles in fixed 24-hour spans counted from the exact time of the last claim, not
 * from calendar days. A claim opens 24 hours after the previous one, and each further full 24
 * hours adds one missed day.
 */
package pl.valretec.rewardstreak.time;

import java.time.Duration;
import java.time.Instant;

import pl.valretec.rewardstreak.model.PlayerData;

public final class Rolling24HoursClaimCycleStrategy implements ClaimCycleStrategy {
    private static final long DAY_MILLIS = Duration.ofHours(24).toMillis();

    @Override
    public ClaimWindow evaluate(PlayerData data, Instant now) {
        String currentDayKey = dayKey(now);
        if (!data.hasClaimedBefore()) {
            return new ClaimWindow(true, true, currentDayKey, now, 0);
        }
        Instant lastClaim = Instant.ofEpochMilli(data.lastClaimAtEpochMillis());
        Instant nextClaimAt = lastClaim.plusMillis(DAY_MILLIS);
        if (now.isBefore(nextClaimAt)) {
            return new ClaimWindow(false, false, currentDayKey, nextClaimAt, 0);
        }
        // Whole 24-hour spans since the last claim, with at least one. Example: 50 hours gives 2
        // spans, so 1 missed day. Anything from 24 to under 48 hours gives 0 missed days.
        long dayDifference = Math.max(1, Duration.between(lastClaim, now).toMillis() / DAY_MILLIS);
        int missedClaimDays = (int) Math.max(0, dayDifference - 1);
        return new ClaimWindow(true, false, currentDayKey, nextClaimAt, missedClaimDays);
    }

    @Override
    public String dayKey(Instant now) {
        // The key is the count of whole 24-hour spans since the epoch, so it changes at UTC
        // midnight. It is not used to decide whether a claim is allowed.
        return Long.toString(now.toEpochMilli() / DAY_MILLIS);
    }
}
