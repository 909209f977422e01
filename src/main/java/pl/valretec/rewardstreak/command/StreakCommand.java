/*
 * Routes /streak for players. With no argument it opens the streak menu. claim goes to
 * ClaimService with the COMMAND trigger. top opens the leaderboard menu at a chosen or configured
 * sort. status loads the player's data asynchronously and replies on the main thread with the
 * streak, saves, next claim and next milestone. Tab completion offers the same subcommand and sort
 * words, filtered by the typed prefix.
 */
package pl.valretec.rewardstreak.command;

import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.gui.GuiService;
import pl.valretec.rewardstreak.model.LeaderboardSort;
import pl.valretec.rewardstreak.service.ClaimService;
import pl.valretec.rewardstreak.service.ClaimTrigger;
import pl.valretec.rewardstreak.service.LeaderboardService;
import pl.valretec.rewardstreak.service.LocalizationService;
import pl.valretec.rewardstreak.service.MilestoneService;
import pl.valretec.rewardstreak.service.PlayerDataService;
import pl.valretec.rewardstreak.time.ClaimWindow;
import pl.valretec.rewardstreak.util.Placeholders;
import pl.valretec.rewardstreak.util.SchedulerUtil;

import x._96a6b6.l95b235;

/** /streak: the menu, claim, top [best|current] and status, each for the player who runs it. */
public final class StreakCommand implements CommandExecutor, TabCompleter {
  private final RewardStreakPlugin plugin;
  private final LocalizationService localizationService;
  private final PlayerDataService playerDataService;
  private final ClaimService claimService;
  private final LeaderboardService leaderboardService;
  private final MilestoneService milestoneService;
  private final GuiService guiService;

  public StreakCommand(RewardStreakPlugin plugin, LocalizationService localizationService, PlayerDataService playerDataService,
                       ClaimService claimService, LeaderboardService leaderboardService, MilestoneService milestoneService,
                       GuiService guiService) {
    this.plugin = plugin;
    this.localizationService = localizationService;
    this.playerDataService = playerDataService;
    this.claimService = claimService;
    this.leaderboardService = leaderboardService;
    this.milestoneService = milestoneService;
    this.guiService = guiService;
  }

  /**
   * Every form acts on the sender's own streak, so the console only gets a message. Always true:
   * an unknown argument gets the usage message through localization.
   */
  @Override
  public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
    if (!(sender instanceof Player player)) { localizationService.send(sender, "general.players-only"); return true; }
    // A bare /streak opens the main menu rather than printing usage.
    if (args.length == 0) { guiService.open(player); return true; }
    // Matching is case-insensitive, so "CLAIM" and "Claim" both claim; Locale.ROOT keeps the
    // lowering independent of the server's default locale.
    switch (args[0].toLowerCase(Locale.ROOT)) {
      case "claim" -> claimService.claim(player, ClaimTrigger.COMMAND);
      case "top" -> openTop(player, args);
      case "status" -> sendStatus(player);
      default -> localizationService.send(player, "general.usage-streak");
    }
    return true;
  }

  /** Without a sort the configured default sort is used. */
  private void openTop(Player player, String[] args) {
    // A missing sort argument becomes the empty string, which the switch maps to the configured
    // default: "/streak top" uses defaultSort(), while "/streak top BEST" uses the best streak.
    String sort = args.length < 2 ? "" : args[1].toLowerCase(Locale.ROOT);
    switch (sort) {
      case "" -> guiService.openLeaderboard(player, leaderboardService.defaultSort());
      case "best" -> guiService.openLeaderboard(player, LeaderboardSort.BEST_STREAK);
      case "current" -> guiService.openLeaderboard(player, LeaderboardSort.CURRENT_STREAK);
      // Any other sort word gets the same usage message as an unknown subcommand.
      default -> localizationService.send(player, "general.usage-streak");
    }
  }

  /** The next claim reads as the "now" text while a claim is available; "-" means no milestone lies ahead. */
  private void sendStatus(Player player) {
    // getOrCreate completes later, possibly off the main thread, so the reply is handed to runSync
    // before it touches the player, the claim service or localization.
    playerDataService.getOrCreate(player.getUniqueId(), player.getName()).whenComplete((data, problem) ->
        SchedulerUtil.runSync(plugin, () -> {
          // On a failed load only the message for this key is sent; the data is never read.
          if (problem != null) { localizationService.send(player, l95b235.get(11)); return; }
          ClaimWindow window = claimService.evaluate(data, Instant.now());
          // Map.of rejects null values, so every placeholder is made a non-null string first; an
          // empty milestone Optional becomes "-".
          localizationService.send(player, "status.message", Map.of(
              "current", Integer.toString(data.currentStreak()),
              "best", Integer.toString(data.bestStreak()),
              "saves", Integer.toString(data.availableSaves()),
              "next_claim", window.available() ? localizationService.raw("gui.next-claim-now") : Placeholders.durationUntil(window.nextClaimAt()),
              "next_milestone", milestoneService.nextMilestoneAfter(data.currentStreak()).map(String::valueOf).orElse("-")));
        }));
  }

  @Override
  public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
    // An empty first argument matches all three words, since every word starts with "".
    if (args.length == 1) { return startingWith(List.of("claim", "top", "status"), args[0]); }
    if (args.length == 2 && "top".equalsIgnoreCase(args[0])) { return startingWith(List.of("best", "current"), args[1]); }
    // An empty list rather than null keeps Bukkit from falling back to completing online player
    // names.
    return List.of();
  }

  private List<String> startingWith(List<String> candidates, String input) {
    // Only the typed text is lowered because the candidates are already lowercase, so "TO" still
    // matches "top".
    String prefix = input.toLowerCase(Locale.ROOT);
    return candidates.stream().filter(candidate -> candidate.startsWith(prefix)).toList();
  }
}
