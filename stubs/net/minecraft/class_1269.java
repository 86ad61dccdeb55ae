// Stand-in for Minecraft 1.20.1: ActionResult, the answer to a player's action.
package net.minecraft;

public enum class_1269 {
    /** PASS: not handled, the next listener decides. */
    field_5811,
    /** SUCCESS */
    field_5812
}
