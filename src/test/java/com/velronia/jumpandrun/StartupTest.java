/*
 * Starts the server in an empty folder and checks that the mod loads, answers info with its
 * defaults and creates its config file. It also checks that client and data-generation starts call
 * their entrypoints.
 */
package com.velronia.jumpandrun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

class StartupTest {
    @TempDir
    Path folder;

    @Test
    void serverLoadsTheModFromItsJsonAndAnswersInfo() throws Exception {
        String output = ServerProcess.run(folder, "/startjumpandrun info");
        assertTrue(output.contains("[JUMPANDRUN V3.2]"), output);
        assertTrue(output.contains("[console] === Jump and Run Configuration ===\n"
                + "[console] Keine Zone gesetzt. Verwende pos1 und pos2 Commands.\n"
                + "[console] Kein Spawnpoint gesetzt. Verwende spawnpoint Command.\n"
                + "[console] Aktive Spieler: 0\n"
                + "[console] Debug-Modus: AUS\n"), output);
        assertTrue(Files.exists(folder.resolve("config/jumpandrun.properties")));
    }

    @Test
    void clientAndDatagenStartsCallTheirEntrypoints() throws Exception {
        // --client goes to the server as a program argument, while the -D option is put before the
        // main class as a JVM system property.
        try (ServerProcess client = new ServerProcess(folder, "--client")) {
            assertTrue(client.stop().contains("Client entrypoints called"));
        }
        try (ServerProcess datagen = new ServerProcess(folder, "-Dfabric-api.datagen")) {
            assertTrue(datagen.stop().contains("Data generation done: 1 pack(s)"));
        }
    }
}
