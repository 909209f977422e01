/*
 * Marks whether a core descriptor is BUNDLED or REMOTE.
 */
package pl.valretec.rewardstreak.core.api;

public enum CoreSourceType {
    BUNDLED,
    REMOTE
}
