// Stand-in for Minecraft 1.20.1: BlockPos, the position of a block.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    /** add */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    /** down */
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    /** up */
    public class_2338 method_10084() { return method_10069(0, 1, 0); }
    /** up(n) */
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); }
}
