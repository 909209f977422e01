/*
 * Static helpers for the admin command's grammar: alias folding, usage message keys, amount
 * parsing and the test for which subcommands take a player as their second argument.
 */
package pl.valretec.rewardstreak.command;

import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;

import x._96a6b6.l95b235;

final class AdminCommandSyntax {
  static final String RELOAD = l95b235.get(12);
  static final String GIVE = l95b235.get(10);
  static final String SET_STREAK = l95b235.get(13);
  static final String RESET_SAVES = l95b235.get(14);
  static final String RESET_PLAYER = l95b235.get(15);
  static final String DEBUG = l95b235.get(16);
  static final String FORCE_REWARD = l95b235.get(17);

  private AdminCommandSyntax() {
  }

  /**
   * Alias spellings are offered next to the canonical names, so tab completion shows both
   * resetsaves and reset-saves.
   */
  static List<String> rootSuggestions() {
    return List.of(RELOAD, "give", "setstreak", "set-streak", "resetsaves", "reset-saves",
        "resetplayer", "reset-player", "debug", "forcereward", "force-reward", "force");
  }

  /**
   * Sample values only; nonNegativeInt accepts any integer string.
   */
  static List<String> amountSuggestions() {
    return List.of("0", "1", "3", "7", "14", "30");
  }

  /**
   * Lower-cases with Locale.ROOT before matching aliases, and null yields the empty string;
   * Force-Reward becomes force-reward, then forcereward.
   */
  static String canonical(String rawRoot) {
    if (rawRoot == null) {
      return "";
    }
    String lowered = rawRoot.toLowerCase(Locale.ROOT);
    if (lowered.equals(l95b235.get(18))) {
      return "setstreak";
    }
    return switch (lowered) {
      case "reset-saves" -> "resetsaves";
      case "reset-player" -> "resetplayer";
      case "force-reward", "force" -> "forcereward";
      default -> lowered;
    };
  }

  static String usageKey(String canonicalRoot) {
    if (RELOAD.equals(canonicalRoot)) {
      return "admin.usage-reload";
    }
    return switch (canonicalRoot) {
      case "give" -> "admin.usage-give-save";
      case "setstreak" -> "admin.usage-setstreak";
      case "resetsaves" -> "admin.usage-resetsaves";
      case "resetplayer" -> "admin.usage-resetplayer";
      case "debug" -> "admin.usage-debug";
      case "forcereward" -> "admin.usage-forcereward";
      default -> "general.usage-admin";
    };
  }

  /**
   * Negative input clamps to 0, so -5 gives 0; text that is not an int, including values beyond
   * int range such as 3000000000, gives empty.
   */
  static OptionalInt nonNegativeInt(String rawValue) {
    try {
      return OptionalInt.of(Math.max(0, Integer.parseInt(rawValue)));
    } catch (NumberFormatException ignored) {
      return OptionalInt.empty();
    }
  }

  /**
   * True for subcommands whose second argument is a player name, which onTabComplete uses to offer
   * online names at that position.
   */
  static boolean needsPlayer(String canonicalRoot) {
    if (SET_STREAK.equals(canonicalRoot)) {
      return true;
    }
    return switch (canonicalRoot) {
      case "resetsaves", "resetplayer", "debug", "forcereward" -> true;
      default -> false;
    };
  }
}
