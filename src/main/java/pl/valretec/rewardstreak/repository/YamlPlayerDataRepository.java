/*
 * Keeps each player's record in its own YAML file, named after the UUID, inside a subfolder of the
 * plugin data folder. save rewrites the whole file from a PlayerData, and findByUuid loads one
 * file. findTop loads every matching file, sorts the records in memory and cuts the list to the
 * limit, using the same order as the SQLite store. read fills in defaults for any key absent from
 * a file, so partial files still load.
 */
package pl.valretec.rewardstreak.repository;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.model.LeaderboardSort;
import pl.valretec.rewardstreak.model.PlayerData;

import x._96a6b6.l95b235;

public final class YamlPlayerDataRepository implements PlayerDataRepository {

    private final File folder;

    public YamlPlayerDataRepository(RewardStreakPlugin plugin) {
        // The subfolder name comes from l95b235.get(48); file() and findTop both resolve files
        // inside it.
        this.folder = new File(plugin.getDataFolder(), l95b235.get(48));
    }

    @Override
    public void initialize() {
        if (!folder.exists() && !folder.mkdirs()) {
            throw new RepositoryException(l95b235.get(49));
        }
    }

    @Override
    public Optional<PlayerData> findByUuid(UUID uuid) {
        File file = file(uuid);
        if (!file.exists()) {
            return Optional.empty();
        }
        YamlConfiguration configuration = YamlConfiguration.loadConfiguration(file);
        return Optional.of(read(uuid, configuration));
    }

    @Override
    public void save(PlayerData playerData) {
        // A fresh configuration is filled and saved, so the file is replaced as a whole and keys
        // not set here do not survive a save.
        YamlConfiguration configuration = new YamlConfiguration();
        // The UUID is written under the key from l95b235.get(50), the same key that read and
        // findTop look it up by.
        configuration.set(l95b235.get(50), playerData.uuid().toString());
        configuration.set("nameLastKnown", playerData.nameLastKnown());
        configuration.set("currentStreak", playerData.currentStreak());
        configuration.set("bestStreak", playerData.bestStreak());
        configuration.set("availableSaves", playerData.availableSaves());
        configuration.set("lastClaimAtEpochMillis", playerData.lastClaimAtEpochMillis());
        configuration.set("lastSuccessfulClaimDayKey", playerData.lastSuccessfulClaimDayKey());
        configuration.set("totalClaims", playerData.totalClaims());
        configuration.set("createdAtEpochMillis", playerData.createdAtEpochMillis());
        configuration.set("updatedAtEpochMillis", playerData.updatedAtEpochMillis());
        configuration.set("lastJoinAtEpochMillis", playerData.lastJoinAtEpochMillis());
        configuration.set("lastSaveConsumedAtEpochMillis", playerData.lastSaveConsumedAtEpochMillis());

        try {
            // The file name is the UUID plus .yml, so saving the same player twice overwrites one
            // file.
            configuration.save(file(playerData.uuid()));
        } catch (IOException exception) {
            throw new RepositoryException("Could not save YAML data for " + playerData.uuid() + ".", exception);
        }
    }

    @Override
    public void delete(UUID uuid) {
        File file = file(uuid);
        // A missing file counts as already deleted; only a failed delete of an existing file
        // throws.
        if (file.exists() && !file.delete()) {
            throw new RepositoryException("Could not delete YAML data for " + uuid + ".");
        }
    }

    @Override
    public List<PlayerData> findTop(LeaderboardSort sort, int limit) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(l95b235.get(51)));
        // listFiles returns null when the folder is missing or cannot be read, and that is
        // reported as an empty leaderboard.
        if (files == null) {
            return List.of();
        }

        // Any sort other than CURRENT_STREAK, null included, ranks by bestStreak; reversed puts
        // higher streaks first.
        Comparator<PlayerData> comparator = sort == LeaderboardSort.CURRENT_STREAK
            ? Comparator.comparingInt(PlayerData::currentStreak).reversed()
            : Comparator.comparingInt(PlayerData::bestStreak).reversed();

        // If a file lacks the UUID key, the fixed UUID literal below is parsed and passed to read,
        // which also uses it as its own default. Ties fall back to ascending updatedAtEpochMillis,
        // as in SQLite. Every file is loaded and sorted before the cut, and limits below 1 are
        // raised to 1.
        return Arrays.stream(files)
            .map(YamlConfiguration::loadConfiguration)
            .map(configuration -> read(UUID.fromString(configuration.getString(
                l95b235.get(50),
                "00000000-0000-0000-0000-000000000000"
            )), configuration))
            .sorted(comparator.thenComparing(PlayerData::updatedAtEpochMillis))
            .limit(Math.max(1, limit))
            .toList();
    }

    @Override
    public void close() {
    }

    private File file(UUID uuid) {
        return new File(folder, uuid + ".yml");
    }

    private PlayerData read(UUID uuid, YamlConfiguration configuration) {
        // The stored UUID wins over the argument; the argument only serves as the default when the
        // key is absent.
        UUID playerUuid = UUID.fromString(configuration.getString(l95b235.get(50), uuid.toString()));
        // Missing creation and update timestamps default to the current time at the moment of
        // reading, so two reads of the same incomplete file can return different values.
        return new PlayerData(
            playerUuid,
            configuration.getString("nameLastKnown", "Unknown"),
            configuration.getInt("currentStreak", 0),
            configuration.getInt("bestStreak", 0),
            configuration.getInt("availableSaves", 0),
            configuration.getLong("lastClaimAtEpochMillis", 0L),
            configuration.getString("lastSuccessfulClaimDayKey", ""),
            configuration.getInt("totalClaims", 0),
            configuration.getLong("createdAtEpochMillis", System.currentTimeMillis()),
            configuration.getLong("updatedAtEpochMillis", System.currentTimeMillis()),
            configuration.getLong("lastJoinAtEpochMillis", 0L),
            configuration.getLong("lastSaveConsumedAtEpochMillis", 0L)
        );
    }
}
