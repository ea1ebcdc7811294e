/*
 * Only a double quote opens a quoted string; Brigadier also accepts single quotes.
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Brigadier's StringArgumentType, string() only: one unquoted word, or a double-quoted
 * string in which \" and \\ are escapes.
 */
public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType string() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() != '"') {
            while (reader.canRead() && isAllowedInUnquotedString(reader.peek())) reader.read();
            return reader.getString().substring(start, reader.getCursor());
        }
        // At the end of input this throws, where Brigadier's readString returns an empty string.
        if (!reader.canRead()) throw new CommandSyntaxException("Expected string");
        reader.read();
        StringBuilder result = new StringBuilder();
        boolean escaped = false;
        while (reader.canRead()) {
            char c = reader.read();
            if (escaped) {
                if (c != '"' && c != '\\') throw new CommandSyntaxException("Invalid escape sequence '" + c + "' in quoted string");
                result.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == '"') {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }

    private static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
