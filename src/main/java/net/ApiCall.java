/*
 * Starts a task on a shared cached thread pool as soon as the call is constructed, then posts the
 * outcome to the main looper. Any Throwable from execute goes to onError, and otherwise the
 * result, possibly null, goes to onSuccess. The posted runnable checks the cancelled flag first,
 * so a cancelled call delivers nothing.
 */
package net;

import android.os.Handler;
import android.os.Looper;

import base.ApiTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Ejecuta una tarea en segundo plano nada más crearse y entrega su resultado, o su error, en el hilo
 * principal. Tras cancel() no se entrega nada.
 */
public final class ApiCall<Q, R, P> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Future<?> future;
    /**
     * Volatile so that a cancel made on one thread is seen by the runnable on the main thread.
     */
    private volatile boolean cancelled;

    public ApiCall(ApiTask<Q, R, P> task, Q request, ApiTask.Callback callback) {
        this.future = EXECUTOR.submit(() -> {
            Object result;
            Throwable error = null;
            try {
                result = task.execute(request);
            } catch (Throwable t) {
                result = null;
                error = t;
            }
            final Object value = result;
            final Throwable failure = error;
            MAIN.post(() -> {
                if (cancelled) {
                    return;
                }
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onSuccess(value);
                }
            });
        });
    }

    public void cancel() {
        this.cancelled = true;
        // cancel(true) interrupts a running task; the flag also stops an outcome that was already
        // posted.
        this.future.cancel(true);
    }
}
