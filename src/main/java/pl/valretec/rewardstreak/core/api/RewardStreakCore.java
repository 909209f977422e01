/*
 * Contract for a pluggable core. Hot-swap preparation defaults to a no-op and health defaults to
 * healthy.
 */
package pl.valretec.rewardstreak.core.api;

public interface RewardStreakCore {

    CoreDescriptor descriptor();

    void enable(CoreContext context);

    void disable(CoreDisableReason reason);

    default void prepareForHotSwap() {
    }

    default CoreHealth health() {
        return CoreHealth.healthy();
    }
}
