package com.zenbevan.EllESDK.PublicMethod;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts tasks to the main thread after a delay in milliseconds; the tag names the task.
 */
public class Handler_UiThread {

    /**
     * Tied to the main looper, so tasks run on the UI thread even when they are posted from
     * another thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void runTask(String tag, Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }
}
