// Stands in for Paper's PluginManager: registers listeners' handlers and calls events on them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs each event's reached handlers, sorted stably by priority.
 */
public final class PluginManager {

    private record Handler(JavaPlugin owner, Listener listener, Method method, EventPriority priority) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin owner) {
        // Only the listener class's own methods count, where Bukkit adds inherited public ones;
        // none is made accessible, so a non-public handler throws IllegalStateException when
        // called.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                handlers.add(new Handler(owner, listener, method, annotation.priority()));
            }
        }
    }

    /** Host: drops the plug-in's handlers as it is disabled. */
    public void unregisterAll(JavaPlugin owner) {
        handlers.removeIf(handler -> handler.owner() == owner);
    }

    /** Runs the handlers that the event reaches, LOWEST to MONITOR; one that throws is logged. */
    public void callEvent(Event event) {
        List<Handler> reached = handlers.stream()
                .filter(handler -> event.reaches(handler.method().getParameterTypes()[0]))
                .sorted(Comparator.comparing(Handler::priority))
                .toList();
        for (Handler handler : reached) {
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                Logger.getLogger("Server").log(Level.SEVERE,
                        "Could not pass " + event.getClass().getSimpleName() + " to " + handler.owner().getName(),
                        e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
