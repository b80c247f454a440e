package cm.chunkManager.components;

import cm.chunkManager.ChunkManager;
import cm.chunkManager.utils.ConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;

/**
 * Samples the time between server ticks and, while dynamic radius is enabled, moves the chunk
 * radius by one every ADJUST_INTERVAL ticks: down while the average tick is slower than
 * SLOW_TICK_MS, up while it is at most FAST_TICK_MS, always within dynamic-radius.min and max.
 */
public class PerformanceMonitor {

    private static final int SAMPLES = 100;
    private static final int ADJUST_INTERVAL = 100;
    private static final double SLOW_TICK_MS = 100;
    private static final double FAST_TICK_MS = 55;

    private final ChunkManager plugin;
    private final double[] samples = new double[SAMPLES];
    private int sampleCount;
    private long ticks;
    private long lastTick;

    public PerformanceMonitor(ChunkManager plugin) {
        this.plugin = plugin;
    }

    public void start() {
        lastTick = System.nanoTime();
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 1, 1);
    }

    private void tick() {
        long now = System.nanoTime();
        samples[(int) (ticks % SAMPLES)] = (now - lastTick) / 1_000_000.0;
        lastTick = now;
        sampleCount = Math.min(SAMPLES, sampleCount + 1);
        if (++ticks % ADJUST_INTERVAL == 0) adjustRadius(getAverageTickTime());
    }

    /** Mean of the last SAMPLES tick times in ms, 0 before the first tick. */
    public double getAverageTickTime() {
        double sum = 0;
        for (int i = 0; i < sampleCount; i++) sum += samples[i];
        return sampleCount == 0 ? 0 : sum / sampleCount;
    }

    public void adjustRadius(double averageTickTime) {
        ConfigManager config = plugin.getConfigManager();
        if (!config.isDynamicRadiusEnabled()) return;
        int radius = config.getDynamicRadius();
        if (averageTickTime > SLOW_TICK_MS) radius = Math.max(config.getMinRadius(), radius - 1);
        else if (averageTickTime <= FAST_TICK_MS) radius = Math.min(config.getMaxRadius(), radius + 1);
        config.setDynamicRadius(radius);
    }

    public Map<String, String> getPerformanceInfo() {
        int chunks = 0;
        for (World world : Bukkit.getWorlds()) chunks += world.getLoadedChunks().length;
        Map<String, String> info = new HashMap<>();
        info.put("online_players", String.valueOf(Bukkit.getOnlinePlayers().size()));
        info.put("total_chunks", String.valueOf(chunks));
        return info;
    }
}
