/*
 * Unchecked error the loader throws when no platform module supports the running server.
 */
package pl.valretec.rewardstreak.platform;

public final class PlatformModuleException extends RuntimeException {
    public PlatformModuleException(String message) {
        super(message);
    }
}
