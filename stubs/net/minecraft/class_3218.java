// Stand-in for Minecraft 1.20.1: ServerWorld, the server's one world.
package net.minecraft;

public class class_3218 extends class_1937 {
    public class_3218() {
        super(false);
    }
}
