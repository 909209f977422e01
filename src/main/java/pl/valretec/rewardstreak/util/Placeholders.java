package pl.valretec.rewardstreak.util;

import java.time.Duration;
import java.time.Instant;

/**
 * Text values shared by messages, the menus and the placeholder expansion.
 */
public final class Placeholders {
    private Placeholders() {
    }

    /**
     * Time from now until the instant as "Hh Mm Ss", e.g. "23h 5m 9s"; an instant already past
     * gives "0h 0m 0s".
     */
    public static String durationUntil(Instant instant) {
        long seconds = Math.max(0, Duration.between(Instant.now(), instant).getSeconds());
        return seconds / 3600 + "h " + seconds % 3600 / 60 + "m " + seconds % 60 + "s";
    }
}
