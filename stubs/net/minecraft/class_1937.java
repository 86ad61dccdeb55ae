// Stand-in for Minecraft 1.20.1: World, block states by position, air where nothing was set.
// It prints every block that changes, as the only way to see the world.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    /** isClient */
    public final boolean field_9236;
    private final Map<class_2338, class_2680> states = new HashMap<>();

    protected class_1937(boolean isClient) {
        field_9236 = isClient;
    }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /** setBlockState; true when the block changed */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        if (method_8320(pos) == state) return false;
        states.put(pos, state);
        System.out.println("* block " + pos + " is now " + state.method_26204());
        return true;
    }
}
