// Stand-in of the host (Forge EventBus): one bus per event class; listeners run in order.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class EventBus<E> {
    private static final Map<Class<?>, EventBus<?>> BY_CLASS = new ConcurrentHashMap<>();
    protected final List<Predicate<E>> listeners = new CopyOnWriteArrayList<>();

    protected EventBus() {}

    public static <E> EventBus<E> create(Class<E> type) { return register(type, new EventBus<>()); }

    protected static <E, B extends EventBus<E>> B register(Class<E> type, B bus) {
        BY_CLASS.put(type, bus);
        return bus;
    }

    /** The bus of an event class (its class is initialised first). */
    @SuppressWarnings("unchecked")
    public static <E> EventBus<E> of(Class<E> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        EventBus<E> bus = (EventBus<E>) BY_CLASS.get(type);
        if (bus == null) throw new IllegalArgumentException("no bus for " + type);
        return bus;
    }

    public void addListener(Consumer<E> listener) {
        listeners.add(e -> {
            listener.accept(e);
            return false;
        });
    }

    /** Runs every listener; returns whether the event was cancelled. */
    public boolean fire(E event) {
        for (Predicate<E> l : listeners) l.test(event);
        return false;
    }
}
