package cm.chunkManager.utils;

/**
 * Reads the running JVM's memory figures and can force a collection.
 */
public class MemoryManager {

    private static final double MB = 1024.0 * 1024.0;

    public MemoryStats getMemoryStats() {
        return new MemoryStats();
    }

    /**
     * Runs a garbage collection and returns the MB it freed, or 0 if use grew meanwhile.
     */
    public double forceGarbageCollection() {
        double before = getMemoryStats().usedMB;
        System.gc();
        return Math.max(0, before - getMemoryStats().usedMB);
    }

    public static class MemoryStats {
        public final double usedMB = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / MB;
        public final double maxMB = Runtime.getRuntime().maxMemory() / MB;
        public final double usagePercentage = usedMB / maxMB * 100;
    }
}
