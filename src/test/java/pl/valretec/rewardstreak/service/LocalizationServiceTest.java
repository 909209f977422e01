/*
 * Checks LocalizationService over a ConfigManager loaded from an empty temporary data folder, so
 * every expected text comes from what load supplies for that folder. It covers placeholder
 * filling, one message with a player placeholder, and how plain and raw treat a key the config
 * lacks.
 */
package pl.valretec.rewardstreak.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.valretec.rewardstreak.StandIn;
import pl.valretec.rewardstreak.config.ConfigManager;

class LocalizationServiceTest {
    @TempDir
    Path dataFolder;

    @Test
    void placeholdersFillEveryOccurrenceAndMissingKeysRenderTheirName() {
        ConfigManager config = new ConfigManager(StandIn.detachedPlugin(dataFolder));
        config.load();
        LocalizationService localization = new LocalizationService(config);
        // Both %streak% occurrences become 5, while %other% has no entry in the map and is left
        // exactly as written.
        assertEquals("Day 5 of 5, %other%", localization.applyPlaceholders("Day %streak% of %streak%, %other%", Map.of("streak", "5")));
        assertEquals("Set the streak of Steve.", localization.plain("admin.setstreak-success", Map.of("player", "Steve")));
        // For an unknown key, plain wraps the key in a "Missing message: " text, whereas raw on
        // the next line returns the bare key.
        assertEquals("Missing message: no.such-key", localization.plain("no.such-key", Map.of()));
        assertEquals("no.such-key", localization.raw("no.such-key"));
    }
}
