package cm.chunkManager.components;

import cm.chunkManager.ChunkManager;
import cm.chunkManager.utils.ChunkUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Keeps the chunks within the radius of each player loaded. Every REFRESH_INTERVAL ticks, unless in
 * maintenance mode, loaded chunks around players are kept, the others queued, and chunks no longer
 * around a player dropped; CHUNKS_PER_TICK queued chunks load each tick and are then kept. At most
 * max-cache-size chunks are kept, the oldest dropped first.
 */
public class ChunkCache {

    private static final int REFRESH_INTERVAL = 20;
    private static final int CHUNKS_PER_TICK = 4;

    private final ChunkManager plugin;
    private final Set<ChunkKey> queue = new LinkedHashSet<>();
    private final Set<ChunkKey> keepLoaded = new LinkedHashSet<>();

    public ChunkCache(ChunkManager plugin) {
        this.plugin = plugin;
    }

    public void start() {
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::refresh, REFRESH_INTERVAL, REFRESH_INTERVAL);
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::loadQueued, 1, 1);
    }

    private void refresh() {
        if (plugin.isMaintenanceMode()) return;
        int radius = plugin.getConfigManager().getDynamicRadius();
        Set<ChunkKey> around = new HashSet<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            World world = player.getLocation().getWorld();
            if (plugin.isWorldBlacklisted(world)) continue;
            Chunk center = player.getLocation().getChunk();
            for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
                for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                    ChunkKey key = new ChunkKey(world, x, z);
                    around.add(key);
                    if (world.isChunkLoaded(x, z)) keep(key);
                    else queue.add(key);
                }
            }
        }
        keepLoaded.retainAll(around);
    }

    private void loadQueued() {
        Iterator<ChunkKey> it = queue.iterator();
        for (int i = 0; i < CHUNKS_PER_TICK && it.hasNext(); i++) {
            ChunkKey key = it.next();
            it.remove();
            ChunkUtils.loadChunkAsync(key.world(), key.x(), key.z(), plugin, () -> keep(key));
        }
    }

    private void keep(ChunkKey key) {
        keepLoaded.remove(key);
        keepLoaded.add(key);
        Iterator<ChunkKey> oldest = keepLoaded.iterator();
        while (keepLoaded.size() > plugin.getConfigManager().getMaxCacheSize()) {
            oldest.next();
            oldest.remove();
        }
    }

    public boolean isKeptLoaded(Chunk chunk) {
        return keepLoaded.contains(new ChunkKey(chunk.getWorld(), chunk.getX(), chunk.getZ()));
    }

    /** Empties the queue; chunks already kept stay kept. */
    public void cleanCache() {
        queue.clear();
    }

    public int getQueueSize() {
        return queue.size();
    }

    public int getKeepLoadedSize() {
        return keepLoaded.size();
    }

    private record ChunkKey(World world, int x, int z) {
    }
}
