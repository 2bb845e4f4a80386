// Stands in for Paper's Event: something that happened, which handlers may cancel.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Paper lets only Cancellable events be cancelled; here every event can.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Whether handlers declared for the type run for this event: each event class has handlers of
     * its own unless it says otherwise.
     */
    public boolean reaches(Class<?> handlerType) {
        return handlerType == getClass();
    }
}
