/*
 * Snapshot of claim eligibility, next claim time and days missed since last.
 */
package pl.valretec.rewardstreak.time;

import java.time.Instant;

public record ClaimWindow(
        boolean available,
        boolean firstClaim,
        String currentDayKey,
        Instant nextClaimAt,
        int missedClaimDays
) {
}
