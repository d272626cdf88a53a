// Stand-in for the SignalR Java client's HubConnection: a client of the hub in stubs/server,
// speaking its JSON-over-HTTP protocol (connect, invoke, long-poll, disconnect). Connect, invokes and
// disconnect run in order on one background thread, the long poll on another; handlers and
// callbacks run on those threads.
package microsoft.aspnet.signalr.client.hubs;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.AutomaticTransport;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {

    private final String url;
    private final Gson gson = new Gson();
    private final Map<String, HubProxy> proxies = new ConcurrentHashMap<>();
    private final ThreadPoolExecutor executor;
    private final Logger logger = new Logger() {
        @Override
        public void log(String message) {
            Log.v("SignalR", message);
        }
    };
    private volatile Runnable onConnected;
    private volatile Runnable onClosed;
    private volatile String connectionId;
    // Guarded by this: whether started and not stopped/closed since, and which start is current.
    private boolean active;
    private int generation;
    private Future<Void> startFuture;

    public HubConnection(String url) {
        // Unlike the SignalR client, whose HubConnection(url) adds the default signalr path to the
        // URL, this stub sends its requests straight under the given URL, less one trailing slash.
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "SignalR-client");
                t.setDaemon(true);
                return t;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        // The SignalR client throws when a proxy is created after the connection has left the
        // disconnected state; here proxies can be added at any time, but one added after connect
        // is not named to the hub.
        proxies.put(hubName, proxy);
        return proxy;
    }

    public void connected(Runnable handler) {
        onConnected = handler;
    }

    /** Runs when the connection ends: stopped by the app, or lost (poll refused or failed). */
    public void closed(Runnable handler) {
        onClosed = handler;
    }

    public Logger getLogger() {
        return logger;
    }

    public String getConnectionId() {
        return connectionId;
    }

    /**
     * This returns a plain Future, where the SignalR client's start returns a SignalRFuture.
     */
    public Future<Void> start() {
        return start(new AutomaticTransport(logger));
    }

    /** Connects on the client's thread; the future completes once connected. No-op while started. */
    public synchronized Future<Void> start(ClientTransport transport) {
        if (active) {
            return startFuture;
        }
        active = true;
        final int gen = ++generation;
        startFuture = executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                JsonObject body = new JsonObject();
                // Only one hub name is sent, the map's first key, which need not be the first
                // proxy created, and it is null with no proxy; the SignalR client names every hub
                // proxy when it connects.
                body.addProperty("hub", proxies.isEmpty() ? null : proxies.keySet().iterator().next());
                String id;
                try {
                    id = post("connect", body).getAsJsonObject().get("connectionId").getAsString();
                } catch (Exception e) {
                    synchronized (HubConnection.this) {
                        if (generation == gen) {
                            active = false;
                        }
                    }
                    throw e;
                }
                // Kept even if stopped meanwhile, so the queued disconnect closes it.
                connectionId = id;
                if (!isCurrent(gen)) {
                    return null;
                }
                logger.log("connected " + id);
                poll(gen, id);
                Runnable handler = onConnected;
                if (handler != null) {
                    handler.run();
                }
                return null;
            }
        });
        return startFuture;
    }

    public void stop() {
        synchronized (this) {
            if (!active) {
                return;
            }
            active = false;
            generation++;
        }
        // Queued behind the invokes made before stop, so those still reach the hub.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String id = connectionId;
                connectionId = null;
                if (id != null) {
                    JsonObject body = new JsonObject();
                    body.addProperty("connectionId", id);
                    try {
                        post("disconnect", body);
                    } catch (IOException e) {
                        logger.log("disconnect failed: " + e);
                    }
                }
            }
        });
        Runnable handler = onClosed;
        if (handler != null) {
            handler.run();
        }
    }

    SignalRFuture<Void> invoke(final String hubName, final String method, final Object... args) {
        final SignalRFuture<Void> result = new SignalRFuture<>(executor);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String id = connectionId;
                if (id == null) {
                    result.triggerError(new IllegalStateException("The connection is not active"));
                    return;
                }
                JsonObject body = new JsonObject();
                body.addProperty("connectionId", id);
                body.addProperty("hub", hubName);
                body.addProperty("method", method);
                body.add("args", gson.toJsonTree(args));
                JsonObject answer;
                try {
                    answer = post("invoke", body).getAsJsonObject();
                } catch (Exception e) {
                    result.triggerError(e);
                    return;
                }
                if (answer.has("error") && !answer.get("error").isJsonNull()) {
                    result.triggerError(new RuntimeException(answer.get("error").getAsString()));
                } else {
                    result.setResult(null);
                }
            }
        });
        return result;
    }

    private synchronized boolean isCurrent(int gen) {
        return active && generation == gen;
    }

    private void poll(final int gen, final String id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isCurrent(gen)) {
                    JsonArray calls;
                    try {
                        HttpURLConnection c = open("poll?connectionId=" + URLEncoder.encode(id, "UTF-8"));
                        c.setReadTimeout(60000);
                        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            c.disconnect();
                            lost(gen);
                            return;
                        }
                        calls = read(c).getAsJsonArray();
                    } catch (Exception e) {
                        lost(gen);
                        return;
                    }
                    for (JsonElement call : calls) {
                        if (!isCurrent(gen)) {
                            return;
                        }
                        String method = call.getAsJsonObject().get("method").getAsString();
                        try {
                            for (HubProxy proxy : proxies.values()) {
                                proxy.dispatch(method, call.getAsJsonObject().getAsJsonArray("args"));
                            }
                        } catch (RuntimeException e) {
                            Log.e("SignalR", "handler of " + method + " failed", e);
                        }
                    }
                }
            }
        }, "SignalR-poll");
        thread.setDaemon(true);
        thread.start();
    }

    /** The hub refused or could not be reached: the connection is over. */
    private void lost(int gen) {
        synchronized (this) {
            if (!active || generation != gen) {
                return;
            }
            active = false;
            generation++;
        }
        logger.log("connection lost");
        connectionId = null;
        Runnable handler = onClosed;
        if (handler != null) {
            handler.run();
        }
    }

    private HttpURLConnection open(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/" + path).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        return c;
    }

    private JsonElement post(String path, JsonObject body) throws IOException {
        HttpURLConnection c = open(path);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(gson.toJson(body).getBytes("UTF-8"));
        }
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
            c.disconnect();
            throw new IOException("HTTP " + c.getResponseCode() + " from " + path);
        }
        return read(c);
    }

    private JsonElement read(HttpURLConnection c) throws IOException {
        try (Reader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return gson.fromJson(in, JsonElement.class);
        }
    }
}
