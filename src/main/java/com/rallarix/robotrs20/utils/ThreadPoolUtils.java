/*
 * Runs tasks on one shared cached thread pool, which creates threads on demand and reuses idle
 * ones. submit catches any exception a task throws and stores it in a Future that is discarded
 * here.
 */
package com.rallarix.robotrs20.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {

    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.submit(runnable);
    }
}
