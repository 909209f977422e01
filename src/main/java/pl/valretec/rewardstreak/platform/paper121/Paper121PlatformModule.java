/*
 * Registers the Paper 1.21 adapter under the id "paper-1.21" for server versions bounded by 1.21.4
 * and 1.21.11. Every call gets the one adapter instance created with the module.
 */
package pl.valretec.rewardstreak.platform.paper121;

import pl.valretec.rewardstreak.platform.PlatformAdapter;
import pl.valretec.rewardstreak.platform.PlatformModule;
import pl.valretec.rewardstreak.platform.ServerVersion;

public final class Paper121PlatformModule implements PlatformModule {

    private final PlatformAdapter adapter = new Paper121PlatformAdapter();

    @Override
    public String id() {
        return "paper-1.21";
    }

    @Override
    public boolean supports(ServerVersion version) {
        // isKnown is tested first, so an unrecognized version is rejected before any range
        // comparison.
        return version.isKnown()
            && version.isAtLeast(1, 21, 4)
            && version.isAtMost(1, 21, 11);
    }

    @Override
    public PlatformAdapter adapter() {
        return adapter;
    }
}
