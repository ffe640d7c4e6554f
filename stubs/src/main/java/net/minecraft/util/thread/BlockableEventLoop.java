// Stand-in for Minecraft's BlockableEventLoop: work queued for a side's main thread.
package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class BlockableEventLoop {
    private final Deque<Runnable> tasks = new ArrayDeque<>();

    /** Queues work for this side's main thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work; returns whether there was any. */
    public boolean runAllTasks() {
        boolean ran = !tasks.isEmpty();
        while (!tasks.isEmpty()) tasks.poll().run();
        return ran;
    }
}
