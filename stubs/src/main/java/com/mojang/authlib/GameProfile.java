package com.mojang.authlib;

/** Stand-in for authlib's GameProfile: only the player name the mod reads. */
public record GameProfile(String name) {}
