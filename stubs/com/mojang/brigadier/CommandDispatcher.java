// Stand-in for Brigadier (the command library): holds the registered command trees and parses and
// runs a command by their rules.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Registering a second literal of the same name here adds another root, and only the first is
     * ever matched; Brigadier merges the two trees.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs {@code input} (without the leading slash) as {@code source}. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = null;
        List<ArgumentBuilder<S, ?>> children = roots;
        while (reader.canRead()) {
            if (node != null) reader.expect(' ');
            node = next(reader, children, source, arguments);
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException(UNKNOWN);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** A literal child named by the next word wins; otherwise the argument children are tried. */
    private ArgumentBuilder<S, ?> next(StringReader reader, List<ArgumentBuilder<S, ?>> children, S source,
                                       Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.getRemaining().split(" ", -1)[0];
        for (ArgumentBuilder<S, ?> child : children) {
            if (child.getRequirement().test(source) && child instanceof LiteralArgumentBuilder<?> literal
                    && literal.getLiteral().equals(word)) {
                reader.setCursor(start + word.length());
                return child;
            }
        }
        CommandSyntaxException error = new CommandSyntaxException(UNKNOWN);
        // Here the first argument child that parses wins, while Brigadier parses every candidate
        // and keeps the best result.
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(source) || !(child instanceof RequiredArgumentBuilder<?, ?> argument)) continue;
            try {
                Object value = argument.getType().parse(reader);
                if (!reader.canRead() || reader.peek() == ' ') {
                    arguments.put(argument.getName(), value);
                    return child;
                }
            } catch (CommandSyntaxException e) {
                error = e;
            }
            reader.setCursor(start);
        }
        throw error;
    }
}
