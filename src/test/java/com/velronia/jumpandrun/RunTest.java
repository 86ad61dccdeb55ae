/*
 * Drives jump-and-run runs and the leaderboard through console lines typed into a separate server
 * process, and checks what it prints. Each test gets a fresh temporary folder, but successive
 * ServerProcess.run calls in one test share it, so settings and times saved under config/ carry
 * over between them. Tests that need coordinates printed earlier keep one ServerProcess open and
 * use send, which waits for an awaited text after each line. The others feed all their lines at
 * once with run. Wool positions come from ServerProcess.wool, which reads the "* block x y z is
 * now ..._wool" lines in the order printed.
 */
package com.velronia.jumpandrun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A jump and run played at the stand-in server, and the leaderboard. */
class RunTest {
    /**
     * Together the two corners span the box x 0 to 20, y 60 to 70, z 0 to 20, which the zone
     * assertions below check against.
     */
    private static final String ZONE = "/startjumpandrun pos1 0 60 0";
    private static final String ZONE_CORNER = "/startjumpandrun pos2 20 70 20";

    @TempDir
    Path folder;

    /** Sets the zone, lets Alex join inside it and start a run; returns what the start printed. */
    private static String startInZone(ServerProcess server) throws InterruptedException {
        // Each send waits for its confirmation, so the zone is complete before Alex joins at 10 65
        // 10, its middle.
        server.send(ZONE, "Pos1");
        server.send(ZONE_CORNER, "Pos2");
        server.send("join Alex 10 65 10", "joined");
        // Waiting for the action bar's "Zeit:" returns all output since the command, and callers
        // read the two wool placements from it.
        return server.send("Alex: /startjumpandrun", "Zeit:");
    }

    /**
     * Teleports Alex one block above the given wool so he stands on it; a block at 4 62 7 sends
     * "tp Alex 4 63 7".
     */
    private static String landOn(ServerProcess server, int[] block, String awaited) throws InterruptedException {
        return server.send("tp Alex " + block[0] + " " + (block[1] + 1) + " " + block[2], awaited);
    }

    @Test
    void startPlacesTwoBlocksNearThePlayerOrInTheZone() throws Exception {
        // No zone is set in this fresh folder, so the blocks must appear near Alex's join point 0
        // 64 0.
        String output = ServerProcess.run(folder, "join Alex 0 64 0", "Alex: /startjumpandrun");
        List<int[]> blocks = ServerProcess.wool(output);
        assertEquals(2, blocks.size(), output);
        // Near means at most 7 blocks away on x and z and at most 3 on y.
        for (int[] block : blocks) assertTrue(Math.abs(block[0]) <= 7 && Math.abs(block[1] - 64) <= 3 && Math.abs(block[2]) <= 7, output);
        int[] first = blocks.get(0);
        // The start teleports Alex onto the first block: centred on x and z, 1.1 above its y,
        // printed in Java's double formatting.
        assertTrue(output.contains("* Alex is now at " + (first[0] + 0.5) + " " + (first[1] + 1.1) + " " + (first[2] + 0.5)), output);
        // Cuts out the colour word announced to Alex, which must also name the wool that was
        // placed.
        String colour = output.replaceAll("(?s).*Deine Farbe: (\\w+)!.*", "$1");
        assertTrue(output.contains("is now " + colour + "_wool"), output);

        // A second run in the same folder with the zone set and Alex joining inside it.
        output = ServerProcess.run(folder, "join Alex 10 65 10", ZONE, ZONE_CORNER, "Alex: /startjumpandrun");
        blocks = ServerProcess.wool(output);
        assertEquals(2, blocks.size(), output);
        for (int[] block : blocks) assertTrue(block[0] >= 0 && block[0] <= 20 && block[1] >= 60 && block[1] <= 70 && block[2] >= 0 && block[2] <= 20, output);

        // Only pos2 is set, to 0 60 0, so with pos1 0 60 0 kept from the previous run the zone
        // shrinks to a single block and no run can start; the stop then finds no run.
        output = ServerProcess.run(folder, "join Alex 10 65 10", "/startjumpandrun pos2 0 60 0", "Alex: /startjumpandrun",
                "Alex: /startjumpandrun stop");
        assertTrue(output.contains("[Alex] Nicht genug freier Platz für Jump and Run!\n"), output);
        assertTrue(output.contains("[Alex] Du spielst kein Jump and Run!"), output);
        assertEquals(0, ServerProcess.wool(output).size(), output);
    }

    @Test
    void pressurePlateStartsARunAndAFallReturnsAboveIt() throws Exception {
        // Right-clicking the heavy weighted pressure plate at 5 64 5 starts a run; teleporting to
        // y -0.5 then counts as a fall.
        String output = ServerProcess.run(folder, "setblock 5 64 5 heavy_weighted_pressure_plate", "join Alex 5 64 4",
                "use Alex 5 64 5", "tp Alex 5 -0.5 5");
        assertTrue(output.contains("Deine Farbe:"), output);
        assertTrue(output.contains("[Alex] Du bist runtergefallen! Jump and Run beendet. Zurück zur Druckplatte teleportiert.\n"), output);
        // With no zone set, the fall returns Alex to the plate's centre: 5.5 on x and z, and one
        // and a half blocks above its y of 64.
        assertTrue(output.contains("* Alex is now at 5.5 65.5 5.5\n"), output);
    }

    @Test
    void landingOnTheOtherBlockCountsItAndPlacesTheNext() throws Exception {
        // try-with-resources kills the process if an assertion fails before stop is reached.
        try (ServerProcess server = new ServerProcess(folder)) {
            String output = startInZone(server);
            assertTrue(output.contains("[Alex, action bar] ⏱ Zeit: 0."), output);
            assertTrue(output.contains(" | Block: 0/30"), output);
            // Alex starts on the first block; the second is the target.
            int[] first = ServerProcess.wool(output).get(0), second = ServerProcess.wool(output).get(1);

            // Waiting for "_wool" means the reply holds the placement of the next block.
            output = landOn(server, second, "_wool");
            assertTrue(output.contains("[Alex, action bar] Block 1/30 erreicht! Nächster Block..."), output);
            // The block Alex left becomes air, so only two wool blocks stand at a time.
            assertTrue(output.contains("* block " + first[0] + " " + first[1] + " " + first[2] + " is now air"), output);
            int[] next = ServerProcess.wool(output).get(0);
            // The next block is at most 3 from the reached one on x and z and at most 1 on y.
            assertTrue(Math.abs(next[0] - second[0]) <= 3 && Math.abs(next[1] - second[1]) <= 1 && Math.abs(next[2] - second[2]) <= 3, output);
            server.stop();
        }
    }

    @Test
    void fallingBelowTheZoneEndsTheRunAtTheSpawnpoint() throws Exception {
        String output = ServerProcess.run(folder, ZONE, ZONE_CORNER, "/startjumpandrun spawnpoint 1 64 1", "join Alex 10 65 10",
                "Alex: /startjumpandrun", "tp Alex 10 50 10", "tp Alex 10 49.9 10", "tick", "Alex: /startjumpandrun stop");
        String afterStart = output.substring(output.indexOf("Deine Farbe"));
        // No fall is reported between the start and the 49.9 teleport, so y 50, ten below the
        // zone's lower y of 60, still counts as inside.
        assertFalse(afterStart.substring(0, afterStart.indexOf("49.9")).contains("runtergefallen"), output);
        String afterFall = afterStart.substring(afterStart.indexOf("49.9"));
        // The fall ends at the spawnpoint 1 64 1, centred on x and z and one block up: 1.5 65.0
        // 1.5.
        assertTrue(afterFall.contains("* Alex is now at 1.5 65.0 1.5\n"), output);
        assertTrue(afterFall.contains("Zurück zum Spawnpoint teleportiert."), output);
        // Splitting on "is now air" and subtracting one counts its occurrences, so both wool
        // blocks are removed after the fall.
        assertEquals(2, afterFall.split("is now air").length - 1, output);
        assertTrue(afterFall.contains("[Alex] Du spielst kein Jump and Run!"), output);
    }

    @Test
    void block30EndsTheRunAndRecordsTheTime() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            String output = startInZone(server);
            // The second block is the first target; each later target is the only wool placed in
            // the previous reply.
            int[] target = ServerProcess.wool(output).get(1);
            // Blocks 1 to 29 each place a new block. The 30th landing finishes the run instead, so
            // that landing awaits "Deine Zeit".
            for (int block = 1; block < 30; block++) {
                output = landOn(server, target, "_wool");
                assertTrue(output.contains("Block " + block + "/30 erreicht!"), output);
                target = ServerProcess.wool(output).get(0);
            }
            output = landOn(server, target, "Deine Zeit");
            assertTrue(output.contains("JUMP AND RUN GESCHAFFT!"), output);
            // On finishing, Alex goes back to where he joined, 10 65 10, not to the centre of a
            // block.
            assertTrue(output.contains("* Alex is now at 10.0 65.0 10.0"), output);
            // Captures the time text up to the line end, so the leaderboard line can be matched
            // against it exactly.
            String time = output.replaceAll("(?s).*Deine Zeit: (\\S+)\n.*", "$1");
            // The board ends with a line ending in "=====", so waiting for that returns the whole
            // board.
            output = server.send("Alex: /leaderboard", "=====\n");
            assertTrue(output.contains("🥇 Alex - " + time + "\n"), output);
            server.stop();
        }
        // Read after the server has stopped, so the time written during the run is on disk.
        String times = Files.readString(folder.resolve("config/jumpandrun_times.properties"));
        // The file's last line is the new entry, keyed time.<player>.<number> with a whole-number
        // value.
        assertTrue(times.matches("(?s).*\ntime\\.Alex\\.\\d+=\\d+\n"), times);
    }

    @Test
    void stopEndsTheRunAndClearsItsBlocks() throws Exception {
        // Stop is sent twice: the first ends the run, and the second must find none.
        String output = ServerProcess.run(folder, "join Alex", "Alex: /startjumpandrun", "Alex: /startjumpandrun stop",
                "Alex: /startjumpandrun stop");
        String afterStop = output.substring(output.indexOf("Jump and Run beendet!"));
        // There are exactly two air lines in the whole output: the two blocks are cleared once,
        // and the second stop clears nothing.
        assertEquals(2, output.split("is now air").length - 1, output);
        assertTrue(afterStop.contains("[Alex] Du spielst kein Jump and Run!"), output);
    }

    @Test
    void leavingDuringARunClearsItsBlocks() throws Exception {
        // Alex leaves mid-run and rejoins; the console's info then counts active players.
        String output = ServerProcess.run(folder, "join Alex", "Alex: /startjumpandrun", "leave Alex", "join Alex",
                "/startjumpandrun info");
        String afterLeave = output.substring(output.indexOf("Alex left"));
        assertEquals(2, output.split("is now air").length - 1, output);
        // The blocks are cleared before the leave is announced.
        assertTrue(output.indexOf("is now air") < output.indexOf("Alex left"), output);
        assertTrue(afterLeave.contains("Aktive Spieler: 0"), output);
    }

    @Test
    void leaderboardShowsTheTopFiveAndThePlayersStatsFromTheFile() throws Exception {
        // The fresh folder holds no times yet.
        String output = ServerProcess.run(folder, "join Alex", "Alex: /leaderboard");
        assertTrue(output.contains("[Alex]    Noch keine Zeiten vorhanden!"), output);
        assertTrue(output.contains("[Alex]    Du hast noch kein Jump and Run geschafft!"), output);

        // Written between runs; config/ exists because the first run in this folder created it.
        // Each key holds one completion in milliseconds.
        Files.writeString(folder.resolve("config/jumpandrun_times.properties"), "time.Bea.1=61000\ntime.Alex.2=90500\n"
                + "time.Cem.3=45000\ntime.Alex.4=70250\ntime.Dan.5=100000\ntime.Eva.6=120000\n");
        output = ServerProcess.run(folder, "join Alex", "Alex: /leaderboard");
        // Entries are ranked by time, not by player, so both of Alex's completions appear, and
        // Eva's 120000, sixth, is cut. 45000 prints as 45.000, 61000 as 1:01.000 and 70250 as
        // 1:10.250, so a minute or more gains a minutes part.
        assertTrue(output.contains("[Alex]    🥇 Cem - 45.000\n[Alex]    🥈 Bea - 1:01.000\n[Alex]    🥉 Alex - 1:10.250\n"
                + "[Alex]    4. Alex - 1:30.500\n[Alex]    5. Dan - 1:40.000\n[Alex] \n"), output);
        // Alex's stats: best 70250 ms, two completions, and his best entry stands third.
        assertTrue(output.contains("[Alex]    Beste Zeit: 1:10.250\n[Alex]    Abschlüsse: 2\n[Alex]    Bester Rang: #3\n"), output);
    }
}
