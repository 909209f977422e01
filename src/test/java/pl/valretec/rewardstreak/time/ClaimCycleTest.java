/*
 * Pins the two claim-cycle strategies to exact ClaimWindow results around one fixed instant,
 * 2026-03-10 12:00 UTC. The rolling strategy is checked against 24-hour spans since the last
 * claim, and the fixed strategy against a 06:00 reset in the Warsaw zone.
 */
package pl.valretec.rewardstreak.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import pl.valretec.rewardstreak.model.PlayerData;

class ClaimCycleTest {
    private static final long HOUR = 3_600_000L;
    private static final Instant NOW = Instant.parse("2026-03-10T12:00:00Z");

    /**
     * Builds a player whose last claim has the given instant and day key; the remaining counters
     * are fixed values.
     */
    private static PlayerData claimedAt(Instant lastClaim, String dayKey) {
        return new PlayerData(UUID.randomUUID(), "Steve", 3, 3, 0, lastClaim.toEpochMilli(), dayKey, 3, 0, 0, 0, 0);
    }

    @Test
    void rollingWindowOpensAfter24HoursAndCountsWholeMissedDays() {
        Rolling24HoursClaimCycleStrategy rolling = new Rolling24HoursClaimCycleStrategy();
        PlayerData fresh = PlayerData.createNew(UUID.randomUUID(), "Steve", NOW);
        assertEquals(new ClaimWindow(true, true, rolling.dayKey(NOW), NOW, 0), rolling.evaluate(fresh, NOW));

        Instant lastClaim = NOW.minusMillis(23 * HOUR);
        assertEquals(new ClaimWindow(false, false, rolling.dayKey(NOW), lastClaim.plusMillis(24 * HOUR), 0),
                rolling.evaluate(claimedAt(lastClaim, "x"), NOW));
        // The expected counts fit whole 24-hour spans past the first 24 hours. At 47h, 23 hours
        // are overdue, giving 0; at 50h, 26 hours are overdue, giving 1.
        assertEquals(0, rolling.evaluate(claimedAt(NOW.minusMillis(47 * HOUR), "x"), NOW).missedClaimDays());
        assertEquals(1, rolling.evaluate(claimedAt(NOW.minusMillis(50 * HOUR), "x"), NOW).missedClaimDays());
        // 20522 is the number of days from 1970-01-01 to 2026-03-10 in UTC.
        assertEquals("20522", rolling.dayKey(NOW));
    }

    @Test
    void fixedResetTimeKeysDaysByTheResetInTheZone() {
        ZoneId warsaw = ZoneId.of("Europe/Warsaw");
        FixedResetTimeClaimCycleStrategy fixed = new FixedResetTimeClaimCycleStrategy(warsaw, LocalTime.of(6, 0));
        // Warsaw is UTC+1 in early March, so 04:59Z is 05:59 local time, which is before the 06:00
        // reset.
        assertEquals("2026-03-09", fixed.dayKey(Instant.parse("2026-03-10T04:59:00Z")), "05:59 local is still yesterday");
        assertEquals("2026-03-10", fixed.dayKey(Instant.parse("2026-03-10T05:00:00Z")));

        ClaimWindow sameDay = fixed.evaluate(claimedAt(NOW.minusMillis(HOUR), "2026-03-10"), NOW);
        assertEquals(new ClaimWindow(false, false, "2026-03-10", Instant.parse("2026-03-11T05:00:00Z"), 0), sameDay);
        assertEquals(new ClaimWindow(true, false, "2026-03-10", Instant.parse("2026-03-11T05:00:00Z"), 0),
                fixed.evaluate(claimedAt(NOW.minusMillis(20 * HOUR), "2026-03-09"), NOW));
        // A claim keyed 2026-03-07 leaves 03-08 and 03-09 unclaimed, while today, 03-10, is still
        // open, giving 2.
        assertEquals(2, fixed.evaluate(claimedAt(NOW.minusMillis(72 * HOUR), "2026-03-07"), NOW).missedClaimDays());
    }
}
