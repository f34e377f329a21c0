// Stand-in for Google Play services' Task: an already finished task that hands its outcome to
// each listener at once.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final boolean successful;
    private final TResult result;

    public Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Calls the listener now, on the calling thread; the library posts it to the main thread.
        listener.onComplete(this);
        return this;
    }
}
