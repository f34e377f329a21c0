// Stand-in for the host's DispatchQueue: a named thread with its own Looper that runs posted Runnables in order.
package org.telegram.messenger;

import android.os.Handler;
import android.os.HandlerThread;

public class DispatchQueue extends HandlerThread {

    private final Handler handler;

    public DispatchQueue(String threadName) {
        super(threadName);
        start();
        handler = new Handler(getLooper());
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
