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

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return run(roots, new StringReader(input), source, new HashMap<>());
    }

    private int run(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandSyntaxException failure = null;
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) continue;
            int start = reader.getCursor();
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                node.parse(reader, parsed);
                if (reader.canRead() && reader.read() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                if (!reader.canRead()) {
                    if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
                    return node.getCommand().run(new CommandContext<>(source, parsed));
                }
                return run(node.getArguments(), reader, source, parsed);
            } catch (CommandSyntaxException e) {
                if (failure == null || reader.getCursor() > start) failure = e;
                reader.setCursor(start);
            }
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command");
    }
}
