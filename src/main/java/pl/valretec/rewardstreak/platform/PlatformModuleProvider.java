package pl.valretec.rewardstreak.platform;

import java.util.Optional;

/**
 * An empty result means no module supports the version.
 */
public interface PlatformModuleProvider {
    Optional<PlatformModule> findModule(ServerVersion version);
}
