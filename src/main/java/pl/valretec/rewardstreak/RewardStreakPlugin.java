/*
 * Plugin entry point: enabling logs a runtime console probe, then creates and starts a
 * PluginBootstrap; disabling stops it.
 */
package pl.valretec.rewardstreak;

import org.bukkit.plugin.java.JavaPlugin;

import pl.valretec.rewardstreak.bootstrap.PluginBootstrap;
import pl.valretec.rewardstreak.core.api.CoreContext;
import pl.valretec.rewardstreak.platform.RuntimeConsoleProbe;

public final class RewardStreakPlugin extends JavaPlugin {

  private PluginBootstrap bootstrap;

  @Override
  public void onEnable() {
    new RuntimeConsoleProbe().print(getLogger());
    bootstrap = new PluginBootstrap(this, new CoreContext(this));
    bootstrap.enable();
  }

  @Override
  public void onDisable() {
    // Null when onEnable never ran; resetting it keeps a repeated disable from shutting down
    // twice.
    if (bootstrap != null) {
      bootstrap.disable();
      bootstrap = null;
    }
  }
}
