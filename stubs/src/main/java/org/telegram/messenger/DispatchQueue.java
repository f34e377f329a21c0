// Stand-in for the host's DispatchQueue: a named thread with its own Looper that runs posted Runnables in order.
package org.telegram.messenger;

import android.os.Handler;
import android.os.HandlerThread;

public class DispatchQueue extends HandlerThread {

    private final Handler handler;
    private static final java.util.List<DispatchQueue> queues = new java.util.concurrent.CopyOnWriteArrayList<>();

    public DispatchQueue(String threadName) {
        super(threadName);
        start();
        handler = new Handler(getLooper());
        queues.add(this);
    }

    /** Whether no queue has a runnable due now (the start command waits for this). */
    public static boolean allIdle() {
        for (DispatchQueue queue : queues) {
            android.os.Looper looper = queue.getLooper();
            if (looper != null && !looper.getQueue().isIdle()) {
                return false;
            }
        }
        return true;
    }

    public boolean postRunnable(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean postRunnable(Runnable runnable, long delay) {
        return handler.postDelayed(runnable, delay);
    }

    public void cancelRunnable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
