package pl.valretec.rewardstreak.config;

/**
 * CANCEL refuses a claim whose items do not fit; DROP drops what does not fit at the player.
 */
public enum InventoryOverflowPolicy {
    CANCEL,
    DROP
}
