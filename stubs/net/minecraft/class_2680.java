// Stand-in for Minecraft 1.20.1: BlockState, a block as it stands in the world.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    /** getBlock */
    public class_2248 method_26204() { return block; }

    /** isAir */
    public boolean method_26215() { return block == class_2246.field_10124; }
}
