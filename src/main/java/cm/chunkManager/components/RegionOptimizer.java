/*
 * Maps chunks to 32×32-chunk regions through one packed long key, used both for statistics and for
 * unloading. getRegionStatistics counts entities per region over the loaded chunks and the regions
 * where players stand; unloadColdChunks asks the chunk cache which chunks it keeps and unloads the
 * rest. The regions touched by each unload are added per world name and never removed, so the
 * optimized count grows across calls for the plugin's lifetime.
 */
package cm.chunkManager.components;

import cm.chunkManager.ChunkManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Region statistics, regions being 32x32 chunks, and unloading of cold chunks: those the chunk cache
 * does not keep. A region is high-activity when its loaded chunks hold more than
 * HIGH_ACTIVITY_ENTITIES entities, and optimized once cold chunks were unloaded from it.
 */
public class RegionOptimizer {

    private static final int HIGH_ACTIVITY_ENTITIES = 50;

    private final ChunkManager plugin;
    private final Map<String, Set<Long>> optimizedRegions = new HashMap<>();

    public RegionOptimizer(ChunkManager plugin) {
        this.plugin = plugin;
    }

    private static long regionKey(int chunkX, int chunkZ) {
        // A shift by 5 divides by 32 rounding down, so chunk -1 falls in region -1, not 0; region
        // x takes the high 32 bits and region z, masked against sign extension, the low 32. Chunk
        // (40, -3) gives region (1, -1), key 0x00000001FFFFFFFF.
        return ((long) (chunkX >> 5) << 32) ^ ((chunkZ >> 5) & 0xffffffffL);
    }

    public Map<String, Object> getRegionStatistics(World world) {
        Map<Long, Integer> entitiesByRegion = new HashMap<>();
        for (Chunk chunk : world.getLoadedChunks()) {
            entitiesByRegion.merge(regionKey(chunk.getX(), chunk.getZ()), chunk.getEntities().length, Integer::sum);
        }
        Set<Long> active = new HashSet<>();
        for (Player player : world.getPlayers()) {
            // Block coordinates shift by 4 to chunk coordinates before the region key; several
            // players in one region count once.
            active.add(regionKey(player.getLocation().getBlockX() >> 4, player.getLocation().getBlockZ() >> 4));
        }
        Map<String, Object> stats = new HashMap<>();
        stats.put("totalRegions", entitiesByRegion.size());
        stats.put("activeRegions", active.size());
        stats.put("highActivityRegions",
                (int) entitiesByRegion.values().stream().filter(n -> n > HIGH_ACTIVITY_ENTITIES).count());
        stats.put("optimizedRegions", optimizedRegions.getOrDefault(world.getName(), Set.of()).size());
        return stats;
    }

    public Result unloadColdChunks(World world) {
        ChunkCache cache = plugin.getChunkCache();
        Set<Long> regions = new HashSet<>();
        int unloaded = 0;
        for (Chunk chunk : world.getLoadedChunks()) {
            // Kept chunks are skipped before unload is tried; unload returns false when the server
            // refuses, and such chunks add no count and no region.
            if (!cache.isKeptLoaded(chunk) && chunk.unload()) {
                unloaded++;
                regions.add(regionKey(chunk.getX(), chunk.getZ()));
            }
        }
        // Regions are recorded by world name even when no chunk was unloaded, as an empty set.
        optimizedRegions.computeIfAbsent(world.getName(), name -> new HashSet<>()).addAll(regions);
        return new Result(unloaded, regions.size());
    }

    public record Result(int chunks, int regions) {
    }
}
