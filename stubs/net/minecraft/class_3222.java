// Stand-in for Minecraft 1.20.1: ServerPlayerEntity, an offline-mode player on the server.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_3222 extends class_1657 {
    private class_3218 world;

    public class_3222(class_3218 world, String name, double x, double y, double z) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), x, y, z);
        this.world = world;
    }

    /** getServerWorld */
    public class_3218 method_51469() { return world; }

    /** teleport; printed, as the only way to see where a player is */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        System.out.println("* " + method_5477().getString() + " is now at " + x + " " + y + " " + z);
    }
}
