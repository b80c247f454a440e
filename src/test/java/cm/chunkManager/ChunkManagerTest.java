/*
 * Drives the plugin end to end through a scripted server: console lines join and move players, run
 * commands, click menu slots, spawn entities and tick, and each test asserts on captured output,
 * menu item text or which chunks are loaded. Every test gets a fresh server in a temporary
 * directory, so config.yml starts from the plugin's defaults. Most expected numbers follow from
 * the default radius 4, a 9×9 square of 81 chunks per player; work finished on later ticks is
 * awaited by polling instead of a fixed count.
 */
package cm.chunkManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cm.chunkManager.components.ChunkAnalyzer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.StandInServer;
import org.bukkit.World;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChunkManagerTest {
    @TempDir
    File dir;
    /**
     * run resets this buffer, so the text run returns holds only the output of its own lines.
     */
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandInServer server;
    ChunkManager plugin;
    World world;
    Path config;

    @BeforeEach
    void load() throws ReflectiveOperationException {
        server = new StandInServer(dir, new PrintStream(output, true));
        // Loading enables the plugin, so config.yml already exists when the tests edit it.
        plugin = (ChunkManager) server.load();
        world = Bukkit.getWorlds().get(0);
        config = dir.toPath().resolve("plugins/ChunkManager/config.yml");
    }

    String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.console(line);
            // One tick after each line lets work scheduled by that line run before the next line.
            ticks(1);
        }
        return output.toString();
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    /** Ticks until the output holds the text, for work done on later ticks. */
    void expect(String text, String... lines) throws InterruptedException {
        run(lines);
        // Polls for at most 500 ticks with 10 ms sleeps, about five seconds; the assertion message
        // carries the whole output on failure.
        for (int i = 0; i < 500 && !output.toString().contains(text); i++) {
            Thread.sleep(10);
            ticks(1);
        }
        assertTrue(output.toString().contains(text), output.toString());
    }

    String item(int slot) {
        var meta = server.player("alice").topInventory().getItem(slot).getItemMeta();
        return meta.getDisplayName() + " | " + String.join(" | ", meta.getLore());
    }

    void config(String from, String to) throws IOException {
        // A plain text replace: when from is not in the file, it is rewritten unchanged; the
        // reload then resets the dynamic radius to chunk-radius.
        Files.writeString(config, Files.readString(config).replace(from, to));
        plugin.reloadConfiguration();
    }

    @Test
    void chunkguiOpensEachMenuWithBackAndClose() throws Exception {
        expect("[CONSOLE] Only players can use this command.", "/chunkgui");
        expect("== ChunkManager ==", "join alice 0 0", "alice /chunkgui");
        String[] titles = {"Performance Stats", "Settings", "Region Stats", "Chunk Analyzer"};
        // Back sits at slot 36 in Settings and at 45 in the other three menus.
        int[] backs = {45, 36, 45, 45};
        for (int i = 0; i < 4; i++) {
            expect("== " + titles[i] + " ==\n", "click alice " + (10 + 2 * i));
            expect("== ChunkManager ==\n", "click alice " + backs[i]);
        }
        assertEquals("", run("click alice 40"), "a click below the menu does nothing");
        expect("alice closed the inventory", "click alice 22");
    }

    @Test
    void settingsMaintenanceReloadLanguageAndGarbageCollection() throws Exception {
        expect("[alice] Maintenance mode enabled", "join alice 0 0", "alice /chunkgui", "click alice 12", "click alice 10");
        assertTrue(item(10).contains("Currently: ON"));
        expect("[alice] Maintenance mode disabled", "click alice 10");
        assertTrue(item(10).contains("Currently: OFF"));

        // Overwrites the whole file, so every other key falls back to the ConfigManager defaults
        // after reload.
        Files.writeString(config, "language: fr\ndynamic-radius:\n  enabled: false\n");
        expect("[alice] Configuration reloaded!", "click alice 22");
        assertTrue(item(24).contains("Current: fr") && item(14).contains("Disabled"));

        expect("[alice] Use: /chunklang <code>", "click alice 24");
        // Without op, the server rejects the command on permission before ChunkCommands sees it.
        expect("You lack the permission chunkmanager.admin", "alice /chunklang de");
        expect("Usage: /chunklang <code>", "op alice", "alice /chunklang");
        run("alice /chunklang de", "alice /chunkgui", "click alice 12");
        assertTrue(item(24).contains("Current: de") && Files.readString(config).contains("language: de"));

        String freed = "(?s).*\\[alice] Freed [\\d.]+ MB\\. Memory in use: [\\d.]+/[\\d.]+ MB.*";
        assertTrue(run("click alice 20").matches(freed) && run("alice /chunkgc").matches(freed));
    }

    @Test
    void blacklistedWorldsAndAdvancedFeaturesOff() throws Exception {
        // With the nether blacklisted, the stats, region and analyzer menus checked below must
        // show only world.
        config("blacklisted-worlds: []", "blacklisted-worlds: [world_nether]");
        run("join alice 0 0", "alice /chunkgui");
        for (int slot : new int[] {10, 14, 16}) {
            String menu = run("click alice " + slot, "click alice 45");
            assertTrue(menu.contains(": world |") && !menu.contains("world_nether"), menu);
        }
        config("enabled: true\n", "enabled: false\n");
        for (int slot : new int[] {14, 16}) {
            expect("22: Advanced Features Disabled | Enable in config.yml\n  45: Back\n  53: Close", "click alice " + slot, "click alice 45");
        }
    }

    @Test
    void statsMenuShowsMeasuredFigures() throws Exception {
        // The monster 5000 blocks away loads its own chunk, so 81 chunks around alice plus one
        // make 82, and the monster plus alice make 2 entities.
        run("join alice 0 0", "spawn monster 5000 0", "alice /chunkgui");
        // Sixty ticks cover three cache refreshes and the queued loads at four chunks a tick.
        ticks(60);
        expect("14: Chunk Cache | Queue: 0 | Kept Loaded: 81 | Cache Size: 500\n"
                + "  16: Players & Chunks | Players: 1 | Total Chunks: 82 | Radius: 4\n"
                + "  28: world | Chunks: 82 | Entities: 2\n  29: world_nether | Chunks: 0", "click alice 10");
        assertTrue(output.toString().matches("(?s).*12: Memory Usage \\| [\\d.]+/[\\d.]+ MB \\| Usage: [\\d.]+%.*"));
        assertTrue(item(10).contains(ChatColor.GREEN + "TPS: 20/20.0") && !output.toString().contains("Maint"));
        plugin.setMaintenanceMode(true);
        expect("22: Maintenance Mode | Currently Active", "click alice 45", "click alice 10");
    }

    @Test
    void radiusGrowsUnderFastTicksAndShrinksUnderLag() throws Exception {
        run("join alice 0 0", "alice /chunkgui");
        // The two lines already run added two ticks, so this reaches the monitor's 100th tick,
        // where fast ticks raise the radius from 4 to 5.
        ticks(98);
        expect("12: Chunk Radius | Current: 5", "click alice 12");
        ticks(500);
        // After the 500 ticks the radius sits at its maximum 8; the lagged ticks push the average
        // past 100 ms at the next adjustment, lowering it to 7.
        run("lag 120");
        ticks(99);
        expect("Radius: 7", "click alice 36", "click alice 10");
        assertFalse(item(10).contains(ChatColor.GREEN.toString()), item(10));
    }

    @Test
    void radiusRuleKeepsWithinMinAndMaxAndStaysWhenDisabled() throws IOException {
        String radii = "";
        // From 4: three slow averages give 3, 2 and 2 at the minimum; 100 is not above the slow
        // threshold, so it holds 2; 55 counts as fast, giving 3; the zeros climb to the maximum 8
        // and hold there.
        for (double average : new double[] {101, 101, 101, 100, 55, 0, 0, 0, 0, 0, 0}) {
            plugin.getPerformanceMonitor().adjustRadius(average);
            radii += plugin.getConfigManager().getDynamicRadius();
        }
        assertEquals("32223456788", radii);
        config("enabled: true", "enabled: false");
        plugin.getPerformanceMonitor().adjustRadius(0);
        // The reload reset the radius to 4, and with adjustment disabled it stays there.
        assertEquals(4, plugin.getConfigManager().getDynamicRadius());
    }

    @Test
    void chunksAroundJoiningPlayerAreQueuedThenLoadedExceptInMaintenance() throws IOException {
        run("join alice 0 0");
        ticks(19);
        // Checked just after the first refresh, while the square around alice is still loading
        // four chunks a tick.
        assertEquals(76, plugin.getChunkCache().getQueueSize());
        ticks(20);
        assertEquals(81, world.getLoadedChunks().length);
        // Chunk (-4, 4) lies on the edge of the 9×9 square; (5, 0) is one chunk outside it.
        assertTrue(world.isChunkLoaded(-4, 4) && !world.isChunkLoaded(5, 0));
        config("max-cache-size: 500", "max-cache-size: 50");
        ticks(20);
        // The lower limit trims the kept set at the next refresh, dropping the oldest first.
        assertEquals(50, plugin.getChunkCache().getKeepLoadedSize());
        plugin.setMaintenanceMode(true);
        run("join bob 5000 0");
        ticks(40);
        // Maintenance makes each refresh return early, so nothing around bob is queued or loaded.
        assertTrue(plugin.getChunkCache().getQueueSize() == 0 && !world.isChunkLoaded(313, 0));
    }

    @Test
    void regionsMenuCountsRegionsAndColoursHighActivity() throws Exception {
        run("join alice 0 0");
        for (int region = 1; region <= 11; region++) {
            // Each step spawns 51 animals one region width, 512 blocks, further east, so every
            // such region exceeds 50 entities, and with alice's home region there are region + 1
            // regions.
            for (int i = 0; i < 51; i++) server.console("spawn animal " + region * 512 + " 0");
            if (region != 6 && region != 11) continue;
            expect("10: world | Total Regions: " + (region + 1) + " | Active: 1 | Optimized: 0 | High Activity: "
                    + region, "alice /chunkgui", "click alice 14");
            // The region line's colour turns from gold at 6 high-activity regions to red at 11.
            assertTrue(item(10).startsWith((region == 6 ? ChatColor.GOLD : ChatColor.RED) + "world"));
        }
    }

    @Test
    void optimizeUnloadsColdChunksAndKeepsChunksAroundPlayers() throws Exception {
        config("max: 8", "max: 4");
        run("join alice 0 0", "op alice", "join bob 0 0", "spawn monster 5000 5000", "chest -3000 0");
        ticks(40);
        run("tp alice 160 0", "alice /chunkgui", "click alice 12");
        ticks(40);
        expect("[alice] Unloaded 2 cold chunks in 2 regions", "click alice 16");
        run("tp bob 0 3000");
        ticks(40);
        expect("[alice] Unloaded 81 cold chunks in 4 regions", "alice /optimizechunks");
        // Chunk (14, 4) is within 4 of alice at block x 160, chunk 10; (0, 183) is within 4 of bob
        // at block z 3000, chunk 187; (0, 0) is near neither player, so it was unloaded.
        assertTrue(world.isChunkLoaded(14, 4) && world.isChunkLoaded(0, 183) && !world.isChunkLoaded(0, 0));
        expect("Optimized: 6", "alice /chunkgui", "click alice 14");
        // bob was never made op, so the server refuses him.
        expect("[bob] You lack the permission chunkmanager.admin", "bob /optimizechunks");
    }

    @Test
    void analyzerReportsCurrentChunkAndWorld() throws Exception {
        run("join alice 8 8", "spawn monster 1 1", "spawn monster 2 2", "spawn animal 3 3", "chest 4 4");
        // 2 monsters * 3 + (1 animal + 1 player) * 1 + 1 chest * 2 = 10; priority 10 * 2 + 20 for the player
        expect("[alice] Complexity: 10 (Medium)\n[alice] Priority: 40/100\n[alice] Performance Impact: 5%\n"
                + "[alice] Memory: 92 KB\n[alice] Entities: 2 mobs, 1 passive\n[alice] Tile Entities: 1",
                "spawn monster 900 900", "alice /chunkgui", "click alice 16", "click alice 13");
        // Chunk (6, 6) at block 100 holds only alice: complexity 1, priority 2 + 20 = 22, impact
        // 0.5% and 81920 + 2048 = 83968 bytes, which is 82 KB.
        expect("Complexity: 1 (Low)\n[alice] Priority: 22/100\n[alice] Performance Impact: 0.5%\n[alice] Memory: 82 KB\n"
                + "[alice] Entities: 0 mobs, 0 passive\n[alice] Tile Entities: 0",
                "tp alice 100 100", "alice /chunkgui", "click alice 16", "click alice 13");
        // Eleven loaded chunks: chunk (0, 0) now weighs 6 + 1 + 2 = 9, alice's chunk 1 and the far
        // monster's 3, so the average is 13 / 11 = 1.18; memory is 901120 + 5 × 2048 + 4096 =
        // 915456 bytes, 0.87 MB.
        expect("Total Chunks: 11\n[alice] Avg Complexity: 1.18\n[alice] High Priority: 0\n[alice] Total Mobs: 3\n"
                + "[alice] Tile Entities: 1\n[alice] Memory: 0.87 MB", "alice /chunkgui", "click alice 16", "click alice 19");
    }

    @Test
    void analyzerRulesWeighMonstersOverAnimalsAndCapPriorityAndImpact() {
        for (int i = 0; i < 67; i++) server.console("spawn monster 0 0");
        server.console("spawn animal 16 0");
        ChunkAnalyzer analyzer = plugin.getChunkAnalyzer();
        // The animal at block 16 sits alone in chunk (1, 0), so its complexity is 1.
        assertEquals(1, analyzer.analyzeChunkSync(world.getChunkAt(1, 0)).complexity);
        // 67 monsters weigh 201: priority 402 and impact 100.5% before their caps
        ChunkAnalyzer.ChunkAnalysisData crowded = analyzer.analyzeChunkSync(world.getChunkAt(0, 0));
        assertTrue(crowded.complexity == 201 && crowded.priority == 100 && crowded.performanceImpact == 100);
        String levels = "";
        // Each pair straddles a threshold, showing that each level starts at its threshold value.
        for (int complexity : new int[] {9, 10, 29, 30, 59, 60}) {
            crowded.complexity = complexity;
            levels += crowded.getComplexityLevel() + " ";
        }
        assertEquals("Low Medium Medium High High Extreme ", levels);
    }
}
