// Stand-in for Minecraft 1.20.1: Blocks, the blocks the mod uses.
package net.minecraft;

/**
 * Only twelve blocks, each made from a name alone; Minecraft's Blocks registers every block with
 * its settings.
 */
public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_10582 = new class_2248("heavy_weighted_pressure_plate");
    public static final class_2248 field_10446 = new class_2248("white_wool");
    public static final class_2248 field_10314 = new class_2248("red_wool");
    public static final class_2248 field_10514 = new class_2248("blue_wool");
    public static final class_2248 field_10170 = new class_2248("green_wool");
    public static final class_2248 field_10490 = new class_2248("yellow_wool");
    public static final class_2248 field_10259 = new class_2248("purple_wool");
    public static final class_2248 field_10095 = new class_2248("orange_wool");
    public static final class_2248 field_10459 = new class_2248("pink_wool");
    public static final class_2248 field_10619 = new class_2248("cyan_wool");
    public static final class_2248 field_10028 = new class_2248("lime_wool");
}
