/*
 * Outcome of giving rewards: a success, a cancellation with one reason, or a failure with a list
 * of reasons; ClaimService stops a claim when preflight comes back cancelled.
 */
package pl.valretec.rewardstreak.service;

import java.util.List;

public record RewardExecutionResult(boolean successful, boolean cancelled, List<String> failures) {
    public static RewardExecutionResult success() {
        return new RewardExecutionResult(true, false, List.of());
    }

    public static RewardExecutionResult cancelled(String failure) {
        return new RewardExecutionResult(false, true, List.of(failure));
    }

    public static RewardExecutionResult failed(List<String> failures) {
        return new RewardExecutionResult(false, false, failures);
    }
}
