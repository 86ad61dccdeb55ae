// Stand-in for Minecraft 1.20.1: Entity, with name, UUID, position, facing and fall distance.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final String name;
    private final UUID uuid;
    protected double x, y, z;
    protected float yaw, pitch;
    /** fallDistance */
    public float field_6017;

    public class_1297(String name, UUID uuid, double x, double y, double z) {
        this.name = name;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getName */
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    /** getUuid */
    public UUID method_5667() { return uuid; }
    /** getPos */
    public class_243 method_19538() { return new class_243(x, y, z); }
    /** getBlockPos */
    public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    /** getY */
    public double method_23318() { return y; }
    /** getYaw */
    public float method_36454() { return yaw; }
    /** getPitch */
    public float method_36455() { return pitch; }

    /** setVelocity; there are no physics, so nothing reads it */
    public void method_18800(double x, double y, double z) {
    }
}
