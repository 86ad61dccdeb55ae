// Stand-in for Minecraft 1.20.1: Block, a kind of block, known by its name.
package net.minecraft;

public class class_2248 {
    private final String name;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(String name) {
        this.name = name;
    }

    /** getDefaultState */
    public class_2680 method_9564() { return defaultState; }

    @Override
    public String toString() { return name; }
}
