/*
 * Wraps the chosen storage type in an immutable single-field record.
 */
package pl.valretec.rewardstreak.config;

public record StorageSettings(StorageType type) {
}
