// Stand-in of the host (Forge): an event's allow/deny result.
package net.minecraftforge.common.util;

public enum Result {
    DENY, DEFAULT, ALLOW;

    public boolean isDenied() { return this == DENY; }
}
