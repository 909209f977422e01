/*
 * Bundled core that hands its whole lifecycle to a PluginBootstrap created on enable. The
 * descriptor is built from fixed constants with source type BUNDLED. Disable and hot-swap
 * preparation do nothing until enable has run.
 */
package pl.valretec.rewardstreak.core.local;

import pl.valretec.rewardstreak.bootstrap.PluginBootstrap;
import pl.valretec.rewardstreak.core.api.CoreContext;
import pl.valretec.rewardstreak.core.api.CoreDescriptor;
import pl.valretec.rewardstreak.core.api.CoreDisableReason;
import pl.valretec.rewardstreak.core.api.CoreSourceType;
import pl.valretec.rewardstreak.core.api.RewardStreakCore;

public final class LocalRewardStreakCore implements RewardStreakCore {

    public static final String RUNTIME_ID = "rewardstreak-runtime";
    public static final String RUNTIME_VERSION = "1.0.0";
    public static final int RUNTIME_API_VERSION = 1;
    public static final long RELEASE_SEQUENCE = 0;

    /**
     * Null before enable and after disable; the null checks below depend on this.
     */
    private PluginBootstrap bootstrap;

    @Override
    public CoreDescriptor descriptor() {
        return new CoreDescriptor(
                RUNTIME_ID,
                RUNTIME_VERSION,
                RUNTIME_API_VERSION,
                RELEASE_SEQUENCE,
                CoreSourceType.BUNDLED
        );
    }

    @Override
    public void enable(CoreContext context) {
        bootstrap = new PluginBootstrap(context.plugin(), context);
        bootstrap.enable();
    }

    @Override
    public void disable(CoreDisableReason reason) {
        if (bootstrap != null) {
            bootstrap.disable();
            // Clearing the field makes a repeated disable, or a later prepareForHotSwap, a no-op
            // until enable runs again.
            bootstrap = null;
        }
    }

    @Override
    public void prepareForHotSwap() {
        if (bootstrap != null) {
            bootstrap.prepareForHotSwap();
        }
    }
}
