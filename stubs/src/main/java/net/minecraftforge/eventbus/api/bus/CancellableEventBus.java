// Stand-in of the host (Forge EventBus): a listener returning true cancels the event and stops the rest.
package net.minecraftforge.eventbus.api.bus;

import java.util.function.Predicate;

public class CancellableEventBus<E> extends EventBus<E> {
    private CancellableEventBus() {}

    public static <E> CancellableEventBus<E> create(Class<E> type) { return register(type, new CancellableEventBus<>()); }

    public void addListener(Predicate<E> listener) { listeners.add(listener); }

    @Override
    public boolean fire(E event) {
        for (Predicate<E> l : listeners) {
            if (l.test(event)) return true;
        }
        return false;
    }
}
