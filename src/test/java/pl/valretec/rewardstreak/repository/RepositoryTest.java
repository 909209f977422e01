/*
 * Runs the same save, find, update and delete round trip against the SQLite and YAML repositories.
 * Each repository works on a fresh temp folder through a detached plug-in. Afterwards each store's
 * own feature is checked: SQLite's ranked top list and YAML's one file per player.
 */
package pl.valretec.rewardstreak.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.valretec.rewardstreak.StandIn;
import pl.valretec.rewardstreak.model.LeaderboardSort;
import pl.valretec.rewardstreak.model.PlayerData;

import x._96a6b6.l95b235;

class RepositoryTest {
    @TempDir
    Path dataFolder;

    private static PlayerData player(String name, int current, int best, long updatedAt) {
        // Only uuid, name, current, best and updatedAt vary. A random UUID keeps players from
        // colliding.
        return new PlayerData(UUID.randomUUID(), name, current, best, 1, 5, "7", 9, 2, updatedAt, 3, 4);
    }

    private static void savesFindsUpdatesAndDeletes(PlayerDataRepository repository) {
        // initialize has to run before the first save.
        repository.initialize();
        PlayerData steve = player("Steve", 2, 4, 10);
        repository.save(steve);
        assertEquals(Optional.of(steve), repository.findByUuid(steve.uuid()));
        // Saving with the same uuid replaces the record instead of adding a second one, so find
        // returns the new values.
        PlayerData later = new PlayerData(steve.uuid(), "Steve2", 3, 4, 0, 6, "8", 10, 2, 11, 3, 4);
        repository.save(later);
        assertEquals(Optional.of(later), repository.findByUuid(steve.uuid()));
        repository.delete(steve.uuid());
        assertEquals(Optional.empty(), repository.findByUuid(steve.uuid()));
    }

    @Test
    void sqliteStoresOneRowAPlayerAndRanksByTheSortThenEarliestUpdate() {
        SqlitePlayerDataRepository repository = new SqlitePlayerDataRepository(StandIn.detachedPlugin(dataFolder));
        savesFindsUpdatesAndDeletes(repository);
        repository.save(player("Low", 9, 1, 10));
        repository.save(player("Late", 1, 5, 30));
        repository.save(player("Early", 2, 5, 20));
        // Early and Late are tied on best streak 5, so the earlier update wins: Early at 20 before
        // Late at 30. Low, with best 1, comes last. Steve's earlier row was deleted.
        assertEquals(List.of("Early", "Late", "Low"), names(repository.findTop(LeaderboardSort.BEST_STREAK, 10)));
        // Current streaks are Low 9, Early 2 and Late 1, and the limit of 2 drops Late.
        assertEquals(List.of("Low", "Early"), names(repository.findTop(LeaderboardSort.CURRENT_STREAK, 2)));
        // A limit of 0 still returns one row.
        assertEquals(List.of("Low"), names(repository.findTop(LeaderboardSort.CURRENT_STREAK, 0)), "at least one row");
    }

    @Test
    void yamlStoresOneFileAPlayer() {
        YamlPlayerDataRepository repository = new YamlPlayerDataRepository(StandIn.detachedPlugin(dataFolder));
        savesFindsUpdatesAndDeletes(repository);
        repository.save(player("Alex", 1, 1, 1));
        // After the round trip's delete, only Alex's file is left in the folder named by
        // l95b235.get(48).
        assertEquals(1, dataFolder.resolve(l95b235.get(48)).toFile().list().length);
    }

    private static List<String> names(List<PlayerData> players) {
        return players.stream().map(PlayerData::nameLastKnown).toList();
    }
}
