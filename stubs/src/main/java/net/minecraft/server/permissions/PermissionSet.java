// Stand-in of the host (Minecraft): what a command source may do.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) { return level >= permission.level(); }
}
