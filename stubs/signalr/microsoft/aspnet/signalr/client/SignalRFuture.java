// Stand-in for the SignalR Java client's SignalRFuture as a hub invoke returns it: the outcome of
// one call, handed to done (success) or onError callbacks on the client's own thread.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SignalRFuture<V> {

    private final Executor executor;
    private final List<Action<V>> doneActions = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private boolean finished;
    private V result;
    private Throwable error;

    /**
     * The SignalR client's SignalRFuture implements java.util.concurrent.Future and is built
     * without arguments; this one is no Future, so it has no get or cancel, and it needs an
     * Executor, on which done and onError run callbacks added after the outcome is set.
     */
    public SignalRFuture(Executor executor) {
        this.executor = executor;
    }

    public SignalRFuture<V> done(final Action<V> action) {
        synchronized (this) {
            if (!finished) {
                doneActions.add(action);
                return this;
            }
        }
        if (error == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    action.run(result);
                }
            });
        }
        return this;
    }

    public SignalRFuture<V> onError(final ErrorCallback callback) {
        synchronized (this) {
            if (!finished) {
                errorCallbacks.add(callback);
                return this;
            }
        }
        if (error != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
        return this;
    }

    /** Runs on the client's thread when the call succeeded. */
    public void setResult(V value) {
        List<Action<V>> actions;
        synchronized (this) {
            finished = true;
            result = value;
            actions = new ArrayList<>(doneActions);
        }
        for (Action<V> action : actions) {
            action.run(value);
        }
    }

    /** Runs on the client's thread when the call failed. */
    public void triggerError(Throwable throwable) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            finished = true;
            error = throwable;
            callbacks = new ArrayList<>(errorCallbacks);
        }
        for (ErrorCallback callback : callbacks) {
            callback.onError(throwable);
        }
    }
}
