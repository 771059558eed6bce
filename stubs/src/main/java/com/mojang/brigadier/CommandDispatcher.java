// Stand-in for brigadier's CommandDispatcher: registered command trees, parsed and run a word at a time.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Keeps the builder and returns nothing; brigadier builds a node and returns it.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(roots, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    /** The command the line leads to, its arguments put in; the failure that read furthest when none does. */
    private Command<S> parse(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandSyntaxException failure = new CommandSyntaxException("Unknown or incomplete command");
        int furthest = -1;
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) continue;
            int start = reader.getCursor();
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                // The first node in registration order that leads to a command wins; brigadier
                // tries a matching literal before any argument sibling.
                node.parse(reader, parsed);
                if (reader.canRead() && reader.read() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                Command<S> command = reader.canRead() ? parse(node.getArguments(), reader, source, parsed) : node.getCommand();
                if (command == null) throw new CommandSyntaxException("Unknown or incomplete command");
                arguments.putAll(parsed);
                return command;
            } catch (CommandSyntaxException e) {
                if (reader.getCursor() > furthest) {
                    furthest = reader.getCursor();
                    failure = e;
                }
                reader.setCursor(start);
            }
        }
        throw failure;
    }
}
