/*
 * Runs a per-player jump-and-run on the server: two wool blocks in a randomly chosen color float
 * in the air, and each counted landing on one of them clears the other and spawns a replacement
 * within jumping range, until the 30th counted landing ends the run. Sessions sit in
 * activeSessions keyed by player UUID, and an end-of-tick handler calls checkPlayerMovement and
 * then checkPlayerFalling on each one, dropping sessions whose teleportedToSpawn flag is set or
 * whose player is no longer online. The zone corners pos1 and pos2 and the spawn point are static
 * state shared by all sessions. Commands set them, ConfigManager saves them to a properties file,
 * and each session's block search reads them. Finished times feed playerStats and the sorted
 * globalLeaderboard, which are stored in a second properties file and shown by /leaderboard.
 */
package com.velronia.jumpandrun;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Used as the mod's initializer. All sessions, zone settings and leaderboard data are static
 * fields, so one set is shared by every player and world on the server.
 */
public class Jumpandrun implements ModInitializer {
    /**
     * Holds at most one session per player UUID. The tick, command, block-use and disconnect
     * handlers all read and change it, and isPositionOccupiedByOtherPlayers scans it so that
     * sessions avoid each other's blocks.
     */
    private static final Map<UUID, JumpRunSession> activeSessions = new HashMap<>();
    /**
     * Ten color names, one picked at random for each new session, so two players can share a
     * color. Each name must match a case in getWoolBlock; any other name would fall through to the
     * default block.
     */
    private static final List<String> PLAYER_COLORS = Arrays.asList(
            "white", "red", "blue", "green", "yellow", "purple", "orange", "pink", "cyan", "lime"
    );

    // Zone und Spawn Management
    private static class_2338 pos1 = null;
    /**
     * pos1 and pos2 are opposite corners of the zone and may be given in any order, because every
     * reader takes min and max per axis. While either one is null, block searches fall back to the
     * area around the player and the fall check uses a fixed height.
     */
    private static class_2338 pos2 = null;
    /**
     * When set, both a fall and a finish teleport the player to the centre of this position, one
     * block up. When null, the session's respawnPos is used instead.
     */
    private static class_2338 spawnPoint = null;

    // Debug-Modus für übersichtliche Server-Logs
    private static boolean debugMode = false;

    // Utility-Methoden
    public static void debugPrint(String message) {
        // Output only appears while debugMode is true. onInitialize sets it to false, and only the
        // debug subcommand toggles it.
        if (debugMode) System.out.println("[DEBUG] " + message);
    }

    /**
     * Also gated by debugMode, so the record messages from savePlayerTime are silent by default.
     */
    public static void infoPrint(String message) {
        if (debugMode) System.out.println("[INFO] " + message);
    }

    /**
     * Gated by debugMode like the others, so config and leaderboard load or save errors reported
     * through here print nothing unless debug mode is on.
     */
    public static void errorPrint(String message) {
        if (debugMode) System.err.println("[ERROR] " + message);
    }

    // Config- und Leaderboard-Dateien
    private static final File CONFIG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "jumpandrun.properties");
    /**
     * Both files live in the loader's config directory. The paths are resolved once, when the
     * class is initialized.
     */
    private static final File LEADERBOARD_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "jumpandrun_times.properties");

    // Jump and Run Ziel: 30 Blöcke
    private static final int TOTAL_BLOCKS_TO_WIN = 30;

    /**
     * Keyed by the player's display name string, not by UUID. It is rebuilt from the file on load
     * and updated on every finished run.
     */
    private static Map<String, PlayerStats> playerStats = new HashMap<>();
    /**
     * Holds every completion, not one entry per player, so one player can fill several places. It
     * is re-sorted ascending by timeMs after each load and each added time.
     */
    private static List<LeaderboardEntry> globalLeaderboard = new ArrayList<>();

    // Leaderboard-Eintrag
    static class LeaderboardEntry {
        public String playerName;
        public long timeMs;
        public String formattedTime;

        /**
         * formattedTime is computed once here from timeMs. Changing timeMs later would leave the
         * two out of step.
         */
        public LeaderboardEntry(String playerName, long timeMs) {
            this.playerName = playerName;
            this.timeMs = timeMs;
            this.formattedTime = formatTime(timeMs);
        }

        /**
         * Splits milliseconds into minutes, seconds and a 3-digit remainder. Example: 83456 gives
         * seconds 83 and ms 456, then minutes 1 and seconds 23, so "1:23.456"; 5042 gives "5.042".
         */
        public static String formatTime(long milliseconds) {
            long seconds = milliseconds / 1000;
            long ms = milliseconds % 1000;
            long minutes = seconds / 60;
            seconds %= 60;

            // Seconds are zero-padded to two digits only when a minute part is shown.
            if (minutes > 0) {
                return String.format("%d:%02d.%03d", minutes, seconds, ms);
            } else {
                return String.format("%d.%03d", seconds, ms);
            }
        }
    }

    // Spieler-Statistiken
    static class PlayerStats {
        public String playerName;
        /**
         * Starts at Long.MAX_VALUE so that the first recorded time always counts as the best.
         */
        public long bestTimeMs = Long.MAX_VALUE;
        public String bestTimeFormatted = "Keine Zeit";
        public int totalCompletions = 0;

        public PlayerStats(String playerName) {
            this.playerName = playerName;
        }

        /**
         * Increments totalCompletions on every call, record or not. Each finished run and each
         * loaded file entry calls it exactly once.
         */
        public void updateBestTime(long timeMs) {
            if (timeMs < bestTimeMs) {
                bestTimeMs = timeMs;
                bestTimeFormatted = LeaderboardEntry.formatTime(timeMs);
            }
            totalCompletions++;
        }
    }

    // Config Manager (Properties-basiert)
    static class ConfigManager {
        /**
         * One Properties object is kept for the life of the class. saveConfig writes into it
         * instead of a fresh object, so keys loaded earlier stay in the file even when the
         * matching field is null.
         */
        private static Properties config = new Properties();

        /**
         * Each key holds three comma-separated integers in the order saveConfig writes them. Any
         * parse error is caught below, and positions already assigned before the failing key keep
         * their new values.
         */
        static void loadConfig() {
            if (CONFIG_FILE.exists()) {
                try (FileInputStream fis = new FileInputStream(CONFIG_FILE)) {
                    config.load(fis);

                    if (config.containsKey("pos1")) {
                        // A value with fewer than three parts throws an index exception here, and
                        // a non-number throws in parseInt. Both end up in the catch below.
                        String[] coords = config.getProperty("pos1").split(",");
                        pos1 = new class_2338(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), Integer.parseInt(coords[2]));
                    }

                    if (config.containsKey("pos2")) {
                        String[] coords = config.getProperty("pos2").split(",");
                        pos2 = new class_2338(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), Integer.parseInt(coords[2]));
                    }

                    if (config.containsKey("spawnpoint")) {
                        String[] coords = config.getProperty("spawnpoint").split(",");
                        spawnPoint = new class_2338(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), Integer.parseInt(coords[2]));
                    }

                    debugPrint("[JumpAndRun] Config geladen!");
                } catch (Exception e) {
                    errorPrint("[JumpAndRun] FEHLER beim Laden der Config: " + e.getMessage());
                }
            } else {
                debugPrint("[JumpAndRun] Keine Config gefunden, erstelle neue...");
                // At startup all three positions are still null, so this writes a file that holds
                // only the header comment.
                saveConfig();
            }
        }

        /**
         * Opening the stream truncates the file before store rewrites it, so a failure in between
         * leaves the file empty. Null fields skip their key, which keeps any earlier value.
         */
        static void saveConfig() {
            try (FileOutputStream fos = new FileOutputStream(CONFIG_FILE)) {
                if (pos1 != null) {
                    config.setProperty("pos1", pos1.method_10263() + "," + pos1.method_10264() + "," + pos1.method_10260());
                }
                if (pos2 != null) {
                    config.setProperty("pos2", pos2.method_10263() + "," + pos2.method_10264() + "," + pos2.method_10260());
                }
                if (spawnPoint != null) {
                    config.setProperty("spawnpoint", spawnPoint.method_10263() + "," + spawnPoint.method_10264() + "," + spawnPoint.method_10260());
                }

                config.store(fos, "JumpAndRun Configuration");
                debugPrint("[JumpAndRun] Config gespeichert!");
            } catch (Exception e) {
                System.err.println("[JumpAndRun] FEHLER beim Speichern der Config: " + e.getMessage());
            }
        }
    }

    /**
     * State for one player's run. It keeps the two live block positions, the block last counted so
     * that one block cannot score twice in a row, the landing count, and the teleportedToSpawn
     * flag that tells the tick loop to drop it.
     */
    public static class JumpRunSession {
        /**
         * Both are null until spawnBlocksInAir assigns them. After that, nextStep replaces
         * whichever one the player did not stand on.
         */
        private class_2338 currentBlock1, currentBlock2;
        /**
         * Where the player stood when the session was created. It is used only as the search
         * centre when no zone is set.
         */
        private final class_243 startPos;
        /**
         * Fallback destination for falls and finishes while spawnPoint is null. Callers pass a
         * position that is already offset, so it is used unchanged.
         */
        private final class_243 respawnPos;
        /**
         * One generator per session, shared by both zone searches. findAirSpace makes its own
         * instead.
         */
        private final Random random = new Random();
        /**
         * Block position seen on the last tick. Matching it skips all landing checks while the
         * player stays inside the same block.
         */
        private class_2338 lastPlayerPos = null;
        private final String playerColor;
        private class_2338 lastStoodOnBlock = null;  // An welchem Block stand der Spieler als letztes
        public boolean teleportedToSpawn = false;  // Session beendet (gefallen oder geschafft)
        private final long startTime;  // Startzeit des Jump and Run
        private int blockCounter = 0;   // Anzahl erreichter Blöcke
        private long lastHudUpdate = 0;  // Für HUD-Update Throttling

        /**
         * The clock starts here, so the reported time also covers block placement and the start
         * teleport that follow.
         */
        public JumpRunSession(class_243 startPos, class_243 respawnPos, String playerColor) {
            this.startPos = startPos;
            this.respawnPos = respawnPos;
            this.playerColor = playerColor;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Shows the elapsed time and landing count. Example: 65 s with 12 landings shows
         * "1:05.000" and "12/30".
         */
        public void updateHUD(class_3222 player) {
            long currentTime = System.currentTimeMillis();
            // checkPlayerMovement calls this every tick. The 100 ms guard limits updates to about
            // every second tick at the usual 20 ticks per second.
            if (currentTime - lastHudUpdate < 100) return;
            lastHudUpdate = currentTime;

            long elapsedTime = currentTime - startTime;
            String timeFormatted = LeaderboardEntry.formatTime(elapsedTime);
            String hudText = String.format("§a⏱ Zeit: §f%s §a| §eBlock: §f%d§7/§f%d",
                    timeFormatted, blockCounter, TOTAL_BLOCKS_TO_WIN);
            player.method_7353(class_2561.method_43470(hudText), true);
        }

        public long getElapsedTime() { return System.currentTimeMillis() - startTime; }
        public int getBlockCounter() { return blockCounter; }
        public String getPlayerColor() { return playerColor; }

        /**
         * Ends the run once the player is more than 10 blocks below the zone's lower corner.
         * Example: with corners at Y 100 and 120, the limit is Y < 90. Without a full zone the
         * limit is Y < 0. The tick loop calls this after checkPlayerMovement, so a run finished in
         * the same tick returns at the guard.
         */
        public void checkPlayerFalling(class_3222 player) {
            if (teleportedToSpawn) return;
            double playerY = player.method_23318();
            if (pos1 != null && pos2 != null) {
                int minY = Math.min(pos1.method_10264(), pos2.method_10264());
                if (playerY < minY - 10) {
                    teleportToSpawn(player);
                    // The flag is set after teleporting, and the tick loop removes the session on
                    // its next pass.
                    teleportedToSpawn = true;
                }
            } else if (playerY < 0) {
                teleportToSpawn(player);
                teleportedToSpawn = true;
            }
        }

        // Die Session wird anschließend im Tick-Loop über teleportedToSpawn entfernt
        private void teleportToSpawn(class_3222 player) {
            // The centre offsets of 0.5 and the +1 height put the player on top of the spawn
            // block. This must match the same offsets in completeJumpRun.
            if (spawnPoint != null) {
                player.method_14251(player.method_51469(), spawnPoint.method_10263() + 0.5, spawnPoint.method_10264() + 1, spawnPoint.method_10260() + 0.5, player.method_36454(), player.method_36455());
                player.method_7353(class_2561.method_43470("§cDu bist runtergefallen! Jump and Run beendet. Zurück zum Spawnpoint teleportiert."), false);
            } else {
                player.method_14251(player.method_51469(), respawnPos.field_1352, respawnPos.field_1351, respawnPos.field_1350, player.method_36454(), player.method_36455());
                player.method_7353(class_2561.method_43470("§cDu bist runtergefallen! Jump and Run beendet. Zurück zur Druckplatte teleportiert."), false);
            }
            player.field_6017 = 0;
            player.method_18800(0, 0, 0);
            // Clears both wool blocks. The session stays in activeSessions until the tick loop
            // sees the flag.
            cleanup(player.method_51469());
            debugPrint("[JumpAndRun] Session für " + player.method_5477().getString() + " beendet (runtergefallen)");
        }

        /**
         * The HUD update runs before the position guard, so the timer keeps counting while the
         * player stands still. A landing counts only when the block under the player is one of the
         * two current blocks and is not lastStoodOnBlock. Example: spawnBlocksInAir presets
         * lastStoodOnBlock to block 1, so starting on it scores nothing, and jumping to block 2
         * makes the count 1.
         */
        public void checkPlayerMovement(class_3222 player) {
            if (teleportedToSpawn) return;
            updateHUD(player);
            class_2338 playerPos = player.method_24515();
            // Comparing block positions means small moves inside one block cost nothing.
            if (lastPlayerPos != null && lastPlayerPos.equals(playerPos)) return;
            lastPlayerPos = playerPos;

            class_2338 belowPlayer = playerPos.method_10074();
            if (belowPlayer.equals(currentBlock1) || belowPlayer.equals(currentBlock2)) {
                // Jumping in place on the same block, or dropping back onto it, does not score
                // again.
                if (lastStoodOnBlock != null && lastStoodOnBlock.equals(belowPlayer)) return;

                lastStoodOnBlock = belowPlayer;
                // The count rises only here, once per landing that passes the checks above.
                blockCounter++;

                // The 30th counted landing ends the run before nextStep, so no block is spawned
                // for it.
                if (blockCounter >= TOTAL_BLOCKS_TO_WIN) {
                    completeJumpRun(player);
                    return;
                }

                player.method_7353(class_2561.method_43470("§aBlock " + blockCounter + "/" + TOTAL_BLOCKS_TO_WIN + " erreicht! Nächster Block..."), true);
                debugPrint("[JumpAndRun] Spieler " + player.method_5477().getString() + " erreichte Block " + blockCounter + "/" + TOTAL_BLOCKS_TO_WIN);
                // This passes the player's own block position, and nextStep looks one block below
                // it again to find which block is the anchor.
                nextStep(player.method_51469(), playerPos);
            }
        }

        /**
         * The time is read first, so cleanup, the teleport and the file write are not added to it.
         * The blocks are cleared before the teleport, and the flag is set last so the tick loop
         * drops the session on its next pass.
         */
        private void completeJumpRun(class_3222 player) {
            long finalTime = getElapsedTime();
            String timeFormatted = LeaderboardEntry.formatTime(finalTime);
            cleanup(player.method_51469());

            if (spawnPoint != null) {
                player.method_14251(player.method_51469(), spawnPoint.method_10263() + 0.5, spawnPoint.method_10264() + 1, spawnPoint.method_10260() + 0.5, player.method_36454(), player.method_36455());
            } else {
                player.method_14251(player.method_51469(), respawnPos.field_1352, respawnPos.field_1351, respawnPos.field_1350, player.method_36454(), player.method_36455());
            }

            player.field_6017 = 0;
            player.method_18800(0, 0, 0);
            // An empty line that separates the result from earlier chat.
            player.method_7353(class_2561.method_43470(""), false);
            player.method_7353(class_2561.method_43470("§a§l🎉 JUMP AND RUN GESCHAFFT! 🎉"), false);
            player.method_7353(class_2561.method_43470("§e⏱ Deine Zeit: §f" + timeFormatted), false);

            // The display name is the key for both playerStats and the stored file.
            savePlayerTime(player.method_5477().getString(), finalTime);
            teleportedToSpawn = true;
            debugPrint("[JumpAndRun] " + player.method_5477().getString() + " hat das Jump and Run in " + timeFormatted + " geschafft!");
        }

        /**
         * The block under the player becomes the anchor. The other block is set to air, and a new
         * one is searched near the anchor. The old field still holds the cleared position during
         * the search, so its equals and isTooClose checks keep the new block off that cell and its
         * neighbours. If the player is on neither block, nothing changes.
         */
        public void nextStep(class_1937 world, class_2338 playerPos) {
            class_2338 newBlockPos = null;
            class_2248 woolBlock = getWoolBlock();
            class_2338 playerBlockPos = playerPos.method_10074();
            if (playerBlockPos.equals(currentBlock1)) {
                // Clearing happens before the search, so this cell counts as air again for
                // isAirSpace. The position checks against the old field still reject it.
                world.method_8501(currentBlock2, class_2246.field_10124.method_9564());
                newBlockPos = findAirSpaceNearBlock(world, currentBlock1);
                if (newBlockPos != null) {
                    currentBlock2 = newBlockPos;
                    world.method_8501(currentBlock2, woolBlock.method_9564());
                    debugPrint("[JumpAndRun] Neuer Block 2 gespawnt bei: " + currentBlock2);
                } else debugPrint("[JumpAndRun] FEHLER: Konnte keinen neuen Block 2 spawnen!");
            } else if (playerBlockPos.equals(currentBlock2)) {
                world.method_8501(currentBlock1, class_2246.field_10124.method_9564());
                newBlockPos = findAirSpaceNearBlock(world, currentBlock2);
                if (newBlockPos != null) {
                    currentBlock1 = newBlockPos;
                    world.method_8501(currentBlock1, woolBlock.method_9564());
                    debugPrint("[JumpAndRun] Neuer Block 1 gespawnt bei: " + currentBlock1);
                } else debugPrint("[JumpAndRun] FEHLER: Konnte keinen neuen Block 1 spawnen!");
            }
        }

        /**
         * The same test checkPlayerMovement uses, taking the player's block position rather than
         * the block below it.
         */
        public boolean isPlayerOnBlock(class_2338 playerPos) {
            class_2338 belowPlayer = playerPos.method_10074();
            return belowPlayer.equals(currentBlock1) || belowPlayer.equals(currentBlock2);
        }

        /**
         * Finds both positions before placing anything, so a failure leaves the world unchanged.
         * On false the callers remove the session.
         */
        public boolean spawnBlocksInAir(class_1937 world) {
            debugPrint("[JumpAndRun] Suche ersten Block...");
            currentBlock1 = findAirSpaceInZone(world);
            if (currentBlock1 == null) {
                debugPrint("[JumpAndRun] FEHLER: Konnte ersten Block nicht platzieren!");
                return false;
            }
            debugPrint("[JumpAndRun] Erster Block gefunden: " + currentBlock1);
            debugPrint("[JumpAndRun] Suche zweiten Block...");
            // currentBlock1 is already assigned here, so this search rejects its exact cell and
            // its neighbours.
            currentBlock2 = findAirSpaceNearBlock(world, currentBlock1);
            if (currentBlock2 == null) {
                debugPrint("[JumpAndRun] FEHLER: Konnte zweiten Block nicht platzieren!");
                return false;
            }
            debugPrint("[JumpAndRun] Zweiter Block gefunden: " + currentBlock2);
            class_2248 woolBlock = getWoolBlock();
            world.method_8501(currentBlock1, woolBlock.method_9564());
            world.method_8501(currentBlock2, woolBlock.method_9564());
            // Marks the start block as already stood on. startJumpRun teleports the player onto
            // it, and that first touch must not score.
            lastStoodOnBlock = currentBlock1;
            debugPrint("[JumpAndRun] Beide Blöcke erfolgreich gespawnt! Startblock: " + currentBlock1);
            return true;
        }

        /**
         * Makes 500 random tries inside the zone. The first 300 aim at the upper half, and the
         * rest aim near the bottom.
         */
        private class_2338 findAirSpaceInZone(class_1937 world) {
            // Without a complete zone, findAirSpace searches around the start position within the
            // given radius of 3 instead.
            if (pos1 == null || pos2 == null) return findAirSpace(world, startPos, 3);
            int minX = Math.min(pos1.method_10263(), pos2.method_10263());
            int maxX = Math.max(pos1.method_10263(), pos2.method_10263());
            int minY = Math.min(pos1.method_10264(), pos2.method_10264());
            int maxY = Math.max(pos1.method_10264(), pos2.method_10264());
            int minZ = Math.min(pos1.method_10260(), pos2.method_10260());
            int maxZ = Math.max(pos1.method_10260(), pos2.method_10260());
            // The Math.max never changes the result because maxY >= minY, so this is the midpoint.
            // Example: minY 60 and maxY 100 give 80.
            int preferredMinY = Math.max(minY, minY + (maxY - minY) / 2);

            for (int attempts = 0; attempts < 500; attempts++) {
                int x, y, z;
                // Continuing the example: the first phase draws y from 80 to 100 and caps it at
                // 85, so 85 comes up for 16 of 21 draws. The second phase draws 60 to 100 and caps
                // at 70, so 70 comes up for 31 of 41 draws.
                if (attempts < 300) {
                    // The bound is width + 1, which is at least 1 because maxX >= minX, so nextInt
                    // never gets a zero or negative bound.
                    x = minX + random.nextInt(maxX - minX + 1);
                    y = Math.min(preferredMinY + random.nextInt(maxY - preferredMinY + 1), preferredMinY + 5);
                    z = minZ + random.nextInt(maxZ - minZ + 1);
                } else {
                    x = minX + random.nextInt(maxX - minX + 1);
                    y = Math.min(minY + random.nextInt(maxY - minY + 1), minY + 10);
                    z = minZ + random.nextInt(maxZ - minZ + 1);
                }
                class_2338 testPos = new class_2338(x, y, z);
                if (attempts % 100 == 0) debugPrint("[JumpAndRun] [V3] Versuch " + attempts + ": Teste Position " + x + "," + y + "," + z);
                // Rejects a candidate unless it has three air cells stacked, is neither current
                // block, is not beside or in the same column as either one, and is not another
                // session's block.
                if (isAirSpace(world, testPos) && !testPos.equals(currentBlock1) && !testPos.equals(currentBlock2)
                        && !isTooClose(testPos, currentBlock1) && !isTooClose(testPos, currentBlock2)
                        && !isPositionOccupiedByOtherPlayers(testPos)) {
                    debugPrint("[JumpAndRun] [V3] ERFOLG! Luftraum gefunden bei: " + x + "," + y + "," + z + " (Versuch " + attempts + ")");
                    return testPos;
                }
            }
            debugPrint("[JumpAndRun] [V3] FEHLER: Kein Luftraum nach 500 Versuchen gefunden!");
            return null;
        }

        /**
         * Tries random offsets of -3 to 3 in x and z and -1 to 1 in y around nearBlock, keeping
         * only in-zone cells at a horizontal distance of 2 to 3 when level, or exactly 2 with a
         * height change. Example: offset (2, 1) gives 2.236, which is allowed level but rejected
         * one block up or down. Offset (2, 0) passes in both cases, and (1, 1) at 1.414 always
         * fails.
         */
        private class_2338 findAirSpaceNearBlock(class_1937 world, class_2338 nearBlock) {
            // Without a zone, findAirSpace is used. It skips the distance and other-session
            // checks done below.
            if (pos1 == null || pos2 == null) {
                System.out.println("[JumpAndRun] Keine Zone gesetzt, verwende Fallback für zweiten Block");
                return findAirSpace(world, class_243.method_24953(nearBlock), 3);
            }
            int minX = Math.min(pos1.method_10263(), pos2.method_10263());
            int maxX = Math.max(pos1.method_10263(), pos2.method_10263());
            int minY = Math.min(pos1.method_10264(), pos2.method_10264());
            int maxY = Math.max(pos1.method_10264(), pos2.method_10264());
            int minZ = Math.min(pos1.method_10260(), pos2.method_10260());
            int maxZ = Math.max(pos1.method_10260(), pos2.method_10260());
            debugPrint("[JumpAndRun] Suche zweiten Block nahe " + nearBlock + " (explizite Höhenvariation: -1/0/+1)");

            for (int attempts = 0; attempts < 500; attempts++) {
                // nextInt(3) - 1 gives -1, 0 or +1 with equal chance. nextInt(7) - 3 below gives
                // -3 to 3.
                int yVariation = random.nextInt(3) - 1;
                int x = nearBlock.method_10263() + random.nextInt(7) - 3;
                int y = nearBlock.method_10264() + yVariation;
                int z = nearBlock.method_10260() + random.nextInt(7) - 3;
                // Out-of-zone candidates still use up one of the 500 tries, so a block near the
                // zone edge has fewer usable tries.
                if (x < minX || x > maxX || y < minY || y > maxY || z < minZ || z > maxZ) continue;

                class_2338 testPos = new class_2338(x, y, z);
                // Distance is horizontal only. The height difference is checked separately through
                // maxDistance.
                double distance = Math.hypot(x - nearBlock.method_10263(), z - nearBlock.method_10260());
                int heightDiff = Math.abs(testPos.method_10264() - nearBlock.method_10264());
                int actualHeightDiff = testPos.method_10264() - nearBlock.method_10264();
                // A level jump may reach a horizontal distance of 3, and a jump with any height
                // change only 2. The check below also demands at least 2.
                double maxDistance = (heightDiff == 0) ? 3.0 : 2.0;

                // Attempts that left the zone already hit continue above, so a multiple of 100 is
                // logged only if that attempt was inside the zone.
                if (attempts % 100 == 0) {
                    debugPrint("[JumpAndRun] Versuch " + attempts + " für Block 2: " + x + "," + y + "," + z);
                    debugPrint("[JumpAndRun] - nearBlock Y: " + nearBlock.method_10264() + ", testPos Y: " + y + ", yVariation: " + yVariation);
                    debugPrint("[JumpAndRun] - Distanz: " + distance + ", Höhendiff: " + actualHeightDiff + " (abs: " + heightDiff + "), MaxDist: " + maxDistance);
                    debugPrint("[JumpAndRun] - In Zone: " + (x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ));
                    debugPrint("[JumpAndRun] - isAirSpace: " + isAirSpace(world, testPos));
                    debugPrint("[JumpAndRun] - isMakeableJump: " + isMakeableJump(nearBlock, testPos));
                    debugPrint("[JumpAndRun] - isTooClose: " + isTooClose(testPos, nearBlock));
                }

                // The conditions are checked in order, so the world lookups in isAirSpace run only
                // for candidates that pass the distance test.
                if (distance >= 2 && distance <= maxDistance && isAirSpace(world, testPos)
                        && !testPos.equals(currentBlock1) && !testPos.equals(currentBlock2)
                        && !isTooClose(testPos, currentBlock1) && !isTooClose(testPos, currentBlock2)
                        && !isPositionOccupiedByOtherPlayers(testPos)
                        && isMakeableJump(nearBlock, testPos)) {
                    // The label is used only in the log line below.
                    String jumpType = actualHeightDiff == 0 ? "horizontal" : (actualHeightDiff > 0 ? "hoch" : "runter");
                    debugPrint("[JumpAndRun] ERFOLG! Zweiter Block bei: " + x + "," + y + "," + z + " (Distanz: " + distance + ", " + actualHeightDiff + " Blöcke " + jumpType + ")");
                    return testPos;
                }
            }
            System.out.println("[JumpAndRun] FEHLER: Kein zweiter Block mit variabler Distanz nach 500 Versuchen gefunden!");
            return null;
        }

        /**
         * dx and dz are absolute, but dy is signed, so only a rise is limited to 1. Example: from
         * Y 70 to Y 72 fails, while from Y 70 to Y 67 passes.
         */
        private boolean isMakeableJump(class_2338 from, class_2338 to) {
            int dx = Math.abs(from.method_10263() - to.method_10263());
            int dy = to.method_10264() - from.method_10264();
            int dz = Math.abs(from.method_10260() - to.method_10260());
            boolean horizontalOk = dx <= 3 && dz <= 3;
            boolean verticalOk = dy <= 1;
            return horizontalOk && verticalOk;
        }

        /**
         * The candidate cell must be air so a block can be placed there, and the two cells above
         * must be air so the player has room to stand on it.
         */
        private boolean isAirSpace(class_1937 world, class_2338 pos) {
            boolean pos1Air = world.method_8320(pos).method_26215();
            boolean pos2Air = world.method_8320(pos.method_10084()).method_26215();
            boolean pos3Air = world.method_8320(pos.method_10086(2)).method_26215();
            return pos1Air && pos2Air && pos3Air;
        }

        /**
         * True when both cells are in the same column at any height, or are the same cell or
         * horizontal neighbours at the same height. Example: (5,70,5) against (5,73,5) is too
         * close, (6,70,6) against (5,70,5) is too close, and (6,71,6) against (5,70,5) is not.
         */
        private boolean isTooClose(class_2338 pos, class_2338 other) {
            // A null block, such as an unset currentBlock2 during the first search, never blocks a
            // candidate.
            if (pos == null || other == null) return false;
            int dx = Math.abs(pos.method_10263() - other.method_10263());
            int dy = Math.abs(pos.method_10264() - other.method_10264());
            int dz = Math.abs(pos.method_10260() - other.method_10260());
            return (dx == 0 && dz == 0) || (dx <= 1 && dz <= 1 && dy == 0);
        }

        /**
         * Fallback search used when no zone is set. It makes 100 tries with no zone bounds.
         */
        private class_2338 findAirSpace(class_1937 world, class_243 center, int searchRadius) {
            Random random = new Random();
            for (int i = 0; i < 100; i++) {
                // For radius 3, nextInt(6) - 3 covers -3 to 2, so the range is one block wider on
                // the negative side. The int cast truncates toward zero, so -10.7 becomes -10.
                int x = (int)center.field_1352 + random.nextInt(searchRadius * 2) - searchRadius;
                // For radius 3, searchRadius / 2 is 1 by integer division, so y ranges from one
                // below the centre to one above.
                int y = (int)center.field_1351 + random.nextInt(searchRadius) - searchRadius / 2;
                int z = (int)center.field_1350 + random.nextInt(searchRadius * 2) - searchRadius;
                class_2338 testPos = new class_2338(x, y, z);
                if (isAirSpace(world, testPos) && !isTooClose(testPos, currentBlock1) && !isTooClose(testPos, currentBlock2)) return testPos;
            }
            return null;
        }

        /**
         * Compares exact positions only, with no neighbour check, and skips this session itself.
         * Its cost grows with the number of active sessions.
         */
        private boolean isPositionOccupiedByOtherPlayers(class_2338 pos) {
            for (JumpRunSession session : activeSessions.values()) {
                if (session != this && (pos.equals(session.currentBlock1) || pos.equals(session.currentBlock2))) return true;
            }
            return false;
        }

        /**
         * The match ignores case. Any name not listed falls to the same result as "white".
         */
        private class_2248 getWoolBlock() {
            return switch (playerColor.toLowerCase()) {
                case "white" -> class_2246.field_10446;
                case "red" -> class_2246.field_10314;
                case "blue" -> class_2246.field_10514;
                case "green" -> class_2246.field_10170;
                case "yellow" -> class_2246.field_10490;
                case "purple" -> class_2246.field_10259;
                case "orange" -> class_2246.field_10095;
                case "pink" -> class_2246.field_10459;
                case "cyan" -> class_2246.field_10619;
                case "lime" -> class_2246.field_10028;
                default -> class_2246.field_10446;
            };
        }

        /**
         * Sets each known position to air without checking what is there now. The null checks
         * cover a session whose first search failed.
         */
        public void cleanup(class_1937 world) {
            if (currentBlock1 != null) world.method_8501(currentBlock1, class_2246.field_10124.method_9564());
            if (currentBlock2 != null) world.method_8501(currentBlock2, class_2246.field_10124.method_9564());
        }

        public class_2338 getCurrentBlock1() { return currentBlock1; }
        public class_2338 getCurrentBlock2() { return currentBlock2; }
    }

    /**
     * Starts a run for a player named by the playername subcommand. The respawn position comes
     * from spawnPoint, or from the player's position when none is set. Unlike startJumpRun, it
     * does not teleport the player onto the first block.
     */
    private static void startJumpAndRun(class_3222 player) {
        UUID playerId = player.method_5667();
        class_1937 world = player.method_51469();
        debugPrint("[JumpAndRun] Starte Jump and Run für: " + player.method_5477().getString());
        // The old session's blocks are cleared here, and the put below replaces its map entry.
        if (activeSessions.containsKey(playerId)) {
            JumpRunSession oldSession = activeSessions.get(playerId);
            oldSession.cleanup(world);
        }
        class_243 respawnPos = spawnPoint != null ? class_243.method_24953(spawnPoint).method_1031(0, 1, 0) : player.method_19538();
        // A new Random for each start picks one of the ten colors with equal chance.
        String playerColor = PLAYER_COLORS.get(new Random().nextInt(PLAYER_COLORS.size()));
        JumpRunSession session = new JumpRunSession(player.method_19538(), respawnPos, playerColor);
        activeSessions.put(playerId, session);

        // spawnBlocksInAir places no blocks when it fails, so removing the session is enough.
        if (session.spawnBlocksInAir(world)) {
            player.method_7353(class_2561.method_43470("§a🎯 Jump and Run gestartet! Erreiche " + TOTAL_BLOCKS_TO_WIN + " Blöcke!"), false);
            debugPrint("[JumpAndRun] Session erfolgreich gestartet für " + player.method_5477().getString());
        } else {
            player.method_7353(class_2561.method_43470("Nicht genug freier Platz für Jump and Run!"), false);
            activeSessions.remove(playerId);
            debugPrint("[JumpAndRun] FEHLER: Konnte keine freien Lufträume finden!");
        }
    }

    @Override
    public void onInitialize() {
        // Starts with logging off on every server start. The debug subcommand changes this only
        // until the next start.
        debugMode = false;
        // Both files are read before any handler is registered, so the first command or tick
        // already sees the stored zone and times.
        ConfigManager.loadConfig();
        loadLeaderboard();

        // Cleanup bei Disconnect
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Removes the session and clears its blocks when the player disconnects.
            class_3222 player = handler.method_32311();
            removePlayer(player.method_5667(), player.method_51469());
        });

        // Runs at the end of every server tick and walks the sessions through the iterator, so
        // entries can be removed while looping. Removal here never calls cleanup. Sessions ended
        // by a fall or a finish have already cleared their blocks.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            Iterator<Map.Entry<UUID, JumpRunSession>> iterator = activeSessions.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, JumpRunSession> entry = iterator.next();
                // Looks the player up by UUID among online players. A null result drops the
                // session in the else branch below.
                class_3222 player = server.method_3760().method_14602(entry.getKey());
                if (player != null) {
                    JumpRunSession session = entry.getValue();
                    // A session ended on the previous tick is dropped here, before any more checks
                    // run on it.
                    if (session.teleportedToSpawn) {
                        iterator.remove();
                        continue;
                    }
                    // Movement runs first so a finishing landing sets the flag, and the fall check
                    // in the same tick then returns at once.
                    session.checkPlayerMovement(player);
                    session.checkPlayerFalling(player);
                } else {
                    iterator.remove();
                }
            }
        });

        // Starts a run when a player uses a block of the same type that findNearbyPressurePlate
        // looks for. Client-side calls pass through unchanged.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.field_9236) return class_1269.field_5811;
            class_2338 clickedPos = hitResult.method_17777();
            if (world.method_8320(clickedPos).method_26204() == class_2246.field_10582) {
                // On the server side the player is cast to class_3222, the type startJumpRun
                // takes.
                startJumpRun((class_3222) player);
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        });

        // The bare command starts a run for the player who runs it. pos1, pos2, spawnpoint, info,
        // debug and the playername argument need permission level 2, while stop has no
        // requirement. Literal subcommands match before the greedy argument, so a player named
        // like a subcommand cannot be targeted by name.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("startjumpandrun")
                        .executes(context -> {
                            class_1297 sourceEntity = context.getSource().method_9228();
                            if (sourceEntity instanceof class_3222 player) {
                                startJumpRun(player);
                                return 1;
                            }
                            return 0;
                        })
                        .then(class_2170.method_9247("pos1").requires(source -> source.method_9259(2))
                                .then(class_2170.method_9244("position", class_2262.method_9698())
                                        .executes(context -> {
                                            // If reading the position argument throws, the catch
                                            // reports an error and the previous pos1 stays
                                            // unchanged.
                                            try {
                                                pos1 = class_2262.method_48299(context, "position");
                                                // Saved at once, so the corner survives a restart
                                                // even before pos2 is set.
                                                ConfigManager.saveConfig();
                                                context.getSource().method_45068(class_2561.method_43470("§aPos1 gesetzt auf: " + pos1.method_10263() + ", " + pos1.method_10264() + ", " + pos1.method_10260()));
                                                // The zone counts as active only when both corners
                                                // are set. Every reader tests both for null.
                                                if (pos2 != null) context.getSource().method_45068(class_2561.method_43470("§aJump and Run Zone ist jetzt aktiv!"));
                                                return 1;
                                            } catch (Exception e) {
                                                context.getSource().method_45068(class_2561.method_43470("§cFehler beim Setzen von pos1"));
                                                return 0;
                                            }
                                        })))
                        .then(class_2170.method_9247("pos2").requires(source -> source.method_9259(2))
                                .then(class_2170.method_9244("position", class_2262.method_9698())
                                        .executes(context -> {
                                            try {
                                                pos2 = class_2262.method_48299(context, "position");
                                                ConfigManager.saveConfig();
                                                context.getSource().method_45068(class_2561.method_43470("§aPos2 gesetzt auf: " + pos2.method_10263() + ", " + pos2.method_10264() + ", " + pos2.method_10260()));
                                                if (pos1 != null) context.getSource().method_45068(class_2561.method_43470("§aJump and Run Zone ist jetzt aktiv!"));
                                                return 1;
                                            } catch (Exception e) {
                                                context.getSource().method_45068(class_2561.method_43470("§cFehler beim Setzen von pos2"));
                                                return 0;
                                            }
                                        })))
                        .then(class_2170.method_9247("spawnpoint").requires(source -> source.method_9259(2))
                                .then(class_2170.method_9244("position", class_2262.method_9698())
                                        .executes(context -> {
                                            try {
                                                spawnPoint = class_2262.method_48299(context, "position");
                                                ConfigManager.saveConfig();
                                                context.getSource().method_45068(class_2561.method_43470("§aSpawnpoint gesetzt auf: " + spawnPoint.method_10263() + ", " + spawnPoint.method_10264() + ", " + spawnPoint.method_10260()));
                                                return 1;
                                            } catch (Exception e) {
                                                context.getSource().method_45068(class_2561.method_43470("§cFehler beim Setzen des Spawnpoints"));
                                                return 0;
                                            }
                                        })))
                        .then(class_2170.method_9247("info").requires(source -> source.method_9259(2))
                                .executes(context -> {
                                    context.getSource().method_45068(class_2561.method_43470("§a=== Jump and Run Configuration ==="));
                                    // Shows the corners only when both are set, matching the rule
                                    // the searches use.
                                    if (pos1 != null && pos2 != null) {
                                        context.getSource().method_45068(class_2561.method_43470("§aZone gesetzt:"));
                                        context.getSource().method_45068(class_2561.method_43470("§7  Pos1: " + pos1.method_10263() + ", " + pos1.method_10264() + ", " + pos1.method_10260()));
                                        context.getSource().method_45068(class_2561.method_43470("§7  Pos2: " + pos2.method_10263() + ", " + pos2.method_10264() + ", " + pos2.method_10260()));
                                    } else context.getSource().method_45068(class_2561.method_43470("§cKeine Zone gesetzt. Verwende pos1 und pos2 Commands."));
                                    if (spawnPoint != null) context.getSource().method_45068(class_2561.method_43470("§aSpawnpoint: " + spawnPoint.method_10263() + ", " + spawnPoint.method_10264() + ", " + spawnPoint.method_10260()));
                                    else context.getSource().method_45068(class_2561.method_43470("§cKein Spawnpoint gesetzt. Verwende spawnpoint Command."));
                                    context.getSource().method_45068(class_2561.method_43470("§7Aktive Spieler: " + activeSessions.size()));
                                    context.getSource().method_45068(class_2561.method_43470("§7Debug-Modus: " + (debugMode ? "§aAN" : "§cAUS")));
                                    return 1;
                                }))
                        .then(class_2170.method_9247("stop")
                                .executes(context -> {
                                    // Only a player can stop their own run. The console and other
                                    // sources get 0.
                                    class_1297 sourceEntity = context.getSource().method_9228();
                                    if (sourceEntity instanceof class_3222 player) {
                                        if (activeSessions.containsKey(player.method_5667())) {
                                            // Removes and cleans up immediately, instead of
                                            // waiting for the tick loop.
                                            JumpRunSession session = activeSessions.remove(player.method_5667());
                                            session.cleanup(player.method_51469());
                                            player.method_7353(class_2561.method_43470("§cJump and Run beendet!"), false);
                                            debugPrint("[JumpAndRun] Session für " + player.method_5477().getString() + " manuell beendet");
                                            return 1;
                                        } else {
                                            player.method_7353(class_2561.method_43470("§cDu spielst kein Jump and Run!"), false);
                                        }
                                    }
                                    return 0;
                                }))
                        .then(class_2170.method_9244("playername", StringArgumentType.greedyString()).requires(source -> source.method_9259(2))
                                .executes(context -> {
                                    // Only the exact text "@p" is resolved here, to the online
                                    // player nearest the command's position. Any other text is
                                    // looked up as an exact player name.
                                    String playerName = StringArgumentType.getString(context, "playername");
                                    if (playerName.equals("@p")) {
                                        class_243 commandPos = context.getSource().method_9222();
                                        class_3222 nearestPlayer = null;
                                        double nearestDistance = Double.MAX_VALUE;
                                        // Every online player on the server is a candidate, and
                                        // only positions are compared.
                                        for (class_3222 player : context.getSource().method_9211().method_3760().method_14571()) {
                                            double distance = player.method_19538().method_1022(commandPos);
                                            // The comparison is strict, so on equal distance the
                                            // player listed first wins.
                                            if (distance < nearestDistance) {
                                                nearestDistance = distance;
                                                nearestPlayer = player;
                                            }
                                        }
                                        if (nearestPlayer != null) {
                                            startJumpAndRun(nearestPlayer);
                                            context.getSource().method_45068(class_2561.method_43470("§a[JumpAndRun] Gestartet für " + nearestPlayer.method_5477().getString() + " (@p)"));
                                            return 1;
                                        } else {
                                            context.getSource().method_45068(class_2561.method_43470("§c[JumpAndRun] Kein Spieler gefunden für @p"));
                                            return 0;
                                        }
                                    } else {
                                        class_3222 targetPlayer = context.getSource().method_9211().method_3760().method_14566(playerName);
                                        if (targetPlayer != null) {
                                            startJumpAndRun(targetPlayer);
                                            context.getSource().method_45068(class_2561.method_43470("§a[JumpAndRun] Gestartet für " + playerName));
                                            return 1;
                                        } else {
                                            context.getSource().method_45068(class_2561.method_43470("§c[JumpAndRun] Spieler '" + playerName + "' nicht gefunden"));
                                            return 0;
                                        }
                                    }
                                }))
                        // Debug-Command
                        .then(class_2170.method_9247("debug").requires(source -> source.method_9259(2))
                                .executes(context -> {
                                    // Toggles the shared flag, which affects every log helper at
                                    // once.
                                    debugMode = !debugMode;
                                    String status = debugMode ? "§aAN" : "§cAUS";
                                    context.getSource().method_45068(class_2561.method_43470("§eDebug-Modus: " + status + " §7[V3.0]"));
                                    return 1;
                                })
                                .then(class_2170.method_9247("status")
                                        .executes(context -> {
                                            String status = debugMode ? "§aAN" : "§cAUS";
                                            context.getSource().method_45068(class_2561.method_43470("§eAktueller Debug-Status: " + status + " §7(debugMode = " + debugMode + ")"));
                                            return 1;
                                        })))
        ));

        // A separate root command. Only a player can see the leaderboard, and other sources get 0.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("leaderboard")
                        .executes(context -> {
                            class_1297 sourceEntity = context.getSource().method_9228();
                            if (sourceEntity instanceof class_3222 player) {
                                showLeaderboard(player);
                                return 1;
                            }
                            return 0;
                        })
        ));

        System.out.println("[JUMPANDRUN V3.2] Import-Fehler behoben! Command /startjumpandrun start @p sollte funktionieren.");
    }

    /**
     * Starts a run for the player who used the block or ran the bare command. The nearby block
     * found by findNearbyPressurePlate sets respawnPos, and after a successful spawn the player is
     * teleported onto the first block.
     */
    private void startJumpRun(class_3222 player) {
        UUID playerId = player.method_5667();
        class_1937 world = player.method_51469();
        // The zone bounds are computed here only for the log lines below.
        if (pos1 != null && pos2 != null) {
            int minX = Math.min(pos1.method_10263(), pos2.method_10263());
            int maxX = Math.max(pos1.method_10263(), pos2.method_10263());
            int minY = Math.min(pos1.method_10264(), pos2.method_10264());
            int maxY = Math.max(pos1.method_10264(), pos2.method_10264());
            int minZ = Math.min(pos1.method_10260(), pos2.method_10260());
            int maxZ = Math.max(pos1.method_10260(), pos2.method_10260());
            debugPrint("[JumpAndRun] Zone: X=" + minX + "-" + maxX + " Y=" + minY + "-" + maxY + " Z=" + minZ + "-" + maxZ);
            debugPrint("[JumpAndRun] Zone Größe: " + (maxX - minX) + "x" + (maxY - minY) + "x" + (maxZ - minZ) + " Blöcke");
        }
        // The previous session's blocks are cleared first, and the put below replaces the map
        // entry.
        if (activeSessions.containsKey(playerId)) {
            JumpRunSession oldSession = activeSessions.get(playerId);
            oldSession.cleanup(world);
        }
        // Searches around the player's current block position, so the player must still be within
        // range of the used block.
        class_2338 pressurePlatePos = findNearbyPressurePlate(world, player.method_24515());
        // When such a block is found, respawn is set above it. Otherwise the player's own position
        // is used.
        class_243 respawnPos = pressurePlatePos != null ? class_243.method_24953(pressurePlatePos).method_1031(0, 1, 0) : player.method_19538();
        String playerColor = PLAYER_COLORS.get(new Random().nextInt(PLAYER_COLORS.size()));
        JumpRunSession session = new JumpRunSession(player.method_19538(), respawnPos, playerColor);
        activeSessions.put(playerId, session);
        debugPrint("[JumpAndRun] Versuche Blöcke zu spawnen...");

        if (session.spawnBlocksInAir(world)) {
            class_2338 firstBlock = session.getCurrentBlock1();
            // The x and z offsets of 0.5 centre the player. The y offset of 1.1 starts the player
            // just above the block's top, so they drop onto it.
            player.method_14251(player.method_51469(), firstBlock.method_10263() + 0.5, firstBlock.method_10264() + 1.1, firstBlock.method_10260() + 0.5, player.method_36454(), player.method_36455());
            player.field_6017 = 0;
            player.method_18800(0, 0, 0);
            player.method_7353(class_2561.method_43470("Jump and Run gestartet! Deine Farbe: " + session.getPlayerColor() + "!"), false);
        } else {
            player.method_7353(class_2561.method_43470("Nicht genug freier Platz für Jump and Run!"), false);
            activeSessions.remove(playerId);
            debugPrint("[JumpAndRun] FEHLER: Konnte keine freien Lufträume finden!");
        }
    }

    /**
     * Scans a 7 by 5 by 7 box of 245 positions around playerPos, with x outermost, then y, then z.
     * It returns the first match in that order, not the nearest one, or null if none is found.
     */
    private class_2338 findNearbyPressurePlate(class_1937 world, class_2338 playerPos) {
        for (int x = -3; x <= 3; x++) for (int y = -2; y <= 2; y++) for (int z = -3; z <= 3; z++) {
            class_2338 testPos = playerPos.method_10069(x, y, z);
            if (world.method_8320(testPos).method_26204() == class_2246.field_10582) return testPos;
        }
        return null;
    }

    /**
     * Used on disconnect. A player without a session is ignored.
     */
    private void removePlayer(UUID playerId, class_1937 world) {
        JumpRunSession session = activeSessions.remove(playerId);
        if (session != null) session.cleanup(world);
    }

    // ====================================================================
    // LEADERBOARD FUNKTIONEN
    // ====================================================================

    private static void savePlayerTime(String playerName, long timeMs) {
        // A missing entry is created with the name as its only field.
        PlayerStats stats = playerStats.computeIfAbsent(playerName, PlayerStats::new);
        // Read before updateBestTime changes bestTimeMs, because afterwards the comparison would
        // always be false.
        boolean newRecord = timeMs < stats.bestTimeMs;
        stats.updateBestTime(timeMs);
        // Every finish adds an entry, and the list is fully re-sorted.
        globalLeaderboard.add(new LeaderboardEntry(playerName, timeMs));
        globalLeaderboard.sort((a, b) -> Long.compare(a.timeMs, b.timeMs));
        // Rewrites the whole file on each finish.
        saveLeaderboard();
        infoPrint("[JumpAndRun] " + playerName + " Zeit gespeichert: " + LeaderboardEntry.formatTime(timeMs) + (newRecord ? " (NEUER REKORD!)" : ""));
    }

    /**
     * Rebuilds playerStats and globalLeaderboard from the stored entries. A missing file leaves
     * both empty, and the file is first written by saveLeaderboard.
     */
    private static void loadLeaderboard() {
        if (!LEADERBOARD_FILE.exists()) {
            debugPrint("[JumpAndRun] Keine Leaderboard-Datei gefunden, erstelle neue...");
            return;
        }

        try (FileInputStream fis = new FileInputStream(LEADERBOARD_FILE)) {
            Properties props = new Properties();
            props.load(fis);

            // Cleared only after the file opened and parsed, so a failure there keeps the data
            // already in memory.
            playerStats.clear();
            globalLeaderboard.clear();

            // Format: time.<playername>.<timestamp> = timeMs
            for (String key : props.stringPropertyNames()) {
                if (key.startsWith("time.")) {
                    // The limit of 3 keeps the suffix whole. Example: "time.PlayerA.42" splits
                    // into "time", "PlayerA" and "42". A name containing a dot is cut at its first
                    // dot.
                    String[] parts = key.split("\\.", 3);
                    if (parts.length == 3) {
                        String playerName = parts[1];
                        // A value that is not a number throws here and ends the loop. Entries read
                        // before it stay loaded, and the rest are skipped.
                        long timeMs = Long.parseLong(props.getProperty(key));
                        globalLeaderboard.add(new LeaderboardEntry(playerName, timeMs));
                        PlayerStats stats = playerStats.computeIfAbsent(playerName, PlayerStats::new);
                        // This call also increments totalCompletions, so the completion count
                        // becomes the number of stored entries for the name.
                        stats.updateBestTime(timeMs);
                    }
                }
            }
            // Properties returns keys in no set order, so this sort restores the ordering by time.
            globalLeaderboard.sort((a, b) -> Long.compare(a.timeMs, b.timeMs));
            debugPrint("[JumpAndRun] Leaderboard geladen: " + playerStats.size() + " Spieler, " + globalLeaderboard.size() + " Einträge");
        } catch (Exception e) {
            errorPrint("[JumpAndRun] FEHLER beim Laden des Leaderboards: " + e.getMessage());
        }
    }

    /**
     * Writes every entry as a key of the form time.<name>.<number> with the time as its value. The
     * loader reads only the name and the value.
     */
    private static void saveLeaderboard() {
        try (FileOutputStream fos = new FileOutputStream(LEADERBOARD_FILE)) {
            Properties props = new Properties();
            // The numeric suffix starts at the current millisecond and rises by one per entry, so
            // two times from the same player never share a key.
            long timestamp = System.currentTimeMillis();

            for (LeaderboardEntry entry : globalLeaderboard) {
                String key = "time." + entry.playerName + "." + timestamp;
                props.setProperty(key, String.valueOf(entry.timeMs));
                timestamp++;  // Für eindeutige Keys
            }

            props.store(fos, "JumpAndRun Leaderboard");
            debugPrint("[JumpAndRun] Leaderboard gespeichert!");
        } catch (Exception e) {
            errorPrint("[JumpAndRun] FEHLER beim Speichern des Leaderboards: " + e.getMessage());
        }
    }

    /**
     * Prints the five fastest entries overall, then the asking player's best time, completion
     * count and rank.
     */
    private static void showLeaderboard(class_3222 player) {
        String playerName = player.method_5477().getString();

        player.method_7353(class_2561.method_43470(""), false);
        player.method_7353(class_2561.method_43470("§e§l=== 🏆 JUMP AND RUN LEADERBOARD 🏆 ==="), false);
        player.method_7353(class_2561.method_43470(""), false);

        // Top 5 Zeiten
        player.method_7353(class_2561.method_43470("§a§l📊 TOP 5 ZEITEN:"), false);
        if (globalLeaderboard.isEmpty()) {
            player.method_7353(class_2561.method_43470("§7   Noch keine Zeiten vorhanden!"), false);
        } else {
            // Shows at most five entries. A player with several fast runs can hold more than one
            // of these places.
            for (int i = 0; i < Math.min(5, globalLeaderboard.size()); i++) {
                LeaderboardEntry entry = globalLeaderboard.get(i);
                String medal = "";
                String color = "§f";

                // The first three places get medal symbols and colors, and the rest show their
                // number.
                switch (i) {
                    case 0: medal = "🥇"; color = "§e"; break;
                    case 1: medal = "🥈"; color = "§7"; break;
                    case 2: medal = "🥉"; color = "§6"; break;
                    default: medal = "§7" + (i + 1) + "."; color = "§f"; break;
                }
                player.method_7353(class_2561.method_43470(String.format("   %s %s%s §8- §f%s", medal, color, entry.playerName, entry.formattedTime)), false);
            }
        }

        player.method_7353(class_2561.method_43470(""), false);

        // Spieler-Statistiken
        PlayerStats stats = playerStats.get(playerName);
        player.method_7353(class_2561.method_43470("§b§l📈 DEINE STATISTIKEN:"), false);

        if (stats != null && stats.totalCompletions > 0) {
            player.method_7353(class_2561.method_43470(String.format("§7   Beste Zeit: §f%s", stats.bestTimeFormatted)), false);
            player.method_7353(class_2561.method_43470(String.format("§7   Abschlüsse: §f%d", stats.totalCompletions)), false);

            // The rank is the first list position where the name and the best time both match. The
            // list is sorted, so this is the player's best place.
            int rank = -1;
            for (int i = 0; i < globalLeaderboard.size(); i++) {
                // List.sort is stable, so among equal times the order in which entries were added
                // or loaded decides the rank.
                if (globalLeaderboard.get(i).playerName.equals(playerName) && globalLeaderboard.get(i).timeMs == stats.bestTimeMs) {
                    rank = i + 1;
                    break;
                }
            }
            // The rank is shown only when a matching entry exists.
            if (rank > 0) player.method_7353(class_2561.method_43470(String.format("§7   Bester Rang: §f#%d", rank)), false);
        } else {
            player.method_7353(class_2561.method_43470("§7   Du hast noch kein Jump and Run geschafft!"), false);
            player.method_7353(class_2561.method_43470("§7   Verwende §e/startjumpandrun§7 um zu beginnen."), false);
        }

        player.method_7353(class_2561.method_43470(""), false);
        player.method_7353(class_2561.method_43470("§e§l======================================="), false);
    }
}
