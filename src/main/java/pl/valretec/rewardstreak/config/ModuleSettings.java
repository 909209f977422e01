/*
 * Immutable module options whose constructor copies the key map defensively, with local()
 * supplying a fixed default.
 */
package pl.valretec.rewardstreak.config;

import java.util.Map;

public record ModuleSettings(
        ModuleProviderType provider,
        boolean allowRemoteModules,
        String remoteEndpoint,
        boolean requireSignature,
        boolean cacheRemoteModules,
        int connectTimeoutMillis,
        int requestTimeoutMillis,
        long maxArtifactBytes,
        Map<String, String> trustedPublicKeys
) {

    public ModuleSettings {
        // A null map becomes empty; Map.copyOf yields an unmodifiable copy and throws on null keys
        // or values.
        trustedPublicKeys = trustedPublicKeys == null ? Map.of() : Map.copyOf(trustedPublicKeys);
    }

    public static ModuleSettings local() {
        return new ModuleSettings(ModuleProviderType.LOCAL, false, "", true, true, 3_000, 3_000, 2_000_000L, Map.of());
    }
}
