/*
 * Keeps player records in a memory cache in front of a PlayerDataRepository, and runs the
 * repository work behind its futures on one daemon thread, so loads, saves, deletes and top
 * queries run one after another in submission order. Reads come from the cache when present; saves
 * update the cache at once and write in the background. flushNow and shutdown write the cache on
 * the calling thread, and shutdown first lets queued work finish, waiting at most five seconds.
 */
package pl.valretec.rewardstreak.service;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import pl.valretec.rewardstreak.RewardStreakPlugin;
import pl.valretec.rewardstreak.model.LeaderboardSort;
import pl.valretec.rewardstreak.model.PlayerData;
import pl.valretec.rewardstreak.repository.PlayerDataRepository;

public final class PlayerDataService {
    private final RewardStreakPlugin plugin;
    private final PlayerDataRepository repository;
    private final ExecutorService executor;
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();

    public PlayerDataService(RewardStreakPlugin plugin, PlayerDataRepository repository) {
        this.plugin = plugin;
        this.repository = repository;
        // A daemon thread does not keep the JVM running at exit.
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "RewardStreak-Storage");
            thread.setDaemon(true);
            return thread;
        });
    }

    public CompletableFuture<PlayerData> getOrCreate(UUID uuid, String name) {
        // computeIfPresent refreshes the name on a cached record atomically and returns null when
        // nothing is cached, which sends the load to the storage thread.
        PlayerData renamed = cache.computeIfPresent(uuid, (key, cached) -> cached.withName(name, Instant.now()));
        if (renamed != null) {
            return CompletableFuture.completedFuture(renamed);
        }
        return CompletableFuture.supplyAsync(() -> {
            // A stored record gets the current name; an unknown UUID gets a fresh record.
            PlayerData data = repository.findByUuid(uuid)
                    .map(existing -> existing.withName(name, Instant.now()))
                    .orElseGet(() -> PlayerData.createNew(uuid, name, Instant.now()));
            // An update finished while this load waited in the queue has cached newer data than
            // the stored copy; that data is kept.
            PlayerData cachedMeanwhile = cache.putIfAbsent(uuid, data);
            return cachedMeanwhile == null ? data : cachedMeanwhile;
        }, executor);
    }

    public Optional<PlayerData> cached(UUID uuid) {
        return Optional.ofNullable(cache.get(uuid));
    }

    public CompletableFuture<Void> save(PlayerData data) {
        // The cache is updated before the write is queued, so readers see the new data even if the
        // write later fails.
        cache.put(data.uuid(), data);
        return CompletableFuture.runAsync(() -> repository.save(data), executor);
    }

    /**
     * Applies updater to the current cached data and saves it; the future yields the updated value.
     * Updates apply one at a time, so one that finished on another thread since the load is kept.
     */
    public CompletableFuture<PlayerData> update(UUID uuid, String name, Function<PlayerData, PlayerData> updater) {
        return getOrCreate(uuid, name).thenCompose(data -> {
            // Locking on the cache map makes concurrent update calls read and apply one at a time;
            // only the cache read, the updater and the queuing of the save run inside the lock.
            synchronized (cache) {
                PlayerData updated = updater.apply(cache.getOrDefault(uuid, data));
                return save(updated).thenApply(ignored -> updated);
            }
        });
    }

    public CompletableFuture<Void> delete(UUID uuid) {
        cache.remove(uuid);
        return CompletableFuture.runAsync(() -> repository.delete(uuid), executor);
    }

    public CompletableFuture<List<PlayerData>> top(LeaderboardSort sort, int limit) {
        return CompletableFuture.supplyAsync(() -> repository.findTop(sort, limit), executor);
    }

    /**
     * Writes every cached record on the calling thread; a failing record is logged and the rest
     * are still written.
     */
    public void flushNow() {
        for (PlayerData data : cache.values()) {
            try {
                repository.save(data);
            } catch (RuntimeException exception) {
                plugin.getLogger().severe("RewardStreak player data flush failed.");
            }
        }
    }

    /**
     * Lets queued tasks finish, waiting up to five seconds before interrupting them, then flushes
     * the whole cache and closes the repository.
     */
    public void shutdown() {
        executor.shutdown();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException exception) {
            // The interrupt flag is restored before the executor is forced down.
            Thread.currentThread().interrupt();
            executor.shutdownNow();
        }
        flushNow();
        repository.close();
    }
}
