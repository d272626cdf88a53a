// Stand-in for the chat hub (dMobileChatHub) of the intranet: connect, invoke, long-poll and disconnect
// as JSON over HTTP, on the users, tokens and messages of IntranetServer's store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class ChatHub {
    final IntranetServer store;
    final Map<String, Connection> connections = new ConcurrentHashMap<>();

    static class Connection {
        final LinkedBlockingQueue<JsonObject> calls = new LinkedBlockingQueue<>();
        volatile Integer userId;

        void call(String method, JsonElement... args) {
            JsonObject c = new JsonObject();
            JsonArray a = new JsonArray();
            for (JsonElement e : args) a.add(e);
            c.addProperty("method", method);
            c.add("args", a);
            calls.add(c);
        }
    }

    ChatHub(IntranetServer store) { this.store = store; }

    void serve(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/signalr/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject out = new JsonObject();
        try {
            switch (op) {
                case "connect": {
                    String id = UUID.randomUUID().toString();
                    connections.put(id, new Connection());
                    out.addProperty("connectionId", id);
                    break;
                }
                case "poll": {
                    String q = ex.getRequestURI().getQuery();
                    Connection c = q == null || !q.startsWith("connectionId=") ? null : connections.get(q.substring("connectionId=".length()));
                    if (c == null) {
                        IntranetServer.send(ex, 404, "text/plain", new byte[0]);
                        return;
                    }
                    JsonArray calls = new JsonArray();
                    JsonObject first = c.calls.poll(5, TimeUnit.SECONDS);
                    if (first != null) calls.add(first);
                    for (JsonObject next; (next = c.calls.poll()) != null; ) calls.add(next);
                    IntranetServer.send(ex, 200, "application/json; charset=utf-8", calls.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                case "invoke": {
                    Connection c = connections.get(in.get("connectionId").getAsString());
                    if (c == null) throw new IntranetServer.Refusal("Bağlantı bulunamadı.");
                    synchronized (store) { invoke(c, in.get("method").getAsString(), in.getAsJsonArray("args")); }
                    out.add("result", JsonNull.INSTANCE);
                    break;
                }
                case "disconnect":
                    connections.remove(in.get("connectionId").getAsString());
                    break;
                default:
                    IntranetServer.send(ex, 404, "text/plain", new byte[0]);
                    return;
            }
        } catch (RuntimeException | InterruptedException e) {
            out = new JsonObject();
            out.addProperty("error", e instanceof IntranetServer.Refusal ? e.getMessage() : "Hub hatası: " + e);
        }
        IntranetServer.send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    void invoke(Connection c, String method, JsonArray args) {
        JsonObject me = store.userOf(args.get(0).getAsString());
        int myId = IntranetServer.id(me);
        switch (method) {
            case "loginSignalR":
                c.userId = myId;
                return;
            case "LogOutSignalR":
                c.userId = null;
                return;
            case "Call_SendPrivateMessage": {
                JsonObject to = store.user(args.get(1).getAsInt());
                String text = args.get(2).getAsString();
                if (text.isBlank()) throw new IntranetServer.Refusal("Boş mesaj gönderilemez.");
                JsonObject m = new JsonObject();
                m.addProperty("From", myId);
                m.addProperty("To", IntranetServer.id(to));
                m.addProperty("Message", text);
                m.addProperty("CreateDate", IntranetServer.now());
                m.addProperty("Read", false);
                store.db.getAsJsonArray("Messages").add(m);
                for (Connection receiver : connections.values())
                    if (receiver.userId != null && receiver.userId == IntranetServer.id(to))
                        receiver.call("takePrivateMessage", chatUser(me), chatUser(to), m.get("Message"), m.get("CreateDate"));
                return;
            }
            case "Call_GetUnReadUserMessageCount": {
                int count = 0;
                for (JsonObject m : store.list("Messages"))
                    if (m.get("To").getAsInt() == myId && !m.get("Read").getAsBoolean()) count++;
                c.call("getUnReadUserMessageCount", new JsonPrimitive(count));
                return;
            }
            case "call_OldMessagingUserList":
                c.call("getOldMessagingUserList", summaries(me));
                return;
            case "Call_GetLastUserMessageConversations": {
                JsonObject partner = store.user(args.get(1).getAsInt());
                JsonArray infos = new JsonArray();
                for (JsonObject m : between(myId, IntranetServer.id(partner))) {
                    JsonObject from = m.get("From").getAsInt() == myId ? me : partner;
                    JsonObject v = IntranetServer.pick(m, "Message", "CreateDate");
                    v.addProperty("MessageType", from == me ? 1 : 2);
                    v.add("FromUser", IntranetServer.pick(from, "Name", "Surname", "MobilePhoneNumber"));
                    v.getAsJsonObject("FromUser").addProperty("UserId", IntranetServer.id(from));
                    JsonObject other = from == me ? partner : me;
                    v.add("ToUser", IntranetServer.pick(other, "Name", "Surname", "MobilePhoneNumber"));
                    v.getAsJsonObject("ToUser").addProperty("UserId", IntranetServer.id(other));
                    infos.add(v);
                }
                JsonObject conversations = new JsonObject();
                conversations.add("ConversationInfos", infos);
                c.call("getLastUserMessageConversations", conversations);
                return;
            }
            case "Call_SetReadCurrentContentUser": {
                int partnerId = IntranetServer.id(store.user(args.get(1).getAsInt()));
                for (JsonObject m : between(myId, partnerId))
                    if (m.get("From").getAsInt() == partnerId) m.addProperty("Read", true);
                return;
            }
        }
        throw new IntranetServer.Refusal("Bilinmeyen hub metodu: " + method);
    }

    List<JsonObject> between(int a, int b) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject m : store.list("Messages")) {
            int from = m.get("From").getAsInt(), to = m.get("To").getAsInt();
            if (from == a && to == b || from == b && to == a) r.add(m);
        }
        return r;
    }

    /** One ConversationSummary per partner of the user, the latest conversation first. */
    JsonArray summaries(JsonObject me) {
        int myId = IntranetServer.id(me);
        Map<Integer, JsonObject> byPartner = new LinkedHashMap<>();
        for (JsonObject m : store.list("Messages")) {
            int from = m.get("From").getAsInt(), to = m.get("To").getAsInt();
            if (from != myId && to != myId) continue;
            int partnerId = from == myId ? to : from;
            JsonObject s = byPartner.remove(partnerId);
            if (s == null) {
                s = new JsonObject();
                s.addProperty("Count", 0);
                s.add("User", chatUser(store.user(partnerId)));
            }
            if (to == myId && !m.get("Read").getAsBoolean()) s.addProperty("Count", s.get("Count").getAsInt() + 1);
            JsonObject last = IntranetServer.pick(m, "CreateDate", "Message");
            last.addProperty("MessageType", from == myId ? 1 : 2);
            s.add("MessagePrivateConversation", last);
            byPartner.put(partnerId, s);
        }
        JsonArray r = new JsonArray();
        JsonObject[] all = byPartner.values().toArray(new JsonObject[0]);
        for (int i = all.length - 1; i >= 0; i--) r.add(all[i]);
        return r;
    }

    JsonObject chatUser(JsonObject u) {
        JsonObject c = IntranetServer.pick(u, "Name", "Surname", "PhotoUrl");
        c.addProperty("UserId", IntranetServer.id(u));
        boolean online = false;
        for (Connection connection : connections.values()) online |= connection.userId != null && connection.userId == IntranetServer.id(u);
        c.addProperty("IsOnline", online);
        return c;
    }
}
