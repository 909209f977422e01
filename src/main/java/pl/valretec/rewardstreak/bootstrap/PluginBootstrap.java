/*
 * Builds the plugin's object graph on enable and tears it down on disable. enable loads
 * configuration first, because the storage type and claim cycle are read from it. It then detects
 * the server version to load a platform module, opens the configured player-data repository and
 * constructs the services in dependency order. Only after that are commands and listeners bound
 * through the shared CoreContext. A RuntimeException during startup is logged and disables the
 * plugin, which can leave later fields null; disable checks for that, while reload, handed to
 * AdminCommand as its reload action, assumes startup completed.
 */
package pl.valretec.rewardstreak.bootstrap;

import java.util.Objects;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.command.AdminCommand;
import pl.valretec.rewardstreak.command.StreakCommand;
import pl.valretec.rewardstreak.config.ConfigManager;
import pl.valretec.rewardstreak.config.ModuleSettings;
import pl.valretec.rewardstreak.core.api.CoreContext;
import pl.valretec.rewardstreak.gui.GuiListener;
import pl.valretec.rewardstreak.gui.GuiService;
import pl.valretec.rewardstreak.integration.PlaceholderApiHook;
import pl.valretec.rewardstreak.listener.PlayerJoinListener;
import pl.valretec.rewardstreak.platform.PlatformAdapter;
import pl.valretec.rewardstreak.platform.PlatformModule;
import pl.valretec.rewardstreak.platform.PlatformModuleLoader;
import pl.valretec.rewardstreak.platform.ServerVersion;
import pl.valretec.rewardstreak.platform.ServerVersionDetector;
import pl.valretec.rewardstreak.repository.PlayerDataRepository;
import pl.valretec.rewardstreak.repository.RepositoryException;
import pl.valretec.rewardstreak.repository.SqlitePlayerDataRepository;
import pl.valretec.rewardstreak.repository.YamlPlayerDataRepository;
import pl.valretec.rewardstreak.service.ClaimService;
import pl.valretec.rewardstreak.service.LeaderboardService;
import pl.valretec.rewardstreak.service.LocalizationService;
import pl.valretec.rewardstreak.service.MilestoneService;
import pl.valretec.rewardstreak.service.PlayerDataService;
import pl.valretec.rewardstreak.service.RewardService;
import pl.valretec.rewardstreak.service.SaveService;
import pl.valretec.rewardstreak.time.ClaimCycleFactory;

/** Owns startup order and shutdown order for the whole plugin. */
public final class PluginBootstrap {

  private final RewardStreakPlugin plugin;
  private final CoreContext runtimeContext;
  /**
   * Every field from here down is assigned only inside enable, so after a failed startup the ones
   * not yet reached remain null.
   */
  private ConfigManager configManager;
  private PlayerDataService playerDataService;
  private LocalizationService localizationService;
  private RewardService rewardService;
  private MilestoneService milestoneService;
  private SaveService saveService;
  private ClaimService claimService;
  private LeaderboardService leaderboardService;
  private GuiService guiService;
  private PlatformModule platformModule;
  private PlatformAdapter platformAdapter;

  public PluginBootstrap(RewardStreakPlugin plugin, CoreContext runtimeContext) {
    this.plugin = plugin;
    this.runtimeContext = runtimeContext;
  }

  public void enable() {
    try {
      configManager = new ConfigManager(plugin);
      // Loaded before anything else because createRepository and the claim-cycle strategy below
      // both read settings().
      configManager.load();
      ServerVersion version = new ServerVersionDetector().detect(plugin.getServer());
      // The module is chosen for the detected version, and its adapter is shared by RewardService,
      // GuiService and PlayerJoinListener.
      platformModule = new PlatformModuleLoader(plugin.getLogger()).load(version, ModuleSettings.local());
      platformAdapter = platformModule.adapter();
      PlayerDataRepository repository = createRepository();
      // initialize runs before the repository is handed to PlayerDataService; a
      // RepositoryException here lands in the first catch.
      repository.initialize();
      playerDataService = new PlayerDataService(plugin, repository);
      localizationService = new LocalizationService(configManager);
      rewardService = new RewardService(plugin, configManager, localizationService, platformAdapter);
      milestoneService = new MilestoneService(configManager);
      saveService = new SaveService(configManager);
      // The claim-cycle strategy is built from the current settings; reload replaces it through
      // setClaimCycleStrategy.
      claimService = new ClaimService(plugin, configManager, playerDataService, localizationService, rewardService,
          milestoneService, saveService, ClaimCycleFactory.create(configManager.settings().claimCycle()));
      leaderboardService = new LeaderboardService(configManager, playerDataService);
      guiService = new GuiService(plugin, configManager, localizationService, playerDataService, claimService,
          milestoneService, leaderboardService, platformAdapter);
      // Commands and listeners go last so no handler is bound before every service it receives
      // exists.
      registerCommands();
      registerListeners();
      PlaceholderApiHook.registerIfPresent(plugin, playerDataService, claimService, milestoneService);
    } catch (RepositoryException repositoryFailure) {
      // Storage failures get a fixed message, then the plugin disables itself with the remaining
      // services unset.
      plugin.getLogger().severe("RewardStreak storage initialization failed.");
      plugin.getServer().getPluginManager().disablePlugin(plugin);
    } catch (RuntimeException unexpectedFailure) {
      // Any other RuntimeException, including the NullPointerException from a command missing in
      // plugin.yml during registerCommands, is logged with its message and also disables the
      // plugin.
      plugin.getLogger().severe("RewardStreak startup failed: " + unexpectedFailure.getMessage());
      plugin.getServer().getPluginManager().disablePlugin(plugin);
    }
  }

  public void disable() {
    // Runtime registrations are cleared first, then player data is shut down, then the platform
    // module is closed; a RuntimeException from close is swallowed so it cannot abort disabling.
    runtimeContext.cleanupRuntimeRegistrations();
    if (playerDataService != null) { playerDataService.shutdown(); }
    if (platformModule != null) { try { platformModule.close(); } catch (RuntimeException ignored) {} }
  }

  /**
   * Writes pending player data through flushNow without shutting the service down; does nothing
   * before the data service exists.
   */
  public void prepareForHotSwap() {
    if (playerDataService != null) {
      playerDataService.flushNow();
    }
  }

  /**
   * Requires a completed enable, since every service here is dereferenced without a null check.
   * Configuration is reloaded first so each later reload and the rebuilt claim-cycle strategy see
   * the fresh settings; the leaderboard is only invalidated, and the GUI is refreshed last.
   */
  public void reload() {
    configManager.load();
    localizationService.reload();
    rewardService.reload();
    milestoneService.reload();
    saveService.reload();
    claimService.setClaimCycleStrategy(ClaimCycleFactory.create(configManager.settings().claimCycle()));
    leaderboardService.invalidate();
    guiService.reload();
  }

  /**
   * The switch expression has no default, so it must cover every storage type constant; adding a
   * constant fails compilation here until a repository is mapped for it.
   */
  private PlayerDataRepository createRepository() {
    return switch (configManager.settings().storage().type()) {
      case SQLITE -> new SqlitePlayerDataRepository(plugin);
      case YAML -> new YamlPlayerDataRepository(plugin);
    };
  }

  private void registerCommands() {
    StreakCommand streakCommand = new StreakCommand(plugin, localizationService, playerDataService, claimService,
        leaderboardService, milestoneService, guiService);
    // requireNonNull fails fast with a NullPointerException when plugin.yml lacks the command,
    // which enable's RuntimeException catch turns into disabling the plugin.
    Objects.requireNonNull(plugin.getCommand("streak"), "streak command missing from plugin.yml");
    runtimeContext.bindCommand("streak", streakCommand, streakCommand);

    // this::reload lets the admin reload subcommand rerun reload on this bootstrap.
    AdminCommand adminCommand = new AdminCommand(plugin, localizationService, playerDataService, claimService,
        this::reload);
    Objects.requireNonNull(plugin.getCommand("rewardstreak"), "rewardstreak command missing from plugin.yml");
    // The same object fills both handler slots; AdminCommand implements CommandExecutor and
    // TabCompleter.
    runtimeContext.bindCommand("rewardstreak", adminCommand, adminCommand);
  }

  private void registerListeners() {
    // Listeners go through the same runtime context whose registrations disable cleans up.
    runtimeContext.registerListener(new GuiListener(guiService));
    runtimeContext.registerListener(new PlayerJoinListener(plugin, configManager, localizationService,
        playerDataService, claimService, platformAdapter));
  }

}
