package com.velronia.jumpandrun;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The stand-in server as its own process in its own folder, so that the mod starts fresh from
 * fabric.mod.json each time, fed console lines as a user types them.
 */
final class ServerProcess implements AutoCloseable {
    private final Process process;
    private final PrintWriter console;
    private final StringBuffer output = new StringBuffer();
    private final Thread reader;

    /** Options that start with -D go to the JVM, the others to the server. */
    ServerProcess(Path folder, String... options) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        for (String option : options) if (option.startsWith("-D")) command.add(option);
        command.add("net.minecraft.server.MinecraftServer");
        for (String option : options) if (!option.startsWith("-D")) command.add(option);
        process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        console = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) output.append(line).append('\n');
            } catch (IOException ignored) {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Feeds the lines and "stop", and returns all that the server printed. */
    static String run(Path folder, String... lines) throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            for (String line : lines) server.console.println(line);
            return server.stop();
        }
    }

    /** Feeds one line and returns what the server printed for it, once that holds {@code awaited}. */
    String send(String line, String awaited) throws InterruptedException {
        int from = output.length();
        console.println(line);
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20); System.nanoTime() < end; Thread.sleep(5)) {
            if (output.indexOf(awaited, from) >= 0) return output.substring(from);
        }
        return fail("no '" + awaited + "' after '" + line + "' in:\n" + output);
    }

    /** The wool blocks placed in {@code output}, in order, as x, y, z. */
    static List<int[]> wool(String output) {
        List<int[]> blocks = new ArrayList<>();
        Matcher placed = Pattern.compile("\\* block (-?\\d+) (-?\\d+) (-?\\d+) is now \\w+_wool").matcher(output);
        while (placed.find()) {
            blocks.add(new int[] {Integer.parseInt(placed.group(1)), Integer.parseInt(placed.group(2)), Integer.parseInt(placed.group(3))});
        }
        return blocks;
    }

    String stop() throws Exception {
        console.println("stop");
        console.close();
        if (!process.waitFor(30, TimeUnit.SECONDS)) fail("the server did not stop:\n" + output);
        reader.join(5000);
        return output.toString();
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }
}
