// Stand-in for Brigadier's dispatcher: literal words only, each word one level of the tree.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // Registering a second root with the same literal replaces the first here, whereas
        // Brigadier merges the two nodes' children.
        roots.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, LiteralArgumentBuilder<S>> options = roots;
        LiteralArgumentBuilder<S> node = null;

        for (String word : input.trim().split("\\s+")) {
            node = options.get(word);

            if (node == null) {
                break;
            }

            options = node.getChildren();
        }

        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }

        return node.getCommand().run(new CommandContext<>(source));
    }
}
