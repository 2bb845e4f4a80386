// Stands in for Paper's BukkitScheduler: tasks run on the main thread, on the tick they are due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {

    private record Task(JavaPlugin owner, long dueTick, Runnable body) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs on the next tick; may be called from any thread. */
    public void runTask(JavaPlugin owner, Runnable body) {
        runTaskLater(owner, body, 1L);
    }

    public synchronized void runTaskLater(JavaPlugin owner, Runnable body, long delayTicks) {
        tasks.add(new Task(owner, currentTick + Math.max(1L, delayTicks), body));
    }

    /** Host: drops the plug-in's pending tasks as it is disabled. */
    public synchronized void cancelTasks(JavaPlugin owner) {
        tasks.removeIf(task -> task.owner() == owner);
    }

    /** Host: one tick; tasks scheduled while it runs wait for a later one. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks) {
                if (task.dueTick() <= currentTick) due.add(task);
            }
            tasks.removeAll(due);
        }
        // A task that throws skips the rest here; Paper logs it and runs them.
        due.forEach(task -> task.body().run());
    }
}
