/*
 * Splits time into logical days that start at a configured local reset time in a given zone. It
 * compares the day key of the last claim with the current one to decide whether a claim is allowed
 * and how many days were skipped. Day keys are ISO dates, so LocalDate.parse can read them back.
 */
package pl.valretec.rewardstreak.time;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import pl.valretec.rewardstreak.model.PlayerData;

public final class FixedResetTimeClaimCycleStrategy implements ClaimCycleStrategy {
    private final ZoneId zoneId;
    private final LocalTime resetTime;

    public FixedResetTimeClaimCycleStrategy(ZoneId zoneId, LocalTime resetTime) {
        this.zoneId = zoneId;
        this.resetTime = resetTime;
    }

    @Override
    public ClaimWindow evaluate(PlayerData data, Instant now) {
        String currentDayKey = dayKey(now);
        if (!data.hasClaimedBefore()) {
            return new ClaimWindow(true, true, currentDayKey, now, 0);
        }
        // A second claim in the same logical day is refused. The next claim opens at the following
        // reset.
        if (currentDayKey.equals(data.lastSuccessfulClaimDayKey())) {
            return new ClaimWindow(false, false, currentDayKey, nextClaimAt(data.lastSuccessfulClaimDayKey()), 0);
        }
        LocalDate lastClaimDay = LocalDate.parse(data.lastSuccessfulClaimDayKey());
        LocalDate currentDay = LocalDate.parse(currentDayKey);
        // Days strictly between the two claims count as missed. Example: last key D and current
        // key D+3 gives 3 − 1 = 2. Consecutive days give 0.
        int missedClaimDays = (int) Math.max(0, ChronoUnit.DAYS.between(lastClaimDay, currentDay) - 1);
        return new ClaimWindow(true, false, currentDayKey, nextClaimAt(currentDayKey), missedClaimDays);
    }

    @Override
    public String dayKey(Instant now) {
        ZonedDateTime zonedDateTime = now.atZone(zoneId);
        LocalDate logicalDay = zonedDateTime.toLocalDate();
        // An instant before the reset time belongs to the previous logical day. Example: with a
        // 04:00 reset, 02:30 local time gets the previous calendar date as its key.
        if (zonedDateTime.toLocalTime().isBefore(resetTime)) {
            logicalDay = logicalDay.minusDays(1);
        }
        return logicalDay.toString();
    }

    /**
     * Resolves the reset time of the day after the given key in the configured zone.
     */
    private Instant nextClaimAt(String fromDayKey) {
        LocalDate nextDay = LocalDate.parse(fromDayKey).plusDays(1);
        return ZonedDateTime.of(nextDay, resetTime, zoneId).toInstant();
    }
}
