/*
 * A thin reader over the plugin's live FileConfiguration: each getter except the radius looks its
 * key up on every call, so values reread by reloadConfig take effect at once, and a missing key
 * falls back to the default written here. The dynamic radius is the only value held; load resets
 * it, setDynamicRadius stores what it is given, and the performance monitor keeps it within min
 * and max.
 */
package cm.chunkManager.utils;

import cm.chunkManager.ChunkManager;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads config.yml as last loaded. Only the dynamic radius is held here: it starts at chunk-radius
 * and the performance monitor moves it.
 */
public class ConfigManager {

    private final ChunkManager plugin;
    private int dynamicRadius;

    public ConfigManager(ChunkManager plugin) {
        this.plugin = plugin;
        // Reads at construction, so the plugin's config must already be in place when this is
        // built.
        load();
    }

    public void load() {
        // Defaults to 4 when chunk-radius is absent; the value is not clamped to
        // dynamic-radius.min or max.
        dynamicRadius = config().getInt("chunk-radius", 4);
    }

    private FileConfiguration config() {
        return plugin.getConfig();
    }

    public int getDynamicRadius() {
        return dynamicRadius;
    }

    public void setDynamicRadius(int dynamicRadius) {
        this.dynamicRadius = dynamicRadius;
    }

    public boolean isDynamicRadiusEnabled() {
        return config().getBoolean("dynamic-radius.enabled", true);
    }

    public int getMinRadius() {
        return config().getInt("dynamic-radius.min", 2);
    }

    public int getMaxRadius() {
        return config().getInt("dynamic-radius.max", 8);
    }

    public int getMaxCacheSize() {
        return config().getInt("max-cache-size", 500);
    }

    public String getLanguage() {
        return config().getString("language", "en");
    }

    public List<String> getBlacklistedWorlds() {
        return config().getStringList("blacklisted-worlds");
    }
}
