/*
 * Rates chunks from their current entities and tile entities, with no state kept between calls.
 * analyzeChunkSync reads one chunk into a fresh ChunkAnalysisData; getWorldStatistics runs it over
 * each loaded chunk of a world and sums the results into a map whose string keys callers read by
 * name. ChunkAnalysisData is a mutable holder, and getComplexityLevel reads its complexity field
 * at call time, so setting the field changes the level.
 */
package cm.chunkManager.components;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;

/**
 * Rates chunks by what they hold. Complexity: MOB_WEIGHT per monster, ENTITY_WEIGHT per other entity
 * and TILE_ENTITY_WEIGHT per tile entity. Priority: PRIORITY_PER_COMPLEXITY per complexity point plus
 * PRIORITY_PER_PLAYER per player in the chunk, at most 100; HIGH_PRIORITY or more is high priority.
 * Impact: IMPACT_PER_COMPLEXITY percent per complexity point, at most 100. Memory: BASE_CHUNK_MEMORY
 * plus ENTITY_MEMORY per entity and TILE_ENTITY_MEMORY per tile entity, in bytes. Level: Low, then
 * Medium from MEDIUM_COMPLEXITY, High from HIGH_COMPLEXITY, Extreme from EXTREME_COMPLEXITY.
 */
public class ChunkAnalyzer {

    private static final int MOB_WEIGHT = 3;
    private static final int ENTITY_WEIGHT = 1;
    private static final int TILE_ENTITY_WEIGHT = 2;
    private static final int PRIORITY_PER_COMPLEXITY = 2;
    private static final int PRIORITY_PER_PLAYER = 20;
    private static final double IMPACT_PER_COMPLEXITY = 0.5;
    private static final long BASE_CHUNK_MEMORY = 80 * 1024;
    private static final long ENTITY_MEMORY = 2 * 1024;
    private static final long TILE_ENTITY_MEMORY = 4 * 1024;
    private static final int MEDIUM_COMPLEXITY = 10;
    private static final int HIGH_COMPLEXITY = 30;
    private static final int EXTREME_COMPLEXITY = 60;
    private static final int HIGH_PRIORITY = 50;

    /**
     * Example: 2 monsters, 1 animal, 1 player and 1 chest give complexity 6 + 2 + 2 = 10, priority
     * 20 + 20 = 40, impact 5.0 and memory 81920 + 4 × 2048 + 4096 = 94208 bytes, which is 92 KB.
     */
    public ChunkAnalysisData analyzeChunkSync(Chunk chunk) {
        ChunkAnalysisData data = new ChunkAnalysisData();
        Entity[] entities = chunk.getEntities();
        int players = 0;
        for (Entity entity : entities) {
            // A monster counts only as a mob; players and entities that are neither monster nor
            // animal, such as dropped items, enter neither count but still weigh in through
            // entities.length.
            if (entity instanceof Monster) data.mobCount++;
            else if (entity instanceof Animals) data.passiveEntityCount++;
            else if (entity instanceof Player) players++;
        }
        data.tileEntityCount = chunk.getTileEntities().length;
        // entities.length minus mobs covers animals, players and every other entity, each at
        // ENTITY_WEIGHT.
        data.complexity = data.mobCount * MOB_WEIGHT + (entities.length - data.mobCount) * ENTITY_WEIGHT
                + data.tileEntityCount * TILE_ENTITY_WEIGHT;
        // The cap applies to the sum: 67 monsters give complexity 201, priority 402, reported as
        // 100.
        data.priority = Math.min(100, data.complexity * PRIORITY_PER_COMPLEXITY + players * PRIORITY_PER_PLAYER);
        // Kept as a double, so complexity 1 gives 0.5 rather than 0.
        data.performanceImpact = Math.min(100, data.complexity * IMPACT_PER_COMPLEXITY);
        data.estimatedMemoryUsage = BASE_CHUNK_MEMORY + entities.length * ENTITY_MEMORY
                + data.tileEntityCount * TILE_ENTITY_MEMORY;
        return data;
    }

    public Map<String, Object> getWorldStatistics(World world) {
        // A snapshot of the chunks loaded now; chunks loading later in the tick are not counted.
        Chunk[] chunks = world.getLoadedChunks();
        long complexity = 0;
        int highPriority = 0;
        int mobs = 0;
        int tiles = 0;
        long memory = 0;
        for (Chunk chunk : chunks) {
            ChunkAnalysisData data = analyzeChunkSync(chunk);
            complexity += data.complexity;
            if (data.priority >= HIGH_PRIORITY) highPriority++;
            mobs += data.mobCount;
            tiles += data.tileEntityCount;
            memory += data.estimatedMemoryUsage;
        }
        Map<String, Object> stats = new HashMap<>();
        stats.put("totalChunks", chunks.length);
        // An empty world reports 0.0 instead of the NaN that 0.0 / 0 would give.
        stats.put("averageComplexity", chunks.length == 0 ? 0.0 : (double) complexity / chunks.length);
        stats.put("highPriorityChunks", highPriority);
        stats.put("totalMobs", mobs);
        stats.put("totalTileEntities", tiles);
        // Bytes to MB rounded to two decimals: one empty chunk is 81920 bytes, 81920 × 100 /
        // 1048576 = 7.81, rounded to 8, giving 0.08.
        stats.put("totalMemoryUsageMB", Math.round(memory * 100 / (1024.0 * 1024.0)) / 100.0);
        return stats;
    }

    public static class ChunkAnalysisData {
        public int mobCount;
        public int passiveEntityCount;
        public int tileEntityCount;
        public int complexity;
        public int priority;
        public double performanceImpact;
        public long estimatedMemoryUsage;

        public String getComplexityLevel() {
            // Each threshold is the first value of its level: 9 is Low, 10 Medium, 29 Medium, 30
            // High, 59 High, 60 Extreme.
            if (complexity < MEDIUM_COMPLEXITY) return "Low";
            if (complexity < HIGH_COMPLEXITY) return "Medium";
            if (complexity < EXTREME_COMPLEXITY) return "High";
            return "Extreme";
        }
    }
}
