package net.minecraft.server.permissions;

/** Stand-in for Minecraft's Permission: held by a source at least at the given op level. */
public interface Permission {
    boolean isGrantedAt(int permissionLevel);

    record HasCommandLevel(PermissionLevel level) implements Permission {
        @Override
        public boolean isGrantedAt(int permissionLevel) {
            return permissionLevel >= level.ordinal();
        }
    }
}
