// Stand-in for play-services Task (obfuscated name c.d.a.a.e.h): a result that completes once, listeners told on the main looper.
package c.d.a.a.e;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class h<T> {
    private final List<c_2<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** isSuccessful() */
    public synchronized boolean e() {
        return complete && exception == null;
    }

    /** getException(): null while running or when successful */
    public synchronized Exception a() {
        return exception;
    }

    /** getResult() */
    public synchronized T b() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** addOnCompleteListener(OnCompleteListener): called on the main looper, also when already complete */
    public h<T> a(c_2<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }

    /** Completes the task with a result (exception == null) or a failure; only the first call counts. */
    protected void complete(T result, Exception exception) {
        List<c_2<T>> toTell;
        synchronized (this) {
            if (complete) {
                return;
            }
            this.result = result;
            this.exception = exception;
            complete = true;
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (c_2<T> listener : toTell) {
            post(listener);
        }
    }

    private void post(final c_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(h.this);
            }
        });
    }
}
