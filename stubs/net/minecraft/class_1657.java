// Stand-in for Minecraft 1.20.1: PlayerEntity. Its messages are printed, colour codes left out.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1297 {
    public class_1657(String name, UUID uuid, double x, double y, double z) {
        super(name, uuid, x, y, z);
    }

    /** sendMessage: overlay true is the action bar above the hotbar, false the chat */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[" + method_5477().getString() + (overlay ? ", action bar] " : "] ") + message.getString().replaceAll("§.", ""));
    }
}
