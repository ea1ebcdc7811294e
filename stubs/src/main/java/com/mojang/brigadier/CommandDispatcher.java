package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Brigadier's CommandDispatcher: registers literal trees (a literal registered again
 * is merged into the existing node) and parses and runs a command for a source, seeing only the
 * nodes whose requirement that source meets.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            // Children are separated by one space; a match must end at a space or the end.
            if (node != root && reader.read() != ' ') throw unknownCommand();
            CommandNode<S> next = null;
            int start = reader.getCursor();
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                try {
                    Object value = child.parse(reader);
                    if (!reader.canRead() || reader.peek() == ' ') {
                        if (child.isArgument()) arguments.put(child.getName(), value);
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException ignored) {
                    // try the next child
                }
                reader.setCursor(start);
            }
            if (next == null) throw unknownCommand();
            node = next;
        }
        if (node.getCommand() == null) throw unknownCommand();
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException unknownCommand() {
        return new CommandSyntaxException("Unknown or incomplete command");
    }
}
