// Stand-in for the intranet API server (and, through ChatHub, the chat hub) that the app talks to:
// an in-memory store seeded from /seed.json, served on the JDK's HttpServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class IntranetServer {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final String HOST = "127.0.0.1";
    static final String[] PROFILE_FIELDS = {"About", "PrivateMobilePhone", "IsShowPrivateMobilePhone", "PrivateEMailAddress",
            "IsShowPrivateEMailAddress", "BirthDate", "IsShowEducationDepartmentName", "InternalPhoneNumber", "IsShowWorkPlace",
            "LastWorkingCompany", "IsShowSchoolName", "PostStatusText"};

    final JsonObject db;
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<Integer, String> pushIds = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final ChatHub hub = new ChatHub(this);
    final SecureRandom random = new SecureRandom();
    HttpServer http;
    int nextId = 1000;
    final long smsLifetimeMs = 3 * 60 * 1000;
    boolean forceUpdate, noSurveys;
    String updateMessage, applicationUrl;

    static class Sms { String code; long expires; boolean used; }

    static class Refusal extends RuntimeException {
        Refusal(String message) { super(message); }
    }

    IntranetServer() {
        db = JsonParser.parseReader(new InputStreamReader(IntranetServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // A user marked BirthdayToday has this year's birthday today, so the birthday list is never empty.
        for (JsonObject u : list("Users"))
            if (u.has("BirthdayToday") && u.get("BirthdayToday").getAsBoolean())
                u.addProperty("BirthDate", u.get("BirthDate").getAsString().substring(0, 4) + LocalDate.now().toString().substring(4) + "T00:00:00");
    }

    public static IntranetServer start(int port) throws IOException {
        IntranetServer s = new IntranetServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        s.http.createContext("/api/", s::serveApi);
        s.http.createContext("/files/", s::serveFile);
        s.http.createContext("/signalr/", s.hub::serve);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "intranet-server"); t.setDaemon(true); return t; }));
        s.http.start();
        // Users without a photo of their own get the default avatar, as the intranet shows one for everybody.
        BufferedImage avatar = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(avatar, "jpg", jpg);
        s.files.put("avatar.jpg", jpg.toByteArray());
        for (JsonObject u : s.list("Users"))
            if (!u.has("PhotoUrl") || u.get("PhotoUrl").isJsonNull()) u.addProperty("PhotoUrl", s.baseUrl() + "/files/avatar.jpg");
        return s;
    }

    public static void main(String[] args) throws Exception {
        IntranetServer s = start(Integer.parseInt(args[0]));
        System.out.println("API: " + s.apiUrl());
        System.out.println("Chat: " + s.chatUrl());
        Thread.currentThread().join();
    }

    public String apiUrl() { return baseUrl() + "/api/"; }

    public String chatUrl() { return baseUrl() + "/signalr"; }

    String baseUrl() { return "http://" + HOST + ":" + http.getAddress().getPort(); }

    public synchronized String lastSmsCode(String phone) {
        Sms s = sms.get(digits(phone));
        return s == null ? null : s.code;
    }

    public synchronized String pushIdOf(int userId) { return pushIds.get(userId); }

    public synchronized void setForceUpdate(boolean forceUpdate, String message, String url) {
        this.forceUpdate = forceUpdate;
        updateMessage = message;
        applicationUrl = url;
    }

    /** With true, Survey/GetAllSurvey answers an empty list, as when no survey is open. */
    public synchronized void setNoSurveys(boolean none) { noSurveys = none; }

    // ---- HTTP ----

    void serveApi(HttpExchange ex) throws IOException {
        JsonObject out = new JsonObject();
        try {
            Map<String, JsonElement> in = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null)
                for (String kv : q.split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    in.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), new JsonPrimitive(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8")));
                }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!body.isBlank()) {
                JsonElement b = JsonParser.parseString(body);
                if (b.isJsonObject()) for (Map.Entry<String, JsonElement> e : b.getAsJsonObject().entrySet()) in.put(e.getKey(), e.getValue());
            }
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            JsonElement result;
            synchronized (this) { result = api(path, in, ex.getRequestHeaders().getFirst("Authorization")); }
            out.addProperty("ResponseState", 1);
            out.add("Result", result);
        } catch (RuntimeException e) {
            out = refusal(e instanceof Refusal ? e.getMessage() : "İstek işlenemedi: " + e);
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    void serveFile(HttpExchange ex) throws IOException {
        byte[] b;
        synchronized (this) { b = files.get(ex.getRequestURI().getPath().substring("/files/".length())); }
        if (b == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "image/jpeg", b);
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    static JsonObject refusal(String message) {
        JsonObject out = new JsonObject(), error = new JsonObject();
        JsonArray errors = new JsonArray();
        error.addProperty("Message", message);
        errors.add(error);
        out.addProperty("ResponseState", 0);
        out.add("Errors", errors);
        return out;
    }

    // ---- API ----

    JsonElement api(String path, Map<String, JsonElement> in, String token) {
        switch (path) {
            case "System/GetSystemInfo": {
                JsonObject r = new JsonObject();
                r.addProperty("ChannelType", 1);
                r.addProperty("IsForce", forceUpdate);
                r.addProperty("UpdateMessage", updateMessage);
                r.addProperty("ApplicationUrl", applicationUrl);
                return r;
            }
            case "User/SendVerificationSmsCode": {
                String phone = digits(str(in, "MobilePhoneNumber"));
                JsonObject u = userByPhone(phone);
                if (u == null) throw new Refusal("Bu telefon numarasıyla kayıtlı bir kullanıcı bulunamadı.");
                Sms s = new Sms();
                s.code = String.format("%06d", random.nextInt(1000000));
                s.expires = System.currentTimeMillis() + smsLifetimeMs;
                sms.put(phone, s);
                String pushId = opt(in, "RegisterPushId");
                // The push ID is only stored so that pushIdOf can read it back; unlike the real
                // server, this stub never sends a push notification.
                if (pushId != null && !pushId.isEmpty()) pushIds.put(id(u), pushId);
                // Unlike the real service, which sends the code as a text message, this stub only
                // prints it to standard output; lastSmsCode reads back the latest code for the
                // number.
                System.out.println("SMS " + phone + ": " + s.code);
                return new JsonPrimitive(true);
            }
            case "User/CheckVerificationSmsCode": {
                String phone = digits(str(in, "MobilePhoneNumber"));
                JsonObject u = userByPhone(phone), r = new JsonObject();
                Sms s = sms.get(phone);
                if (u == null) return codeResult(r, 5, "Kullanıcı bulunamadı.");
                if (s == null || s.used) return codeResult(r, 2, "Bu numara için gönderilmiş bir doğrulama kodu yok.");
                if (System.currentTimeMillis() > s.expires) return codeResult(r, 2, "Doğrulama kodunun süresi doldu, lütfen yeni kod isteyin.");
                if (!s.code.equals(opt(in, "SmsCode"))) return codeResult(r, 6, "Doğrulama kodu hatalı.");
                s.used = true;
                byte[] t = new byte[24];
                random.nextBytes(t);
                String newToken = Base64.getUrlEncoder().withoutPadding().encodeToString(t);
                tokens.put(newToken, id(u));
                r.add("CurrentUser", currentUser(u));
                r.addProperty("AuthorizationToken", newToken);
                return codeResult(r, 1, "Giriş başarılı.");
            }
            case "User/CheckAccessToken": {
                String t = opt(in, "Token");
                userOf(t != null ? t : token);
                return new JsonPrimitive(true);
            }
        }
        JsonObject me = userOf(token);
        switch (path) {
            case "Feed/GetHomeFeeds": {
                List<JsonObject> feeds = list("Feeds");
                feeds.sort(Comparator.comparingInt((JsonObject f) -> id(f)).reversed());
                JsonArray r = new JsonArray();
                for (JsonObject f : page(feeds, in)) {
                    JsonObject v = pick(f, "Id", "Description", "ImageUrl", "CreateDate");
                    v.add("User", personCard(user(f.get("UserId").getAsInt())));
                    v.addProperty("TotalLikeCount", where("FeedLikes", "FeedId", id(f)).size());
                    v.addProperty("TotalCommentCount", where("FeedComments", "FeedId", id(f)).size());
                    r.add(v);
                }
                return r;
            }
            case "Feed/AddFeed": {
                String text = opt(in, "Description"), image = opt(in, "FeedImageBytes");
                boolean hasImage = image != null && !image.isEmpty();
                if ((text == null || text.isBlank()) && !hasImage) throw new Refusal("Boş bir ileti paylaşılamaz.");
                JsonObject f = record("Feeds", me);
                f.addProperty("Description", text == null ? "" : text);
                f.addProperty("ImageUrl", hasImage ? saveImage(image, "feed") : null);
                return new JsonPrimitive(true);
            }
            case "Feed/AddFeedLike": {
                JsonObject f = find("Feeds", num(in, "Id"), "İleti bulunamadı.");
                for (JsonObject l : where("FeedLikes", "FeedId", id(f)))
                    if (l.get("UserId").getAsInt() == id(me)) return new JsonPrimitive(true);
                record("FeedLikes", me).addProperty("FeedId", id(f));
                return new JsonPrimitive(true);
            }
            case "Feed/DeleteFeedLike":
                return remove("FeedLikes", own(find("FeedLikes", num(in, "Id"), "Beğeni bulunamadı."), me));
            case "Feed/GetFeedLikes": {
                JsonObject f = find("Feeds", num(in, "feedId"), "İleti bulunamadı.");
                JsonArray r = new JsonArray();
                for (JsonObject l : page(where("FeedLikes", "FeedId", id(f)), in)) {
                    JsonObject v = pick(l, "Id", "CreateDate");
                    JsonArray users = new JsonArray();
                    users.add(personCard(user(l.get("UserId").getAsInt())));
                    v.add("Users", users);
                    r.add(v);
                }
                return r;
            }
            case "Feed/AddFeedComment": {
                JsonObject f = find("Feeds", num(in, "FeedId"), "İleti bulunamadı.");
                String text = opt(in, "Comment");
                if (text == null || text.isBlank()) throw new Refusal("Boş yorum gönderilemez.");
                JsonObject c = record("FeedComments", me);
                c.addProperty("FeedId", id(f));
                c.addProperty("Comment", text);
                return new JsonPrimitive(true);
            }
            case "Feed/DeleteFeedComment":
                return remove("FeedComments", own(find("FeedComments", num(in, "Id"), "Yorum bulunamadı."), me));
            case "Feed/GetFeedComments": {
                JsonObject f = find("Feeds", num(in, "feedId"), "İleti bulunamadı.");
                JsonArray r = new JsonArray();
                for (JsonObject c : page(where("FeedComments", "FeedId", id(f)), in)) {
                    JsonObject v = pick(c, "Id", "CreateDate", "FeedId", "Comment");
                    v.add("User", personCard(user(c.get("UserId").getAsInt())));
                    r.add(v);
                }
                return r;
            }
            case "Feed/DeleteFeed": {
                JsonObject f = own(find("Feeds", num(in, "Id"), "İleti bulunamadı."), me);
                for (JsonObject l : where("FeedLikes", "FeedId", id(f))) remove("FeedLikes", l);
                for (JsonObject c : where("FeedComments", "FeedId", id(f))) remove("FeedComments", c);
                return remove("Feeds", f);
            }
            case "News/GetAudiNews":
                return db.get("News");
            case "Pregancy/GetNewsListAndPregancyBulletin": {
                JsonObject r = new JsonObject();
                r.add("CmsResponseList", db.get("Bulletins"));
                return r;
            }
            case "Bulletin/GetBullet":
                return find("Bulletins", num(in, "id"), "Bülten bulunamadı.");
            case "Event/GetEvents":
                return db.get("Events");
            case "Category/GetAllCategories":
                return db.get("Categories");
            case "Post/GetEducationPosts": {
                JsonObject c = find("Categories", num(in, "categoryId"), "Kategori bulunamadı.");
                return toArray(where("Posts", "CategoryId", id(c)));
            }
            case "Survey/GetAllSurvey":
                return noSurveys ? new JsonArray() : db.get("Surveys");
            case "Sales/GetAudiAllSalesReportModelDate": {
                String date = str(in, "date");
                String day = LocalDate.parse(date.substring(0, 10)).getDayOfWeek().name();
                JsonArray r = new JsonArray();
                for (JsonObject d : list("Dealers")) {
                    JsonObject fig = d.getAsJsonObject("Figures").getAsJsonObject(day);
                    if (fig == null) continue;
                    JsonObject v = pick(d, "Id", "DealerName");
                    v.addProperty("CreateDate", date.substring(0, 10) + "T00:00:00");
                    for (Map.Entry<String, JsonElement> e : fig.entrySet()) v.add(e.getKey(), e.getValue());
                    r.add(v);
                }
                return r;
            }
            case "User/GetAllActiveUsers": {
                JsonArray r = new JsonArray();
                for (JsonObject u : page(list("Users"), in))
                    r.add(pick(u, "Id", "Name", "Surname", "Department", "EMail", "InternalPhoneNumber", "PhotoUrl", "CoverPhotoUrl", "Task", "PersonalNo", "BirthPlace"));
                return r;
            }
            case "DailyCMS/GetUsersBirthDay": {
                LocalDate today = LocalDate.now();
                JsonArray cards = new JsonArray();
                for (JsonObject u : list("Users")) {
                    LocalDate birth = LocalDate.parse(u.get("BirthDate").getAsString().substring(0, 10));
                    if (birth.getMonth() != today.getMonth() || birth.getDayOfMonth() != today.getDayOfMonth()) continue;
                    JsonObject card = personCard(u);
                    card.addProperty("AnniversaryYear", Integer.toString(today.getYear() - birth.getYear()));
                    cards.add(card);
                }
                JsonObject r = new JsonObject();
                r.add("CmsResponseList", cards);
                return r;
            }
            case "UserProfile/GetUserProfile":
                return profile(me);
            case "UserProfile/GetUserProfileDetail":
                return profile(find("Users", num(in, "userId"), "Kullanıcı bulunamadı."));
            case "UserProfile/UpdateUserProfile":
                for (String k : PROFILE_FIELDS)
                    if (in.containsKey(k) && !in.get(k).isJsonNull()) me.add(k, in.get(k));
                return new JsonPrimitive(true);
            case "UserProfile/UploadUserImage": {
                if (num(in, "UserImageType") != 1) throw new Refusal("Bu resim tipi desteklenmiyor.");
                String image = opt(in, "ImageBytes");
                if (image == null || image.isEmpty()) throw new Refusal("Resim gönderilmedi.");
                me.addProperty("PhotoUrl", saveImage(image, "profile"));
                return new JsonPrimitive(true);
            }
            case "Message/GetUserChatMessage":
                return hub.summaries(me);
            case "User/RegisterPushRefresh": {
                String pushId = opt(in, "RegisterPushId");
                if (pushId == null || pushId.isEmpty()) throw new Refusal("Bildirim kimliği boş.");
                // As with the SMS login step, the push ID is only stored here, and nothing is ever
                // pushed to it.
                pushIds.put(id(me), pushId);
                return new JsonObject();
            }
        }
        throw new Refusal("Bilinmeyen istek: " + path);
    }

    // ---- store helpers ----

    List<JsonObject> list(String name) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(name)) r.add(e.getAsJsonObject());
        return r;
    }

    List<JsonObject> where(String name, String field, int value) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list(name)) if (o.get(field).getAsInt() == value) r.add(o);
        return r;
    }

    JsonObject find(String name, int id, String notFound) {
        for (JsonObject o : list(name)) if (id(o) == id) return o;
        throw new Refusal(notFound);
    }

    JsonObject record(String name, JsonObject owner) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", nextId++);
        o.addProperty("UserId", id(owner));
        o.addProperty("CreateDate", now());
        db.getAsJsonArray(name).add(o);
        return o;
    }

    JsonElement remove(String name, JsonObject o) {
        db.getAsJsonArray(name).remove(o);
        return new JsonPrimitive(true);
    }

    static JsonObject own(JsonObject o, JsonObject me) {
        if (o.get("UserId").getAsInt() != id(me)) throw new Refusal("Yalnızca kendi kayıtlarınızı silebilirsiniz.");
        return o;
    }

    static List<JsonObject> page(List<JsonObject> all, Map<String, JsonElement> in) {
        int size = in.containsKey("pageSize") ? num(in, "pageSize") : all.size(), from = in.containsKey("pageIndex") ? num(in, "pageIndex") * size : 0;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    static JsonArray toArray(List<JsonObject> l) {
        JsonArray r = new JsonArray();
        for (JsonObject o : l) r.add(o);
        return r;
    }

    static JsonObject pick(JsonObject o, String... names) {
        JsonObject r = new JsonObject();
        for (String n : names) r.add(n, o.has(n) ? o.get(n) : JsonNull.INSTANCE);
        return r;
    }

    static int id(JsonObject o) { return o.get("Id").getAsInt(); }

    static String opt(Map<String, JsonElement> in, String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String str(Map<String, JsonElement> in, String name) {
        String v = opt(in, name);
        if (v == null) throw new Refusal("Eksik bilgi: " + name);
        return v;
    }

    static int num(Map<String, JsonElement> in, String name) {
        try {
            return Integer.parseInt(str(in, name).trim());
        } catch (NumberFormatException e) {
            throw new Refusal("Geçersiz sayı: " + name);
        }
    }

    static String now() { return LocalDateTime.now().format(DATE); }

    static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    JsonObject userByPhone(String digits) {
        for (JsonObject u : list("Users")) if (digits(u.get("MobilePhoneNumber").getAsString()).equals(digits)) return u;
        return null;
    }

    JsonObject user(int id) { return find("Users", id, "Kullanıcı bulunamadı."); }

    JsonObject userOf(String token) {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null) throw new Refusal("Oturumunuz geçersiz, lütfen yeniden giriş yapın.");
        return user(id);
    }

    String saveImage(String base64, String prefix) {
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Refusal("Resim okunamadı.");
        }
        String name = prefix + "-" + (nextId++) + ".jpg";
        files.put(name, b);
        return baseUrl() + "/files/" + name;
    }

    static JsonObject codeResult(JsonObject r, int result, String message) {
        r.addProperty("CheckVerificationSmsCodeResult", result);
        r.addProperty("CheckVerificationSmsCodeMessage", message);
        return r;
    }

    // ---- views of a user ----

    static JsonObject personCard(JsonObject u) { return pick(u, "Id", "Name", "Surname", "BirthDate", "PhotoUrl"); }

    static JsonObject profile(JsonObject u) {
        JsonObject p = u.deepCopy();
        p.remove("Rights");
        p.remove("DealerType");
        p.remove("BirthdayToday");
        return p;
    }

    JsonObject currentUser(JsonObject u) {
        JsonObject c = pick(u, "Id", "Name", "Surname", "BirthDate", "BirthPlace", "Department", "InternalPhoneNumber", "PersonalNo",
                "Task", "Title", "WorkPlace", "EMail", "DealerType");
        c.add("AuthenticationPhoneNumber", u.get("MobilePhoneNumber"));
        c.add("Photo", u.get("PhotoUrl"));
        JsonArray rights = new JsonArray();
        for (JsonElement code : u.getAsJsonArray("Rights")) {
            JsonObject r = new JsonObject();
            r.add("RightId", code);
            r.add("RightCode", code);
            r.add("RightDescription", db.getAsJsonObject("Rights").get(code.getAsString()));
            rights.add(r);
        }
        c.add("UserRights", rights);
        return c;
    }
}
