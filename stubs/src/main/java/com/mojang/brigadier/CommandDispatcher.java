// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a line and runs its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    /** No command starts this way, or the line stops before a runnable node. */
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType("Unknown or incomplete command");
    /** A known command followed by something none of its nodes accepts. */
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType("Incorrect argument for command");

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses {@code input} (without the leading slash) and runs the command it names. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        int[] furthest = {0};
        Command<S> command = find(root, reader, arguments, furthest);
        if (command == null) {
            reader.setCursor(furthest[0]);
            if (furthest[0] == 0 || furthest[0] >= input.length()) {
                throw UNKNOWN_COMMAND.createWithContext(reader);
            }
            reader.skip();
            throw UNKNOWN_ARGUMENT.createWithContext(reader);
        }
        return command.run(new CommandContext<>(source, input, arguments));
    }

    /** Depth-first: the first chain of nodes that takes the whole line and ends on a command. */
    private Command<S> find(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
                            int[] furthest) throws CommandSyntaxException {
        if (!reader.canRead()) return node.getCommand();
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            if (!child.parse(reader, childArguments)) continue;
            if (reader.canRead() && reader.peek() != ' ') continue;
            furthest[0] = Math.max(furthest[0], reader.getCursor());
            Command<S> command = find(child, reader, childArguments, furthest);
            if (command != null) {
                arguments.putAll(childArguments);
                return command;
            }
        }
        return null;
    }
}
