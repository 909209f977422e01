/*
 * Holds the platform modules built into the plugin and returns the first one, in list order, that
 * reports support for the given version. With a single entry, the result is either that module or
 * empty.
 */
package pl.valretec.rewardstreak.platform;

import java.util.List;
import java.util.Optional;

import pl.valretec.rewardstreak.platform.paper121.Paper121PlatformModule;

public final class LocalPlatformModuleProvider implements PlatformModuleProvider {
    private final List<PlatformModule> modules = List.of(new Paper121PlatformModule());

    @Override
    public Optional<PlatformModule> findModule(ServerVersion version) {
        return modules.stream().filter(module -> module.supports(version)).findFirst();
    }
}
