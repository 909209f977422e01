/*
 * Stores player streak records as rows of one SQLite table in player-data.db inside the plugin
 * data folder. initialize must run first: it loads the JDBC driver, creates the folder and the
 * table, and switches the database to WAL journaling. Every other method opens its own connection
 * through connection(), runs one statement and closes it, so no connection is held between calls.
 * bind and read map the PlayerData fields to the twelve columns, and failures surface as
 * RepositoryException.
 */
package pl.valretec.rewardstreak.repository;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.model.LeaderboardSort;
import pl.valretec.rewardstreak.model.PlayerData;

public final class SqlitePlayerDataRepository implements PlayerDataRepository {

    private final RewardStreakPlugin plugin;
    private final File databaseFile;

    public SqlitePlayerDataRepository(RewardStreakPlugin plugin) {
        this.plugin = plugin;
        // Only the path is resolved here; nothing touches the disk until initialize or a query
        // runs.
        this.databaseFile = new File(plugin.getDataFolder(), "player-data.db");
    }

    @Override
    public void initialize() {
        try {
            // Loads the SQLite driver class so DriverManager can resolve jdbc:sqlite URLs. If the
            // class is absent, the ClassNotFoundException is wrapped below.
            Class.forName("org.sqlite.JDBC");
            // The folder must exist before SQLite can create the database file inside it. The
            // RepositoryException thrown here is not one of the caught types, so it leaves the
            // method unchanged.
            if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
                throw new RepositoryException("Could not create plugin data folder.");
            }
            try (Connection connection = connection(); Statement statement = connection.createStatement()) {
                // WAL mode is recorded in the database file, so it stays in effect for the later
                // per-call connections.
                statement.execute("PRAGMA journal_mode=WAL");
                // Makes this connection wait up to 5000 ms for a lock before failing with a busy
                // error.
                statement.execute("PRAGMA busy_timeout=5000");
                // IF NOT EXISTS makes repeated initialization harmless and leaves an existing
                // table and its rows untouched. uuid is the primary key, so each player has at
                // most one row.
                statement.execute("""
                    CREATE TABLE IF NOT EXISTS rewardstreak_players (
                        uuid TEXT PRIMARY KEY,
                        name_last_known TEXT NOT NULL,
                        current_streak INTEGER NOT NULL,
                        best_streak INTEGER NOT NULL,
                        available_saves INTEGER NOT NULL,
                        last_claim_at_epoch_millis INTEGER NOT NULL,
                        last_successful_claim_day_key TEXT NOT NULL,
                        total_claims INTEGER NOT NULL,
                        created_at_epoch_millis INTEGER NOT NULL,
                        updated_at_epoch_millis INTEGER NOT NULL,
                        last_join_at_epoch_millis INTEGER NOT NULL,
                        last_save_consumed_at_epoch_millis INTEGER NOT NULL
                    )
                    """);
            }
        } catch (ClassNotFoundException | SQLException exception) {
            throw new RepositoryException("Could not initialize SQLite repository.", exception);
        }
    }

    @Override
    public Optional<PlayerData> findByUuid(UUID uuid) {
        String sql = "SELECT * FROM rewardstreak_players WHERE uuid = ?";
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, uuid.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                // No row means the player was never saved, which is reported as empty rather than
                // as an error.
                if (!resultSet.next()) {
                    return Optional.empty();
                }
                return Optional.of(read(resultSet));
            }
        } catch (SQLException exception) {
            throw new RepositoryException("Could not load player data for " + uuid + ".", exception);
        }
    }

    @Override
    public void save(PlayerData playerData) {
        // Upsert on the uuid key: a new player gets a fresh row, and an existing row has its
        // fields overwritten. created_at_epoch_millis is left out of the update list, so a row
        // keeps the creation time from its first insert even when a later PlayerData carries
        // another value.
        String sql = """
            INSERT INTO rewardstreak_players (
                uuid,
                name_last_known,
                current_streak,
                best_streak,
                available_saves,
                last_claim_at_epoch_millis,
                last_successful_claim_day_key,
                total_claims,
                created_at_epoch_millis,
                updated_at_epoch_millis,
                last_join_at_epoch_millis,
                last_save_consumed_at_epoch_millis
            ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            ON CONFLICT(uuid) DO UPDATE SET
                name_last_known = excluded.name_last_known,
                current_streak = excluded.current_streak,
                best_streak = excluded.best_streak,
                available_saves = excluded.available_saves,
                last_claim_at_epoch_millis = excluded.last_claim_at_epoch_millis,
                last_successful_claim_day_key = excluded.last_successful_claim_day_key,
                total_claims = excluded.total_claims,
                updated_at_epoch_millis = excluded.updated_at_epoch_millis,
                last_join_at_epoch_millis = excluded.last_join_at_epoch_millis,
                last_save_consumed_at_epoch_millis = excluded.last_save_consumed_at_epoch_millis
            """;
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, playerData);
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new RepositoryException("Could not save player data for " + playerData.uuid() + ".", exception);
        }
    }

    @Override
    public void delete(UUID uuid) {
        String sql = "DELETE FROM rewardstreak_players WHERE uuid = ?";
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, uuid.toString());
            // Deleting a uuid that has no row affects zero rows and raises nothing.
            statement.executeUpdate();
        } catch (SQLException exception) {
            throw new RepositoryException("Could not delete player data for " + uuid + ".", exception);
        }
    }

    @Override
    public List<PlayerData> findTop(LeaderboardSort sort, int limit) {
        // Any sort other than CURRENT_STREAK, null included, ranks by best_streak. The column name
        // is concatenated into the SQL because a placeholder cannot stand for a column, and it is
        // always one of these two literals.
        String column = sort == LeaderboardSort.CURRENT_STREAK ? "current_streak" : "best_streak";
        // Ties on the streak go to the row updated earliest: streaks 7 (updated 50), 7 (updated
        // 100) and 3 come back in that order.
        String sql = "SELECT * FROM rewardstreak_players ORDER BY " + column + " DESC, updated_at_epoch_millis ASC LIMIT ?";
        try (Connection connection = connection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // A limit of 0 or below is raised to 1, so at least one row is requested.
            statement.setInt(1, Math.max(1, limit));
            try (ResultSet resultSet = statement.executeQuery()) {
                List<PlayerData> result = new ArrayList<>();
                while (resultSet.next()) {
                    result.add(read(resultSet));
                }
                return result;
            }
        } catch (SQLException exception) {
            throw new RepositoryException("Could not load leaderboard.", exception);
        }
    }

    /**
     * Connections are opened and closed per call, so there is nothing to release here.
     */
    @Override
    public void close() {
    }

    private Connection connection() throws SQLException {
        // The absolute path keeps the URL independent of the server's working directory.
        return DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getAbsolutePath());
    }

    /**
     * Reads columns by name, so it does not depend on column positions in the SELECT * results.
     * The UUID is parsed back from its stored text form.
     */
    private PlayerData read(ResultSet resultSet) throws SQLException {
        return new PlayerData(
            UUID.fromString(resultSet.getString("uuid")),
            resultSet.getString("name_last_known"),
            resultSet.getInt("current_streak"),
            resultSet.getInt("best_streak"),
            resultSet.getInt("available_saves"),
            resultSet.getLong("last_claim_at_epoch_millis"),
            resultSet.getString("last_successful_claim_day_key"),
            resultSet.getInt("total_claims"),
            resultSet.getLong("created_at_epoch_millis"),
            resultSet.getLong("updated_at_epoch_millis"),
            resultSet.getLong("last_join_at_epoch_millis"),
            resultSet.getLong("last_save_consumed_at_epoch_millis")
        );
    }

    /**
     * Parameter indexes 1 to 12 follow the column order of the INSERT in save. Reordering one side
     * without the other would put values in the wrong columns.
     */
    private void bind(PreparedStatement statement, PlayerData playerData) throws SQLException {
        statement.setString(1, playerData.uuid().toString());
        statement.setString(2, playerData.nameLastKnown());
        statement.setInt(3, playerData.currentStreak());
        statement.setInt(4, playerData.bestStreak());
        statement.setInt(5, playerData.availableSaves());
        statement.setLong(6, playerData.lastClaimAtEpochMillis());
        statement.setString(7, playerData.lastSuccessfulClaimDayKey());
        statement.setInt(8, playerData.totalClaims());
        statement.setLong(9, playerData.createdAtEpochMillis());
        statement.setLong(10, playerData.updatedAtEpochMillis());
        statement.setLong(11, playerData.lastJoinAtEpochMillis());
        statement.setLong(12, playerData.lastSaveConsumedAtEpochMillis());
    }
}
