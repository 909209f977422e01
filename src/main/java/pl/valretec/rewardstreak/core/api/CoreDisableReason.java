/*
 * The three reasons a core can be given when it is disabled.
 */
package pl.valretec.rewardstreak.core.api;

public enum CoreDisableReason {
    PLUGIN_DISABLE,
    HOT_SWAP,
    FAILED_STARTUP_ROLLBACK
}
