/*
 * Plugin entry point that builds each component once on enable, starts the timer-driven
 * performance monitor and chunk cache, registers the menu click listener and routes four commands
 * to one shared executor. Components hold this plugin and reach one another only through the
 * getters here, so they must not read a sibling in their own constructor beyond what is already
 * built. Maintenance mode is a plain flag kept here; the chunk cache's refresh reads it and skips
 * its work while it is set.
 */
package cm.chunkManager;

import cm.chunkManager.commands.ChunkCommands;
import cm.chunkManager.components.ChunkAnalyzer;
import cm.chunkManager.components.ChunkCache;
import cm.chunkManager.components.PerformanceMonitor;
import cm.chunkManager.components.RegionOptimizer;
import cm.chunkManager.gui.GuiManager;
import cm.chunkManager.utils.ConfigManager;
import cm.chunkManager.utils.MemoryManager;

import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public class ChunkManager extends JavaPlugin {

    private ConfigManager configManager;
    private MemoryManager memoryManager;
    private PerformanceMonitor performanceMonitor;
    private ChunkCache chunkCache;
    private ChunkAnalyzer chunkAnalyzer;
    private RegionOptimizer regionOptimizer;
    private GuiManager guiManager;
    private boolean maintenanceMode;

    @Override
    public void onEnable() {
        // Bukkit writes config.yml only when it is absent, so an edited file survives; this must
        // come before ConfigManager is built, since its constructor reads chunk-radius.
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        memoryManager = new MemoryManager();
        performanceMonitor = new PerformanceMonitor(this);
        chunkCache = new ChunkCache(this);
        chunkAnalyzer = new ChunkAnalyzer();
        regionOptimizer = new RegionOptimizer(this);
        guiManager = new GuiManager();

        // Both schedule repeating tasks on the server scheduler, so neither does any work until
        // the server ticks after enable.
        performanceMonitor.start();
        chunkCache.start();
        getServer().getPluginManager().registerEvents(guiManager, this);
        ChunkCommands commands = new ChunkCommands(this);
        for (String name : new String[] {"chunkgui", "optimizechunks", "chunkgc", "chunklang"}) {
            // Bukkit's getCommand returns null for a name not declared in plugin.yml, so each of
            // these four names must be declared there.
            getCommand(name).setExecutor(commands);
        }
    }

    /** Re-reads config.yml; the radius starts again at chunk-radius. */
    public void reloadConfiguration() {
        reloadConfig();
        // reloadConfig must come first; otherwise load would read chunk-radius from the old
        // in-memory config.
        configManager.load();
    }

    public boolean isWorldBlacklisted(World world) {
        // Matches the world name exactly against blacklisted-worlds; an absent key yields an empty
        // list, so no world is blacklisted.
        return configManager.getBlacklistedWorlds().contains(world.getName());
    }

    public boolean isMaintenanceMode() {
        return maintenanceMode;
    }

    public void setMaintenanceMode(boolean maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MemoryManager getMemoryManager() {
        return memoryManager;
    }

    public PerformanceMonitor getPerformanceMonitor() {
        return performanceMonitor;
    }

    public ChunkCache getChunkCache() {
        return chunkCache;
    }

    public ChunkAnalyzer getChunkAnalyzer() {
        return chunkAnalyzer;
    }

    public RegionOptimizer getRegionOptimizer() {
        return regionOptimizer;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }
}
