package com.lanvitix.jb_clube.printer_agent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One worker thread shared by the drivers, so print jobs run in order off the main thread. */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    /**
     * One thread runs tasks one at a time, in submission order. A task that blocks delays every
     * later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so concurrent first calls cannot create two executors.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null)
            instance = new ThreadPoolManager();
        return instance;
    }

    public void executeTask(Runnable task) {
        executor.execute(task);
    }
}
