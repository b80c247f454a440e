/*
 * Gets chunks as CompletableFutures. On Paper servers it calls World.getChunkAtAsync; otherwise,
 * or if that call throws, it loads the chunk with getChunkAt on the main thread. The Paper check
 * and the reflected method are each looked up once and cached in static fields. loadChunkAsync
 * chains on that future and hands the callback back to the main thread.
 */
package cm.chunkManager.utils;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public final class ChunkUtils {
    /**
     * Stays null until the first isPaperServer call; finding either of the two probed class names
     * counts as Paper.
     */
    private static Boolean paperAvailable = null;
    private static Method getChunkAtAsyncMethod = null;
    
    private ChunkUtils() {
    }
    
    public static boolean isPaperServer() {
        if (paperAvailable == null) {
            try {
                Class.forName("com.destroystokyo.paper.PaperConfig");
                paperAvailable = true;
            } catch (ClassNotFoundException e) {
                try {
                    Class.forName("io.papermc.paper.configuration.Configuration");
                    paperAvailable = true;
                } catch (ClassNotFoundException e2) {
                    paperAvailable = false;
                }
            }
        }
        return paperAvailable;
    }
    
    @SuppressWarnings("unchecked")
    public static CompletableFuture<Chunk> getChunkAtAsync(World world, int x, int z, JavaPlugin plugin) {
        if (isPaperServer()) {
            try {
                // Paper's async API is called reflectively so the plugin still runs on plain Bukkit
                if (getChunkAtAsyncMethod == null) {
                    getChunkAtAsyncMethod = World.class.getMethod("getChunkAtAsync", int.class, int.class);
                }
                // The cast is unchecked, and any exception from the lookup or the call is caught
                // below so the sync path is used instead.
                return (CompletableFuture<Chunk>) getChunkAtAsyncMethod.invoke(world, x, z);
            } catch (Exception e) {
                return getChunkSync(world, x, z, plugin);
            }
        } else {
            return getChunkSync(world, x, z, plugin);
        }
    }
    
    private static CompletableFuture<Chunk> getChunkSync(World world, int x, int z, JavaPlugin plugin) {
        CompletableFuture<Chunk> future = new CompletableFuture<>();
        // On the main thread the chunk is loaded at once and the future is returned already
        // complete; on any other thread completion waits for the scheduled main-thread task.
        if (plugin.getServer().isPrimaryThread()) {
            future.complete(world.getChunkAt(x, z));
        } else {
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                future.complete(world.getChunkAt(x, z));
            });
        }
        return future;
    }
    
    public static void loadChunkAsync(World world, int x, int z, JavaPlugin plugin, Runnable callback) {
        // thenRun fires only if the future completes normally, and a null callback is skipped.
        getChunkAtAsync(world, x, z, plugin).thenRun(() -> {
            if (callback != null) {
                plugin.getServer().getScheduler().runTask(plugin, callback);
            }
        });
    }
}
