// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses input against it and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this.root = new RootCommandNode<>();
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(new StringReader(input), source);
        return context.getCommand().run(context);
    }

    /** Parses the whole input down to a node with a command; throws the deepest syntax error otherwise. */
    public CommandContext<S> parse(StringReader reader, S source) throws CommandSyntaxException {
        // Errors are thrown here as parsing goes, unlike Brigadier, whose parse returns
        // ParseResults and leaves the error for execute to throw.
        Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
        Command<S> command = parseNodes(root, reader, source, arguments);
        return new CommandContext<>(source, arguments, command);
    }

    private Command<S> parseNodes(CommandNode<S> node, StringReader reader, S source,
                                  Map<String, ParsedArgument<S, ?>> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        // The first child whose branch reaches a command is taken at once, while Brigadier tries
        // every relevant child and keeps the best parse among them.
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, ParsedArgument<S, ?>> parsed = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, parsed);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw CommandSyntaxException.at(reader,
                            "Expected whitespace to end one argument, but found trailing data");
                }
                Command<S> found;
                if (!reader.canRead()) {
                    if (child.getCommand() == null) {
                        throw CommandSyntaxException.at(reader, "Unknown or incomplete command");
                    }
                    found = child.getCommand();
                } else {
                    reader.skip();
                    if (!reader.canRead()) {
                        throw CommandSyntaxException.at(reader, "Incorrect argument for command");
                    }
                    found = parseNodes(child, reader, source, parsed);
                }
                arguments.clear();
                arguments.putAll(parsed);
                return found;
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) {
                    best = e;
                }
                reader.setCursor(start);
            }
        }
        if (best != null) {
            throw best;
        }
        throw CommandSyntaxException.at(reader, node == root ? "Unknown or incomplete command"
                : "Incorrect argument for command");
    }
}
