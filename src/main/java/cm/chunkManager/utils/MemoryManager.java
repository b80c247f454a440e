package cm.chunkManager.utils;

/**
 * Reads the running JVM's memory figures and can force a collection.
 */
public class MemoryManager {

    private static final double MB = 1024.0 * 1024.0;

    public MemoryStats getMemoryStats() {
        Runtime runtime = Runtime.getRuntime();
        double usedMB = (runtime.totalMemory() - runtime.freeMemory()) / MB;
        double maxMB = runtime.maxMemory() / MB;
        return new MemoryStats(usedMB, maxMB, usedMB / maxMB * 100);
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
        public final double usedMB;
        public final double maxMB;
        public final double usagePercentage;

        public MemoryStats(double usedMB, double maxMB, double usagePercentage) {
            this.usedMB = usedMB;
            this.maxMB = maxMB;
            this.usagePercentage = usagePercentage;
        }
    }
}
