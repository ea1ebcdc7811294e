package net.minecraft.server.permissions;

/** Stand-in for Minecraft's PermissionLevel: op levels 0 to 4. */
public enum PermissionLevel {
    ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS;

    public static PermissionLevel byId(int id) {
        return values()[id];
    }
}
