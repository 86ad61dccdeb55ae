// Stand-in for the Minecraft 1.20.1 dedicated server, the mod's host. It loads the mods from their
// fabric.mod.json as Fabric Loader does, calls their entrypoints, sets up the commands and then
// plays the game from console lines (see README.md). It has no physics: players move by "tp".
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_3965;
import net.minecraft.class_7157;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MinecraftServer {
    private static final String USAGE = "Console lines: /<command> | <name>: /<command> | join <name> [x y z] | leave <name>"
            + " | op <name> | tp <name> x y z | setblock x y z <block> | use <name> x y z | tick [n] | stop";
    /** The console lines about a player who must be online. */
    private static final Set<String> PLAYER_LINES = Set.of("leave", "tp", "use");
    private final class_3324 playerManager = new class_3324();
    private final class_3218 world = new class_3218();
    private final Set<String> operators = new HashSet<>();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** getPlayerManager */
    public class_3324 method_3760() { return playerManager; }

    /** Arguments: {@code --client} also calls the client entrypoints. */
    public static void main(String[] args) throws IOException {
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        if (Arrays.asList(args).contains("--client")) {
            loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
            System.out.println("Client entrypoints called");
        }
        if (System.getProperty("fabric-api.datagen") != null) {
            FabricDataGenerator generator = new FabricDataGenerator();
            loader.getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class).forEach(entrypoint -> entrypoint.onInitializeDataGenerator(generator));
            // A pack writes what its providers make; the stand-in has no providers to run.
            System.out.println("Data generation done: " + generator.getPacks().size() + " pack(s), no files written");
            return;
        }
        new MinecraftServer().run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    private void run(BufferedReader console) throws IOException {
        // The registry access passed here has no members, unlike Minecraft's, which looks up
        // registries.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.DEDICATED);
        System.out.println("Done! " + USAGE);
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split(" +");
            int ticks = 1;
            try {
                class_3222 named = PLAYER_LINES.contains(words[0]) ? player(words[1]) : null;
                if (line.startsWith("/")) {
                    execute(new class_2168(this, null, new class_243(0, 0, 0), 4), line.substring(1));
                } else if (words[0].endsWith(":") && words.length > 1 && words[1].startsWith("/")) {
                    class_3222 player = player(words[0].substring(0, words[0].length() - 1));
                    if (player != null) execute(new class_2168(this, player, player.method_19538(),
                            operators.contains(player.method_5477().getString()) ? 4 : 0), line.substring(line.indexOf('/') + 1));
                } else if (words[0].equals("join")) {
                    double[] at = words.length > 2 ? coordinates(words, 2) : new double[] {0, 64, 0};
                    if (playerManager.method_14566(words[1]) != null) System.out.println(words[1] + " is online already");
                    else {
                        playerManager.method_14571().add(new class_3222(world, words[1], at[0], at[1], at[2]));
                        // No JOIN or INIT connection event is fired here, unlike Fabric API on a
                        // real server.
                        System.out.println(words[1] + " joined the game");
                    }
                } else if (words[0].equals("leave") && named != null) {
                    ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(named), this);
                    playerManager.method_14571().remove(named);
                    System.out.println(words[1] + " left the game");
                } else if (words[0].equals("op")) {
                    // Operators are kept in memory by name and always get level 4; Minecraft keeps
                    // them by UUID in ops.json.
                    operators.add(words[1]);
                    System.out.println("Made " + words[1] + " a server operator");
                } else if (words[0].equals("tp") && named != null) {
                    double[] to = coordinates(words, 2);
                    named.method_14251(world, to[0], to[1], to[2], named.method_36454(), named.method_36455());
                } else if (words[0].equals("setblock")) {
                    world.method_8501(blockPos(words, 1), block(words[4]).method_9564());
                } else if (words[0].equals("use") && named != null) {
                    // The callback's answer is dropped and nothing else happens; Minecraft goes on
                    // to the block's own use when it passes.
                    UseBlockCallback.EVENT.invoker().interact(named, world, class_1268.field_5808, new class_3965(blockPos(words, 2)));
                } else if (words[0].equals("tick")) {
                    ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                } else if (!words[0].isEmpty() && !PLAYER_LINES.contains(words[0])) {
                    System.out.println("Unknown console line. " + USAGE);
                }
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                System.out.println("Cannot read '" + line + "'. " + USAGE);
            }
            // Ticks run only after a console line, once or n times (none for tick 0), not twenty
            // times a second as Minecraft does.
            for (int i = 0; i < ticks; i++) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        }
        System.out.println("Stopping the server");
    }

    private void execute(class_2168 source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            // Only the message is sent, without the red colour and the marked place in the command
            // that Minecraft adds.
            source.method_45068(class_2561.method_43470(e.getMessage()));
        }
    }

    /** The player of that name, or null, said on the console, when none is online. */
    private class_3222 player(String name) {
        class_3222 player = playerManager.method_14566(name);
        if (player == null) System.out.println("No player " + name + " is online");
        return player;
    }

    private static double[] coordinates(String[] words, int from) {
        return new double[] {Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2])};
    }

    private static class_2338 blockPos(String[] words, int from) {
        return new class_2338(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static class_2248 block(String name) {
        for (Field field : class_2246.class.getFields()) {
            try {
                Object block = field.get(null);
                if (block.toString().equals(name)) return (class_2248) block;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No block named " + name);
    }
}
