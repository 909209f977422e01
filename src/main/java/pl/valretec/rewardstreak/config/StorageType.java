/*
 * Two storage backends selectable in StorageSettings: YAML or SQLITE.
 */
package pl.valretec.rewardstreak.config;

public enum StorageType {
    YAML,
    SQLITE
}
