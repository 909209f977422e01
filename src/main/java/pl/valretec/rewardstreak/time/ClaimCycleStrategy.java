/*
 * Claim timing: decides claim eligibility and labels the cycle an instant falls in.
 */
package pl.valretec.rewardstreak.time;

import java.time.Instant;

import pl.valretec.rewardstreak.model.PlayerData;

public interface ClaimCycleStrategy {
    ClaimWindow evaluate(PlayerData data, Instant now);

    String dayKey(Instant now);
}
