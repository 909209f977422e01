/*
 * Picks the platform module for a server version from a provider and fails with
 * PlatformModuleException when none supports it. Both public constructors use
 * LocalPlatformModuleProvider, and the package-private one accepts any provider.
 */
package pl.valretec.rewardstreak.platform;

import java.nio.file.Path;
import java.util.Objects;
import java.util.logging.Logger;

import pl.valretec.rewardstreak.config.ModuleSettings;

public final class PlatformModuleLoader {
    private final PlatformModuleProvider localProvider;

    public PlatformModuleLoader(Logger ignoredLogger) {
        this(ignoredLogger, null, new LocalPlatformModuleProvider());
    }

    public PlatformModuleLoader(Logger ignoredLogger, Path ignoredCacheDir) {
        this(ignoredLogger, ignoredCacheDir, new LocalPlatformModuleProvider());
    }

    /**
     * The logger and provider must be non-null; a null for either throws NullPointerException with
     * that argument's name.
     */
    PlatformModuleLoader(Logger ignoredLogger, Path ignoredCacheDir, PlatformModuleProvider localProvider) {
        Objects.requireNonNull(ignoredLogger, "logger");
        this.localProvider = Objects.requireNonNull(localProvider, "localProvider");
    }

    /**
     * Settings must be non-null. Support is decided entirely by the provider. For example, an
     * UNKNOWN version fails with a message that shows "unknown", because displayName falls back to
     * raw when major is 0.
     */
    public PlatformModule load(ServerVersion version, ModuleSettings settings) {
        Objects.requireNonNull(settings, "settings");
        return localProvider.findModule(version)
                .orElseThrow(() -> unsupported(version));
    }

    private PlatformModuleException unsupported(ServerVersion version) {
        return new PlatformModuleException("Unsupported Minecraft/Paper version " + version.displayName()
                + ". RewardStreak currently supports Paper 1.21.4-1.21.11.");
    }
}
