package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for Brigadier's command nodes: a literal when type is null, else an argument. A node
 * whose requirement fails for a source is not visible to it.
 */
public class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() { return name; }
    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public boolean canUse(S source) { return requirement.test(source); }
    public boolean isArgument() { return type != null; }

    /** A child registered again under the same name is merged into the existing one. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> child = children.get(node.name);
        if (child == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) child.command = node.command;
        node.getChildren().forEach(child::addChild);
    }

    /** Reads this node's literal or argument at the cursor; the literal reads as its name. */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (type != null) return type.parse(reader);
        if (!reader.getString().startsWith(name, reader.getCursor())) throw new CommandSyntaxException("Expected literal " + name);
        reader.setCursor(reader.getCursor() + name.length());
        return name;
    }
}
