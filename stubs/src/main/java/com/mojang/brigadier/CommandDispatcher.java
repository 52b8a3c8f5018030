// Stand-in of the host (Mojang brigadier): the command tree; runs a typed line word by word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Each argument here gets exactly one whitespace-separated word, and the first matching
        // child wins; brigadier reads arguments from the remaining input, so quoted or greedy
        // strings may span spaces.
        String[] words = input.trim().split("\\s+");
        Map<String, Object> args = new HashMap<>();
        List<ArgumentBuilder<S, ?>> level = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            String error = null;
            for (ArgumentBuilder<S, ?> child : level) {
                if (!child.getRequirement().test(source)) continue;
                if (child instanceof LiteralArgumentBuilder<?> lit) {
                    if (lit.getLiteral().equals(word)) { next = child; break; }
                } else if (child instanceof RequiredArgumentBuilder<?, ?> arg) {
                    try {
                        args.put(arg.getName(), arg.getType().parse(word));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        error = e.getMessage();
                    }
                }
            }
            if (next == null) throw new CommandSyntaxException(error != null ? error : "Unknown or incomplete command: " + input);
            node = next;
            level = next.getChildren();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
