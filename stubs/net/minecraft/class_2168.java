// Stand-in for Minecraft 1.20.1: ServerCommandSource, who runs a command: a player, or the console
// (no entity).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final class_243 position;
    private final int permissionLevel;

    public class_2168(MinecraftServer server, class_1297 entity, class_243 position, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    /** getEntity; null for the console */
    public class_1297 method_9228() { return entity; }
    /** hasPermissionLevel */
    public boolean method_9259(int level) { return permissionLevel >= level; }
    /** getPosition */
    public class_243 method_9222() { return position; }
    /** getServer */
    public MinecraftServer method_9211() { return server; }

    /** sendMessage: to the player's chat, or printed for the console */
    public void method_45068(class_2561 message) {
        if (entity instanceof class_1657 player) player.method_7353(message, false);
        else System.out.println("[console] " + message.getString().replaceAll("§.", ""));
    }
}
