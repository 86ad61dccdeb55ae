// Stand-in for Brigadier (the command library): string arguments, one word or the rest of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() { return new StringArgumentType(false); }
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String value;
        if (greedy) {
            value = reader.getRemaining();
            reader.setCursor(reader.getCursor() + value.length());
        } else value = reader.readUnquotedString();
        // An empty value throws here; Brigadier's word and greedy string return an empty string
        // instead.
        if (value.isEmpty()) throw new CommandSyntaxException("Expected a word at position " + reader.getCursor());
        return value;
    }
}
