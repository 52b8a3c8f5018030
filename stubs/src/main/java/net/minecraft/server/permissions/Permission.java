// Stand-in of the host (Minecraft): a permission, by the operator level it needs.
package net.minecraft.server.permissions;

public record Permission(int level) {}
