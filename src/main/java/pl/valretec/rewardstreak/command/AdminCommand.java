/*
 * Handles the admin command: onCommand folds the first argument through
 * AdminCommandSyntax.canonical and dispatches to one handler per subcommand. Each handler checks
 * its own permission; every one except reload then validates the argument count and resolves an
 * online target player. Data changes go through PlayerDataService or ClaimService, and the outcome
 * of each asynchronous PlayerDataService call is reported from a callback routed through
 * SchedulerUtil.runSync. onTabComplete follows the same argument layout to suggest subcommands,
 * the word save, online player names and sample amounts.
 */
package pl.valretec.rewardstreak.command;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.model.PlayerData;
import pl.valretec.rewardstreak.service.ClaimService;
import pl.valretec.rewardstreak.service.LocalizationService;
import pl.valretec.rewardstreak.service.PlayerDataService;
import pl.valretec.rewardstreak.util.SchedulerUtil;

import x._96a6b6.l95b235;

/** Permission-protected reload and maintenance commands. */
public final class AdminCommand implements CommandExecutor, TabCompleter {
  private final RewardStreakPlugin plugin;
  private final LocalizationService localizationService;
  private final PlayerDataService playerDataService;
  private final ClaimService claimService;
  /**
   * Supplied by the caller; this class only runs it and reports success.
   */
  private final Runnable reloadAction;

  public AdminCommand(RewardStreakPlugin plugin, LocalizationService localizationService, PlayerDataService playerDataService,
                      ClaimService claimService, Runnable reloadAction) {
    this.plugin = plugin;
    this.localizationService = localizationService;
    this.playerDataService = playerDataService;
    this.claimService = claimService;
    this.reloadAction = reloadAction;
  }

  @Override
  public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
    // onCommand always returns true, including here and for unknown roots, so Bukkit never falls
    // back to the plugin.yml usage text.
    if (args.length == 0) { localizationService.send(sender, l95b235.get(0)); return true; }
    // Aliases such as reset-saves or force are folded to one name before the switch; unknown roots
    // get the general admin usage.
    switch (AdminCommandSyntax.canonical(args[0])) {
      case "reload" -> handleReload(sender);
      case "give" -> handleGive(sender, args);
      case "setstreak" -> handleSetStreak(sender, args);
      case "resetsaves" -> handleResetSaves(sender, args);
      case "resetplayer" -> handleResetPlayer(sender, args);
      case "debug" -> handleDebug(sender, args);
      case "forcereward" -> handleForceReward(sender, args);
      default -> localizationService.send(sender, "general.usage-admin");
    }
    return true;
  }

  private void handleReload(CommandSender sender) {
    // has already told the sender when the permission check fails, so the handler just returns.
    if (!has(sender, l95b235.get(1))) { return; }
    reloadAction.run();
    localizationService.send(sender, "admin.reload-success");
  }

  private void handleGive(CommandSender sender, String[] args) {
    if (!has(sender, l95b235.get(2))) { return; }
    // Expected form: give save <player> <amount>, with args[1] compared to save ignoring case.
    if (args.length < 4 || !"save".equalsIgnoreCase(args[1])) { localizationService.send(sender, "admin.usage-give-save"); return; }
    Player target = onlinePlayer(sender, args[2]);
    if (target == null) { return; }
    // A negative amount is clamped to 0 and a non-number rejected, so give save <player> -3 adds
    // nothing yet still reports success.
    OptionalInt amount = AdminCommandSyntax.nonNegativeInt(args[3]);
    if (amount.isEmpty()) {
      localizationService.send(sender, "admin.usage-give-save");
      return;
    }
    // Only availableSaves changes: with 2 saves and amount 3 the stored value becomes 5, both
    // streaks are copied and Instant.now() is passed as the timestamp.
    mutate(sender, target, data -> data.withAdminValues(data.currentStreak(), data.bestStreak(),
        data.availableSaves() + amount.getAsInt(), Instant.now()), "admin.give-save-success");
  }

  private void handleSetStreak(CommandSender sender, String[] args) {
    if (!has(sender, l95b235.get(3))) { return; }
    if (args.length < 3) { localizationService.send(sender, "admin.usage-setstreak"); return; }
    Player target = onlinePlayer(sender, args[1]);
    if (target == null) { return; }
    OptionalInt amount = AdminCommandSyntax.nonNegativeInt(args[2]);
    if (amount.isEmpty()) {
      localizationService.send(sender, "admin.usage-setstreak");
      return;
    }
    // Best streak never drops: with best 10, setstreak 4 gives current 4 and best 10, while
    // setstreak 12 gives current 12 and best 12.
    mutate(sender, target, data -> data.withAdminValues(amount.getAsInt(), Math.max(data.bestStreak(), amount.getAsInt()),
        data.availableSaves(), Instant.now()), "admin.setstreak-success");
  }

  private void handleResetSaves(CommandSender sender, String[] args) {
    if (!has(sender, l95b235.get(4))) { return; }
    if (args.length < 2) { localizationService.send(sender, "admin.usage-resetsaves"); return; }
    Player target = onlinePlayer(sender, args[1]);
    if (target == null) { return; }
    // Only the save count is zeroed; both streaks are kept.
    mutate(sender, target, data -> data.withAdminValues(data.currentStreak(), data.bestStreak(), 0, Instant.now()), "admin.resetsaves-success");
  }

  private void handleResetPlayer(CommandSender sender, String[] args) {
    if (!has(sender, l95b235.get(5))) { return; }
    if (args.length < 2) { localizationService.send(sender, "admin.usage-resetplayer"); return; }
    Player target = onlinePlayer(sender, args[1]);
    if (target == null) { return; }
    // Deletes the target's record by UUID; the reply, success or the shared failure message, is
    // sent once the future completes.
    playerDataService.delete(target.getUniqueId()).whenComplete((ignored, problem) -> SchedulerUtil.runSync(plugin, () -> {
      if (problem != null) { localizationService.send(sender, l95b235.get(11)); return; }
      localizationService.send(sender, "admin.resetplayer-success", Map.of("player", target.getName()));
    }));
  }

  private void handleDebug(CommandSender sender, String[] args) {
    if (!has(sender, l95b235.get(6))) { return; }
    if (args.length < 2) { localizationService.send(sender, "admin.usage-debug"); return; }
    Player target = onlinePlayer(sender, args[1]);
    if (target == null) {
      return;
    }

    // The values are read asynchronously, and data is only dereferenced in the callback after
    // problem is known to be null.
    playerDataService.getOrCreate(target.getUniqueId(), target.getName()).whenComplete((data, problem) ->
        SchedulerUtil.runSync(plugin, () -> {
          if (problem != null) {
            localizationService.send(sender, l95b235.get(11));
            return;
          }
          // Map.of does not accept null values, so every field placed in this map must be
          // non-null.
          localizationService.send(sender, "admin.debug-line", Map.of(
              "player", target.getName(),
              "uuid", target.getUniqueId().toString(),
              "current", Integer.toString(data.currentStreak()),
              "best", Integer.toString(data.bestStreak()),
              "saves", Integer.toString(data.availableSaves()),
              "total", Integer.toString(data.totalClaims()),
              "day", data.lastSuccessfulClaimDayKey()));
        }));
  }

  private void handleForceReward(CommandSender sender, String[] args) {
    if (!has(sender, l95b235.get(7))) { return; }
    if (args.length < 2) { localizationService.send(sender, "admin.usage-forcereward"); return; }
    Player target = onlinePlayer(sender, args[1]);
    // Reward handling is left to ClaimService, which receives both the target and the sender.
    if (target != null) { claimService.forceReward(target, sender); }
  }

  /**
   * Shared path for give, setstreak and resetsaves: update applies mutator to the target's data
   * keyed by UUID, and the reply from SchedulerUtil.runSync names the target in the player
   * placeholder.
   */
  private void mutate(CommandSender sender, Player sourcePlayer, Function<PlayerData, PlayerData> mutator, String successKey) {
    playerDataService.update(sourcePlayer.getUniqueId(), sourcePlayer.getName(), mutator).whenComplete((player, problem) ->
        SchedulerUtil.runSync(plugin, () -> {
          if (problem != null) { localizationService.send(sender, l95b235.get(11)); return; }
          localizationService.send(sender, successKey, Map.of("player", sourcePlayer.getName()));
        }));
  }

  /**
   * Only online players are found; a miss sends a message with the typed name as the player
   * placeholder and returns null, which every caller treats as a reason to stop.
   */
  private Player onlinePlayer(CommandSender sender, String playerName) {
    Player player = Bukkit.getPlayerExact(playerName);
    if (player == null) { localizationService.send(sender, l95b235.get(8), Map.of("player", playerName)); }
    return player;
  }

  private boolean has(CommandSender sender, String permission) {
    if (sender.hasPermission(permission)) { return true; }
    localizationService.send(sender, l95b235.get(9));
    return false;
  }

  @Override
  public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
    // Position 1 suggests subcommands; later positions follow give save <player> <amount> and
    // setstreak <player> <amount>, while the other player subcommands take just <player>.
    if (args.length == 1) { return filter(AdminCommandSyntax.rootSuggestions(), args[0]); }
    String root = AdminCommandSyntax.canonical(args[0]);
    if (args.length == 2 && AdminCommandSyntax.GIVE.equals(root)) { return filter(List.of("save"), args[1]); }
    if ((args.length == 2 && AdminCommandSyntax.needsPlayer(root))
        || (args.length == 3 && "give".equals(root) && "save".equalsIgnoreCase(args[1]))) {
      // The argument being typed is always the last one, so it is the filter prefix.
      return filter(onlinePlayerNames(), args[args.length - 1]);
    }
    if ((args.length == 3 && "setstreak".equals(root))
        || (args.length == 4 && "give".equals(root) && "save".equalsIgnoreCase(args[1]))) {
      return filter(AdminCommandSyntax.amountSuggestions(), args[args.length - 1]);
    }
    // An empty list, not null, so Bukkit does not substitute its default player-name completion.
    return List.of();
  }

  private List<String> onlinePlayerNames() {
    return Bukkit.getOnlinePlayers().stream().map(Player::getName)
        .sorted(String.CASE_INSENSITIVE_ORDER).toList();
  }

  /**
   * Case-insensitive prefix match that keeps candidate order and original spelling; an empty input
   * keeps every candidate, and input FO against debug, forcereward and force keeps forcereward and
   * force.
   */
  private List<String> filter(List<String> candidates, String input) {
    String normalizedInput = input.toLowerCase(Locale.ROOT);
    List<String> values = new ArrayList<>();
    for (String candidate : candidates) {
      if (candidate.toLowerCase(Locale.ROOT).startsWith(normalizedInput)) { values.add(candidate); }
    }
    return values;
  }
}
