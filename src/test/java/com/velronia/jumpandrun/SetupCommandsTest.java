/*
 * Checks the setup and admin subcommands of /startjumpandrun as typed by the console or a player.
 * Several server runs share one temporary folder, so saved settings can be read back.
 */
package com.velronia.jumpandrun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The /startjumpandrun setup and admin commands, typed at the stand-in server. */
class SetupCommandsTest {
    @TempDir
    Path folder;

    @Test
    void positionsAreSavedAtOnceAndReadBackAfterARestart() throws Exception {
        // Bob is a player, and his pos1 is rejected. The console's two-number form fails with an
        // error starting "Expected". Only the last line sets pos1.
        String output = ServerProcess.run(folder, "join Bob", "Bob: /startjumpandrun pos1 1 2 3", "/startjumpandrun pos1 1 2",
                "/startjumpandrun pos1 0 60 0");
        // A player gets the generic unknown-command text, because the dispatcher skips children
        // whose requirement the source fails.
        assertTrue(output.contains("[Bob] Unknown or incomplete command"), output);
        assertTrue(output.contains("[console] Expected"), output);
        assertTrue(output.contains("[console] Pos1 gesetzt auf: 0, 60, 0\n"), output);
        // One corner alone does not activate the zone.
        assertFalse(output.contains("Zone ist jetzt aktiv"), output);
        // The position is stored as pos1=x,y,z in config/jumpandrun.properties.
        assertTrue(Files.readString(folder.resolve("config/jumpandrun.properties")).contains("pos1=0,60,0"));

        // A new process in the same folder: pos1 from the file plus this pos2 make the zone
        // active.
        output = ServerProcess.run(folder, "/startjumpandrun pos2 20 70 -20", "/startjumpandrun spawnpoint 1 64 1");
        assertTrue(output.contains("[console] Pos2 gesetzt auf: 20, 70, -20\n[console] Jump and Run Zone ist jetzt aktiv!"), output);
        assertTrue(output.contains("[console] Spawnpoint gesetzt auf: 1, 64, 1"), output);

        // A third process, given only info, shows both corners and the spawnpoint read from the
        // file.
        output = ServerProcess.run(folder, "/startjumpandrun info");
        assertTrue(output.contains("[console] Zone gesetzt:\n[console]   Pos1: 0, 60, 0\n[console]   Pos2: 20, 70, -20\n"
                + "[console] Spawnpoint: 1, 64, 1\n"), output);
    }

    @Test
    void playernameStartsARunForThatPlayerOrTheNearest() throws Exception {
        // Alex joins far away at 100 64 100 and Bea at 3 64 3. @p is expected to pick Bea, and the
        // unknown name Nobody starts nothing.
        String output = ServerProcess.run(folder, "join Alex 100 64 100", "join Bea 3 64 3", "/startjumpandrun Alex",
                "/startjumpandrun Nobody", "/startjumpandrun @p", "/startjumpandrun info");
        assertTrue(output.contains("[Alex] 🎯 Jump and Run gestartet! Erreiche 30 Blöcke!\n[console] [JumpAndRun] Gestartet für Alex\n"), output);
        assertTrue(output.contains("[console] [JumpAndRun] Spieler 'Nobody' nicht gefunden"), output);
        assertTrue(output.contains("[Bea] 🎯 Jump and Run gestartet! Erreiche 30 Blöcke!\n[console] [JumpAndRun] Gestartet für Bea (@p)\n"), output);
        // The failed start for Nobody leaves two runs.
        assertTrue(output.contains("[console] Aktive Spieler: 2"), output);
    }

    @Test
    void debugSwitchesTheDebugLinesOnAndOff() throws Exception {
        // Alex's run is started once before debug is turned on and once after, then debug is
        // toggled off; status is asked after each toggle.
        String output = ServerProcess.run(folder, "join Alex", "/startjumpandrun Alex", "/startjumpandrun debug",
                "/startjumpandrun debug status", "/startjumpandrun Alex", "/startjumpandrun debug", "/startjumpandrun debug status");
        // Splitting on "Debug-Modus: " must yield three parts, so that text appears exactly twice,
        // once per toggle. parts[1] and parts[2] start with each toggle's new state.
        String[] parts = output.split("Debug-Modus: ");
        assertEquals(3, parts.length, output);
        // There are no debug lines before the first toggle.
        assertFalse(parts[0].contains("[DEBUG]"), output);
        assertTrue(parts[1].startsWith("AN [V3.0]\n[console] Aktueller Debug-Status: AN (debugMode = true)\n"), output);
        assertTrue(parts[1].contains("[DEBUG] [JumpAndRun] Starte Jump and Run für: Alex"), output);
        assertTrue(parts[2].startsWith("AUS [V3.0]\n[console] Aktueller Debug-Status: AUS (debugMode = false)\n"), output);
    }
}
