/*
 * Storage operations for per-player streak records keyed by UUID, including a ranked leaderboard
 * query. close is redeclared without a checked exception, so try-with-resources needs no catch.
 */
package pl.valretec.rewardstreak.repository;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import pl.valretec.rewardstreak.model.LeaderboardSort;
import pl.valretec.rewardstreak.model.PlayerData;

public interface PlayerDataRepository extends AutoCloseable {

    void initialize();

    Optional<PlayerData> findByUuid(UUID uuid);

    void save(PlayerData playerData);

    void delete(UUID uuid);

    List<PlayerData> findTop(LeaderboardSort sort, int limit);

    @Override
    void close();
}
