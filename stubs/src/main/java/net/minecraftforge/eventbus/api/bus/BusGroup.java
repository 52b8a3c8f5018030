// Stand-in of the host (Forge EventBus): a mod's group of buses (the stand-in's buses are global).
package net.minecraftforge.eventbus.api.bus;

public final class BusGroup {
    public static final BusGroup DEFAULT = new BusGroup();

    private BusGroup() {}
}
