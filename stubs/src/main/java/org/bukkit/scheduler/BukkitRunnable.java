package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's BukkitRunnable: an asynchronous task runs on a thread of its own, and the
 * console server waits for the tasks of one line before it reads the next.
 */
public abstract class BukkitRunnable implements Runnable {

    private static final List<Thread> tasks = new ArrayList<>();

    public void runTaskAsynchronously(JavaPlugin plugin) {
        Thread thread = new Thread(this);
        tasks.add(thread);
        thread.start();
    }

    /** Waits until every task started so far has ended. */
    public static void awaitTasks() throws InterruptedException {
        while (!tasks.isEmpty())
            tasks.remove(0).join();
    }

}
