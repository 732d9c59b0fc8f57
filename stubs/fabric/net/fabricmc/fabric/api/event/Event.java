// Stand-in for Fabric API's Event: keeps registered handlers; the invoker calls them all in order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> handlers = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
    }

    public void register(T handler) {
        // Null is accepted here; Fabric API rejects a null handler.
        handlers.add(handler);
    }

    public T invoker() {
        return invokerFactory.apply(List.copyOf(handlers));
    }

    /** Host: how many handlers are registered. */
    public int handlerCount() {
        return handlers.size();
    }
}
