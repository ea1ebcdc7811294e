package net.minecraft.server.permissions;

/** Stand-in for Minecraft's PermissionCheck: whether a source's op level passes. */
public interface PermissionCheck {
    boolean check(int permissionLevel);

    record Require(Permission permission) implements PermissionCheck {
        @Override
        public boolean check(int permissionLevel) {
            return permission.isGrantedAt(permissionLevel);
        }
    }
}
