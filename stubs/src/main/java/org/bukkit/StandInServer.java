package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;

import org.bukkit.block.BlockState;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server, not a game server: it loads the plug-in that plugin.yml names, ticks on its
 * main thread and runs the README's console lines there. Worlds, chunks, entities and players are
 * plain objects.
 */
public class StandInServer implements Server, BukkitScheduler, PluginManager {
    private final File root;
    private final PrintStream out;
    private final Thread mainThread = Thread.currentThread();
    private final Map<String, WorldImpl> worlds = new LinkedHashMap<>();
    private final Map<String, PlayerImpl> players = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final Sender console = new Sender("CONSOLE");
    private volatile long currentTick;
    private long lag;
    private JavaPlugin plugin;

    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        world("world");
        world("world_nether");
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws ReflectiveOperationException {
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((name, command) ->
                commands.put(name, new PluginCommand(name, command == null ? null : command.get("permission"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + description.get("name")));
        plugin.onEnable();
        out.println(description.get("name") + " enabled");
        return plugin;
    }

    public void run() throws ReflectiveOperationException {
        load();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace(out);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next = Math.max(next + 50_000_000L, System.nanoTime())) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    plugin.onDisable();
                    return;
                }
                console(line);
            }
            tick();
            sleep((next + 50_000_000L - System.nanoTime()) / 1_000_000);
        }
    }

    public void tick() {
        sleep(lag);
        long now = ++currentTick;
        for (Task task : tasks) {
            if (task.next > now) continue;
            if (task.period > 0) task.next += task.period;
            else tasks.remove(task);
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
    }

    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> {
                    players.put(words[1], new PlayerImpl(words[1]));
                    player(words[1]).moveTo(location(words, 2));
                }
                case "tp" -> player(words[1]).moveTo(location(words, 2));
                case "op" -> player(words[1]).op = true;
                case "click" -> {
                    PlayerImpl player = player(words[1]);
                    if (player.open == null) player.show();
                    else callEvent(new InventoryClickEvent(player.open, Integer.parseInt(words[2])));
                }
                case "show" -> player(words[1]).show();
                case "spawn" -> {
                    Location location = location(words, 2);
                    ((ChunkImpl) location.getChunk()).entities.add(switch (words[1]) {
                        case "monster" -> new Mob(location);
                        case "animal" -> new Animal(location);
                        default -> throw new IllegalArgumentException("spawn monster|animal <x> <z> [world]");
                    });
                }
                case "chest" -> ((ChunkImpl) location(words, 1).getChunk()).tiles.add(new BlockState() { });
                case "lag" -> lag = Long.parseLong(words[1]);
                default -> {
                    if (words[0].startsWith("/")) dispatchCommand(console, line.trim().substring(1));
                    else if (words.length > 1 && words[1].startsWith("/")) {
                        dispatchCommand(player(words[0]), line.substring(line.indexOf('/') + 1));
                    } else out.println("Unknown line: " + line);
                }
            }
        } catch (RuntimeException e) {
            out.println("Could not run '" + line + "': " + e.getMessage());
        }
    }

    public PlayerImpl player(String name) {
        return Objects.requireNonNull(players.get(name), "no player named " + name);
    }

    private Location location(String[] words, int index) {
        World world = world(words.length > index + 2 ? words[index + 2] : "world");
        return new Location(world, Double.parseDouble(words[index]), 64, Double.parseDouble(words[index + 1]));
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, WorldImpl::new);
    }

    private void callEvent(Object event) {
        handlers.forEach((method, listener) -> {
            try {
                if (method.getParameterTypes()[0].isInstance(event)) method.invoke(listener, event);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace(out);
            }
        });
    }

    private static long chunkKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    private static void sleep(long millis) {
        try {
            if (millis > 0) Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // Returns a snapshot, where the server API returns a view that follows players joining and
        // leaving.
        return List.copyOf(players.values());
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * Neither the size nor the title is checked, unlike the server API, which throws for a size
     * that is not a multiple of 9 from 9 to 54.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new InventoryImpl(owner, title, new ItemStack[size]);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return false;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage("You lack the permission " + command.getPermission() + " for /" + words[0]);
            return true;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * The owner is ignored, where the server API's manager throws for a plug-in that is not
     * enabled.
     */
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.put(method, listener);
        }
    }

    public BukkitTask runTask(Plugin owner, Runnable runnable) {
        return runTaskTimer(owner, runnable, 1, 0);
    }

    public BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
        Task task = new Task();
        task.runnable = runnable;
        task.period = period;
        task.next = currentTick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    /**
     * Runs the runnable on the common fork-join pool and returns a Task tied to nothing, unlike
     * the server API, whose returned task refers to the scheduled work.
     */
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable runnable) {
        CompletableFuture.runAsync(runnable);
        return new Task();
    }

    private static final class Task implements BukkitTask {
        private Runnable runnable;
        private long period;
        private long next;
    }

    private record Mob(Location getLocation) implements Monster { }

    private record Animal(Location getLocation) implements Animals { }

    private record InventoryImpl(InventoryHolder getHolder, String title, ItemStack[] items) implements Inventory {
        public ItemStack getItem(int index) {
            return items[index];
        }

        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }

        public void clear() {
            Arrays.fill(items, null);
        }
    }

    /** The console, or a player: prints what it receives, colour codes left out. */
    public class Sender implements CommandSender {
        private final String name;
        volatile boolean op = true;

        Sender(String name) {
            this.name = name;
        }

        String getName() {
            return name;
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + ChatColor.stripColor(message));
        }

        /**
         * Grants any permission exactly when op is set, without looking up the permission name as
         * the server API does.
         */
        public boolean hasPermission(String permission) {
            return op;
        }
    }

    public class PlayerImpl extends Sender implements Player {
        private volatile Location location;
        private InventoryImpl open;

        PlayerImpl(String name) {
            super(name);
            op = false;
        }

        void moveTo(Location target) {
            location = target;
            target.getChunk();
            out.println(getName() + " is at " + target.getBlockX() + " " + target.getBlockZ() + " in " + target.getWorld().getName());
        }

        /** For tests. */
        public Inventory topInventory() {
            return open;
        }

        void show() {
            out.println(open == null ? getName() + " has no inventory open" : "== " + ChatColor.stripColor(open.title) + " ==");
            for (int slot = 0; open != null && slot < open.items.length; slot++) {
                ItemStack item = open.items[slot];
                if (item == null || item.getType() == Material.GRAY_STAINED_GLASS_PANE) continue;
                ItemMeta meta = item.getItemMeta();
                String lore = meta.getLore() == null ? "" : " | " + String.join(" | ", meta.getLore());
                out.println(ChatColor.stripColor("  " + slot + ": " + meta.getDisplayName() + lore));
            }
        }

        public Location getLocation() {
            return location;
        }

        /**
         * Fixed at true; the server API reports whether the player is still connected.
         */
        public boolean isOnline() {
            return true;
        }

        public InventoryView openInventory(Inventory inventory) {
            open = (InventoryImpl) inventory;
            show();
            return new InventoryView() { };
        }

        public void closeInventory() {
            open = null;
            out.println(getName() + " closed the inventory");
        }
    }

    private class WorldImpl implements World {
        private final String name;
        private final Map<Long, ChunkImpl> chunks = new ConcurrentHashMap<>();
        private final Set<Long> loaded = ConcurrentHashMap.newKeySet();

        WorldImpl(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Chunk getChunkAt(int x, int z) {
            long key = chunkKey(x, z);
            Chunk chunk = chunks.computeIfAbsent(key, k -> new ChunkImpl(this, x, z, new CopyOnWriteArrayList<>(), new CopyOnWriteArrayList<>()));
            loaded.add(key);
            return chunk;
        }

        public boolean isChunkLoaded(int x, int z) {
            return loaded.contains(chunkKey(x, z));
        }

        public Chunk[] getLoadedChunks() {
            return loaded.stream().map(chunks::get).toArray(Chunk[]::new);
        }

        public List<Entity> getEntities() {
            return Arrays.stream(getLoadedChunks()).flatMap(chunk -> Arrays.stream(chunk.getEntities())).toList();
        }

        /** Entities are read on the main thread only. */
        public List<Player> getPlayers() {
            if (!isPrimaryThread()) throw new IllegalStateException("Asynchronous entity access");
            return players.values().stream().filter(p -> p.location.getWorld() == this).map(Player.class::cast).toList();
        }
    }

    private record ChunkImpl(WorldImpl getWorld, int getX, int getZ, List<Entity> entities, List<BlockState> tiles)
            implements Chunk {
        private Stream<Player> players() {
            return getWorld.getPlayers().stream().filter(p ->
                    p.getLocation().getBlockX() >> 4 == getX && p.getLocation().getBlockZ() >> 4 == getZ);
        }

        public Entity[] getEntities() {
            return Stream.concat(entities.stream(), players()).toArray(Entity[]::new);
        }

        public BlockState[] getTileEntities() {
            return tiles.toArray(new BlockState[0]);
        }

        /** Like a server's, this refuses while a player stands in the chunk. */
        public boolean unload() {
            return players().findAny().isEmpty() && getWorld.loaded.remove(chunkKey(getX, getZ));
        }
    }
}
