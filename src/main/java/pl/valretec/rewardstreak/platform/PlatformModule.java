/*
 * A platform module bundles an id, a version support check and an adapter; close does nothing
 * unless overridden.
 */
package pl.valretec.rewardstreak.platform;

public interface PlatformModule {
    String id();

    boolean supports(ServerVersion version);

    PlatformAdapter adapter();

    default void close() {
    }
}
