// Stand-in for Minecraft 1.20.1: CommandRegistryAccess; the mod uses none of its members.
package net.minecraft;

public class class_7157 {
}
