/*
 * Two-value choice, LOCAL or REMOTE, held by ModuleSettings as its provider.
 */
package pl.valretec.rewardstreak.config;

public enum ModuleProviderType {
    LOCAL,
    REMOTE
}
