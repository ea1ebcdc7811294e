package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

/** Stand-in for Brigadier's RequiredArgumentBuilder. */
public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    /**
     * This constructor is public; Brigadier's is private, reached through argument().
     */
    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        super(name, type);
    }
}
