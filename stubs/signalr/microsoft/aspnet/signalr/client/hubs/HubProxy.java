// Stand-in for the SignalR Java client's HubProxy: invokes hub methods and hands the server's calls
// to the handlers registered with on(...), their JSON arguments turned into the given classes.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {

    interface Subscription {
        void run(JsonArray args);
    }

    private final HubConnection connection;
    private final String hubName;
    private final Gson gson = new Gson();
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.invoke(hubName, method, args);
    }

    public <A> void on(String eventName, final SubscriptionHandler1<A> handler, final Class<A> a) {
        // A second handler for the same event replaces the first here, whereas the SignalR
        // client's HubProxy keeps every handler added with on.
        subscriptions.put(eventName.toLowerCase(), new Subscription() {
            @Override
            public void run(JsonArray args) {
                handler.run(arg(args, 0, a));
            }
        });
    }

    public <A, B, C, D> void on(String eventName, final SubscriptionHandler4<A, B, C, D> handler,
                                final Class<A> a, final Class<B> b, final Class<C> c, final Class<D> d) {
        subscriptions.put(eventName.toLowerCase(), new Subscription() {
            @Override
            public void run(JsonArray args) {
                handler.run(arg(args, 0, a), arg(args, 1, b), arg(args, 2, c), arg(args, 3, d));
            }
        });
    }

    private <T> T arg(JsonArray args, int i, Class<T> type) {
        return i < args.size() ? gson.fromJson(args.get(i), type) : null;
    }

    /** Called on the poll thread for each call the server makes. */
    void dispatch(String method, JsonArray args) {
        Subscription subscription = subscriptions.get(method.toLowerCase());
        if (subscription != null) {
            subscription.run(args);
        }
    }
}
