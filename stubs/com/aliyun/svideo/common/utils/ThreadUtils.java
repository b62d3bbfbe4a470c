// Stand-in for the Aliyun short-video common module (a plain utility of the SDK): runs work off the main thread.
package com.aliyun.svideo.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static void runOnSubThread(Runnable runnable) {
        WORKER.execute(runnable);
    }
}
