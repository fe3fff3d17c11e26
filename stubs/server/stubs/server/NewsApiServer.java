/*
 * Stand-in for the app's news API server (the REST API behind RetrofitClient.baseUrl), which can't be had here.
 * Runs on this machine on the JDK's com.sun.net.httpserver with Gson; its starting content is
 * stubs/server/stubs/server/data.json (read relative to the project root). State lives in memory from start to stop.
 *
 *   String base = NewsApiServer.start();   // free port; returns "http://127.0.0.1:PORT/news/v1/"
 *   NewsApiServer.stop();
 *   java -cp target/test-classes:<gson.jar> stubs.server.NewsApiServer 8080   // manual run
 *
 * Answers: 200 + JSON; errors are HTTP 400 {"status":false,"info":msg,"error":{"code":..,"message":..}}
 * (a missing post is the 200 body {"error":{"code":"00505003",..}} the detail screens check). Tokens: access + refresh,
 * expires_in = absolute epoch seconds; "Authorization: Bearer <access>". Every request may carry ?device_token=.
 * Forms (x-www-form-urlencoded) and JSON bodies are read; users/{id} "0" means the caller.
 *
 * Paths ApiService lacks (screen developers add these same paths to ApiService):
 *   GET    in_app_link?url=                      -> NMGInAppLinkData {page, params{id,name,keyword,url}} (400 when unknown)
 *   DELETE users/{user_id}          (auth)        -> StatusResult (account deletion)
 *   GET    devices/{device_token}/user           -> UserIdInfo {user_id, status 1|0}
 *   GET    geoip                                 -> {country} of the caller's address (data.json "geoip"; none when unknown):
 *                                                    the geo-IP lookup LotameHelper.regionCheckUrl names
 *   GET    videos?page=&page_size=  (page from 1) -> ResponseData<List<VideoData>>
 *   GET    videos/{id}                           -> VideoData
 *   GET    videos/playlists                      -> PlayListWrapper {featured_video, playlist[{id,name,playlist_code,videos}]}
 *   GET    videos/playlists/{id}?offset=&limit=  -> ResponseData<List<VideoData>>
 *   GET|POST videos/{id}/comments               -> as posts/{id}/comments (type "video")
 *   GET    bookmarks/videos, POST|DELETE bookmarks/videos/{id} -> as bookmarks/posts (type "video")
 *   GET    bubbles                               -> List<Bubble>
 *   GET    carousel?page= (from 1, 3 a page)     -> List<CarouselData>
 *   GET    notifications?from=&to= (epoch ms)    -> List<{notificationId,title,body,postId,itemType,page,params,createDate,image,unRead}>
 *   POST   notifications/{id}/read               -> StatusResult (read state per device_token)
 *   GET    subscriptions/products                -> List<{product_id,name,period,months}>
 *   GET    subscriptions/promotions              -> List<EmagazinePromotionInfo>
 *   GET    subscriptions/history?offset=&limit= (auth) -> ResponseData<List<History>>
 *   POST   subscriptions/receipts  {device_token,receipt,product_id} (JSON or form; auth optional) -> UploadReceiptResult {status:1}
 *   GET    magazines?offset=&limit=              -> ResponseData<List<MagazineItem>>
 *   GET    magazines/{id}                        -> {id,issue,issue_date,no_of_page,updated_at,cover,images[{fileName,image{url,width,height},links[{title,url}]}]}
 *   GET    img/{name}                            -> PNG (uploaded avatars, else a solid placeholder)
 * posts/{id} also takes a post's or a video's link as its id (site host, www. or not, and path, with or without the scheme:
 * posts/news.example/news/x, posts/news.example/video/501). member_exclusive is 0 for a caller with a valid subscription.
 * A refresh issues a new access token and keeps the refresh token valid; older access tokens run to their own expiry
 * (logout ends the refresh token and every access token issued under it).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class NewsApiServer {
    public static final String PREFIX = "/news/v1/";
    public static final String DATA_FILE = "stubs/server/stubs/server/data.json";
    static final int PAGE = 10;
    static final long TOKEN_LIFETIME = 24 * 3600;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static NewsApiServer current;

    /** Starts on a free port and returns the base URL to give RetrofitClient.baseUrl. */
    public static String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        stop();
        System.setProperty("java.awt.headless", "true");
        try {
            NewsApiServer api = new NewsApiServer(new JsonParser().parse(
                    new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject());
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext(PREFIX, api::handle);
            current = api;
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The push token that POST init registered for this device token (null if none), for tests. */
    public static synchronized String pushToken(String deviceToken) {
        return current == null ? null : current.pushTokens.get(deviceToken);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    // ---------------------------------------------------------------- state

    static final class User {
        int id;
        String email, password, nickname, nmgId, social, avatar;
        List<Integer> favors = new ArrayList<>();
        JsonArray purchases = new JsonArray();
        List<String> bookmarks = new ArrayList<>(); // "post:101", newest first
    }

    static final class Session {
        User user;
        String access, refresh;
        long expiresAt;
    }

    static final class ApiError extends RuntimeException {
        final String code;
        final int status;

        ApiError(String code, String message) {
            this(400, code, message);
        }

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class Req {
        String method, auth, base, caller;
        List<String> seg;
        Map<String, String> p = new HashMap<>();

        String p(String name) {
            return p.get(name);
        }

        int num(String name, int def) {
            return (int) time(name, def);
        }

        long time(String name, long def) {
            String v = p.get(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError("00100001", "參數錯誤: " + name);
            }
        }
    }

    private final JsonObject data;
    private final String site;
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<JsonObject> videos = new ArrayList<>();
    private final Map<Integer, JsonObject> catsAndTags = new HashMap<>();
    private final Map<String, String> authorIds = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<String, Integer> deviceUser = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, List<Integer>> deviceFavors = new HashMap<>();
    private final Map<String, Set<String>> readNotifications = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>(); // newest first
    private final List<JsonObject> receipts = new ArrayList<>();
    private int nextUserId = 1;

    NewsApiServer(JsonObject data) {
        this.data = data;
        site = data.get("site").getAsString();
        for (JsonElement e : data.getAsJsonArray("posts")) posts.add(e.getAsJsonObject());
        posts.sort((a, b) -> str(b, "published_time").compareTo(str(a, "published_time")));
        for (JsonElement e : data.getAsJsonArray("videos")) videos.add(e.getAsJsonObject());
        videos.sort((a, b) -> str(b, "upload_date").compareTo(str(a, "upload_date")));
        for (String key : new String[]{"categories", "tags"})
            for (JsonElement e : data.getAsJsonArray(key)) catsAndTags.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonObject post : posts) authorIds.putIfAbsent(str(post, "author"), String.valueOf(authorIds.size() + 1));
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.nickname = str(o, "nickname");
            u.nmgId = str(o, "nmg_id");
            for (JsonElement f : o.getAsJsonArray("favors")) u.favors.add(f.getAsInt());
            u.purchases = o.getAsJsonArray("purchases").deepCopy();
            users.add(u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (JsonElement e : data.getAsJsonArray("comments")) comments.add(0, e.getAsJsonObject().deepCopy());
        comments.sort((a, b) -> str(b, "created_at").compareTo(str(a, "created_at")));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        Req r = new Req();
        try {
            URI uri = ex.getRequestURI();
            r.method = ex.getRequestMethod().toUpperCase();
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + PREFIX;
            r.caller = ex.getRemoteAddress().getAddress().getHostAddress();
            String path = uri.getRawPath().substring(PREFIX.length());
            r.seg = new ArrayList<>();
            for (String s : path.split("/")) if (!s.isEmpty()) r.seg.add(URLDecoder.decode(s, "UTF-8"));
            parseForm(uri.getRawQuery(), r.p);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (raw.length > 0 && type != null && type.contains("json")) {
                JsonElement json = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
                if (json.isJsonObject())
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                        if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
            } else if (raw.length > 0) {
                parseForm(new String(raw, StandardCharsets.UTF_8), r.p);
            }
            if (r.seg.size() == 2 && r.seg.get(0).equals("img")) {
                image(ex, r.seg.get(1));
                return;
            }
            body = route(r);
        } catch (ApiError e) {
            status = e.status;
            body = errorBody(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = errorBody("00000500", String.valueOf(e));
        }
        String text = GSON.toJson(body).replace("\"img/", "\"" + r.base + "img/");
        send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Uploaded avatars as sent; any other name gets a solid placeholder whose colour comes from the name. */
    private void image(HttpExchange ex, String name) throws IOException {
        byte[] bytes = avatars.get(name);
        if (bytes == null) {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        send(ex, 200, "image/" + (avatars.containsKey(name) ? ext.replace("jpg", "jpeg") : "png"), bytes);
    }

    private JsonElement route(Req r) {
        List<String> s = r.seg;
        String m = r.method, a = s.isEmpty() ? "" : s.get(0);
        int n = s.size();
        boolean get = m.equals("GET"), post = m.equals("POST"), del = m.equals("DELETE");
        boolean update = post || m.equals("PUT") || m.equals("PATCH");
        switch (a) {
            case "init":
                if (n == 1 && get) return data.get("init");
                if (n == 1 && post) return registerPush(r);
                break;
            case "categories":
                if (n == 1 && get) return categories(r);
                break;
            case "posts":
                if (n == 1 && get) return postList(r);
                if (n == 2 && get && s.get(1).equals("popularity")) return popular();
                if (n == 2 && get && s.get(1).equals("search")) return search(r);
                if (n == 2 && get) return detail(r, s.get(1));
                if (n == 3 && get && s.get(2).equals("near_posts")) return nearPosts(r, s.get(1));
                if (n == 3 && s.get(2).equals("comments") && (get || post)) return comments(r, "post", s.get(1));
                if (n >= 3 && get && link(s).get(0).equals(host())) return linked(r, link(s));
                break;
            case "videos":
                if (n == 1 && get) return videoPage(r);
                if (n == 2 && get && s.get(1).equals("playlists")) return playlists(r);
                if (n == 3 && get && s.get(1).equals("playlists")) return playlistPage(r, s.get(2));
                if (n == 2 && get) return videoData(videoOf(s.get(1)), user(r));
                if (n == 3 && s.get(2).equals("comments") && (get || post)) return comments(r, "video", s.get(1));
                break;
            case "favors":
                if (n == 1 && get) return catList(data.getAsJsonArray("favors"), null);
                if (n == 2 && get && s.get(1).equals("background")) return data.get("favor_background");
                break;
            case "ads":
                if (n == 2 && get && s.get(1).equals("bottom_sticky")) {
                    JsonElement ad = data.getAsJsonObject("ads").get(String.valueOf(r.p("section")));
                    if (ad == null) throw new ApiError("00100001", "未知版面: " + r.p("section"));
                    return ad;
                }
                break;
            case "keywords":
                if (n == 2 && get && s.get(1).equals("popularity")) return keywords(data.getAsJsonArray("hot_keywords"), null);
                if (n == 2 && get && s.get(1).equals("suggestions")) return suggestions(r);
                break;
            case "bookmarks":
                if (n >= 2 && (s.get(1).equals("posts") || s.get(1).equals("videos"))) {
                    String type = s.get(1).equals("posts") ? "post" : "video";
                    if (n == 2 && get) return bookmarkList(r, type);
                    if (n == 3 && (post || del)) return bookmark(r, type, s.get(2), post);
                }
                break;
            case "auth":
                if (n == 2 && post && s.get(1).equals("signup")) return signup(r);
                if (n == 2 && post && s.get(1).equals("login")) return login(r);
                if (n == 2 && post && s.get(1).equals("social_login")) return socialLogin(r);
                if (n == 2 && get && s.get(1).equals("forget_password")) return forgetPassword(r);
                if (n == 2 && post && s.get(1).equals("refresh")) return refresh(r);
                if (n == 2 && del && s.get(1).equals("logout")) return logout(r);
                break;
            case "users":
                if (n == 2 && del) return deleteAccount(r, s.get(1));
                if (n == 3 && s.get(2).equals("profile") && get) return profile(target(r, s.get(1)));
                if (n == 3 && s.get(2).equals("profile") && update) return nickname(r, s.get(1));
                if (n == 3 && s.get(2).equals("avatar") && update) return avatar(r, s.get(1));
                if (n == 3 && s.get(2).equals("password") && update) return password(r, s.get(1));
                if (n == 3 && s.get(2).equals("favors") && (get || post)) return userFavors(r, s.get(1), post);
                break;
            case "devices":
                if (n == 3 && get && s.get(2).equals("user")) {
                    Integer id = deviceUser.get(s.get(1));
                    return obj("user_id", id == null ? 0 : id, "status", id == null ? 0 : 1);
                }
                break;
            case "in_app_link":
                if (n == 1 && get) return inAppLink(r.p("url"));
                break;
            case "bubbles":
                if (n == 1 && get) return data.get("bubbles");
                break;
            case "carousel":
                if (n == 1 && get) {
                    List<JsonElement> all = list(data.getAsJsonArray("carousel"));
                    int page = r.num("page", 1);
                    return array(slice(all, (page - 1) * 3, 3));
                }
                break;
            case "notifications":
                if (n == 1 && get) return notifications(r);
                if (n == 3 && post && s.get(2).equals("read")) {
                    readNotifications.computeIfAbsent(device(r), k -> new HashSet<>()).add(s.get(1));
                    return ok();
                }
                break;
            case "subscriptions":
                if (n == 2 && get && s.get(1).equals("products")) return data.get("products");
                if (n == 2 && get && s.get(1).equals("promotions")) return data.get("promotions");
                if (n == 2 && get && s.get(1).equals("history")) return history(r);
                if (n == 2 && post && s.get(1).equals("receipts")) return receipt(r);
                break;
            case "magazines":
                if (n == 1 && get) return magazines(r);
                if (n == 2 && get) return magazine(s.get(1));
                break;
            case "geoip":
                if (n == 1 && get) return obj("country", data.getAsJsonObject("geoip").get(r.caller));
                break;
            default:
        }
        throw new ApiError(404, "00000404", "找不到 " + m + " " + String.join("/", s));
    }

    // ---------------------------------------------------------------- accounts

    private String device(Req r) {
        String d = r.p("device_token");
        return d == null ? "" : d;
    }

    private User user(Req r) {
        Session s = session(r, false);
        return s == null ? null : s.user;
    }

    private Session session(Req r, boolean required) {
        if (r.auth == null || r.auth.isEmpty()) {
            if (required) throw new ApiError("00101001", "請先登入");
            return null;
        }
        Session s = byAccess.get(r.auth.startsWith("Bearer ") ? r.auth.substring(7) : r.auth);
        if (s == null) throw new ApiError("00101001", "登入已失效，請重新登入");
        if (s.expiresAt < System.currentTimeMillis() / 1000) throw new ApiError("00101008", "Access token expired");
        return s;
    }

    /** users/{id}: "0" is the caller; another id must be the caller's own. */
    private User target(Req r, String id) {
        User me = session(r, true).user;
        if (!id.equals("0") && !id.equals(String.valueOf(me.id))) throw new ApiError("00101002", "沒有權限");
        return me;
    }

    private JsonObject issue(User u, Req r) {
        return issue(u, r, UUID.randomUUID().toString().replace("-", ""));
    }

    private JsonObject issue(User u, Req r, String refresh) {
        Session s = new Session();
        s.user = u;
        s.access = UUID.randomUUID().toString().replace("-", "");
        s.refresh = refresh;
        s.expiresAt = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        if (!device(r).isEmpty()) deviceUser.put(device(r), u.id);
        return obj("access_token", s.access, "refresh_token", s.refresh, "expires_in", s.expiresAt);
    }

    private User byEmail(String email) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static String required(Req r, String name) {
        String v = r.p(name);
        if (v == null || v.trim().isEmpty()) throw new ApiError("00102005", "請填寫 " + name);
        return v.trim();
    }

    private JsonElement signup(Req r) {
        String email = required(r, "email"), pwd = required(r, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("00102005", "電郵格式不正確");
        if (pwd.length() < 6) throw new ApiError("00102005", "密碼最少六個字元");
        if (byEmail(email) != null) throw new ApiError("00102001", "此電郵已被註冊");
        User u = newUser();
        u.email = email;
        u.password = pwd;
        u.nickname = email.substring(0, email.indexOf('@'));
        return issue(u, r);
    }

    private User newUser() {
        User u = new User();
        u.id = nextUserId++;
        u.nmgId = String.format("NMG%04d", u.id);
        users.add(u);
        return u;
    }

    private JsonElement login(Req r) {
        User u = byEmail(required(r, "email"));
        if (u == null || !u.password.equals(r.p("password"))) throw new ApiError("00102002", "電郵或密碼不正確");
        return issue(u, r);
    }

    private JsonElement socialLogin(Req r) {
        String type = required(r, "type"), token = required(r, "social_token");
        if (!type.equals("facebook") && !type.equals("google")) throw new ApiError("00102005", "不支援的登入方式");
        String key = type + ":" + token;
        for (User u : users) if (key.equals(u.social)) return issue(u, r);
        User u = newUser();
        u.social = key;
        u.nickname = type + " " + u.id;
        return issue(u, r);
    }

    private JsonElement forgetPassword(Req r) {
        if (byEmail(required(r, "email")) == null) throw new ApiError("00102003", "此電郵尚未註冊");
        return obj("status", true, "info", "重設密碼電郵已發出");
    }

    private JsonElement refresh(Req r) {
        Session old = byRefresh.get(required(r, "refresh_token"));
        if (old == null) throw new ApiError("00101009", "登入已失效，請重新登入");
        return issue(old.user, r, old.refresh);
    }

    private JsonElement logout(Req r) {
        Session s = session(r, true);
        byAccess.values().removeIf(x -> x.refresh.equals(s.refresh));
        byRefresh.remove(s.refresh);
        deviceUser.remove(device(r));
        return ok();
    }

    private JsonElement deleteAccount(Req r, String id) {
        User u = target(r, id);
        users.remove(u);
        byAccess.values().removeIf(s -> s.user == u);
        byRefresh.values().removeIf(s -> s.user == u);
        deviceUser.values().removeIf(v -> v == u.id);
        comments.removeIf(c -> c.get("user_id").getAsInt() == u.id);
        return ok();
    }

    private JsonElement profile(User u) {
        return obj("user_id", String.valueOf(u.id), "nickname", u.nickname, "avatar", avatarOf(u), "nmg_id", u.nmgId,
                "has_valid_subscription", subscribed(u));
    }

    private static String avatarOf(User u) {
        return u.avatar != null ? u.avatar : "img/avatar-default.png";
    }

    private static boolean subscribed(User u) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonElement e : u.purchases) {
            String state = str(e.getAsJsonObject(), "payment_state"), expires = str(e.getAsJsonObject(), "expires_date");
            if (("1".equals(state) || "2".equals(state)) && expires != null && expires.compareTo(today) >= 0) return true;
        }
        return false;
    }

    private JsonElement nickname(Req r, String id) {
        User u = target(r, id);
        u.nickname = required(r, "nickname");
        return ok();
    }

    private JsonElement avatar(Req r, String id) {
        User u = target(r, id);
        String v = required(r, "avatar");
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("data:image/(png|jpe?g|gif|webp);base64,(.+)", java.util.regex.Pattern.DOTALL).matcher(v);
        byte[] bytes;
        try {
            bytes = mt.matches() ? Base64.getMimeDecoder().decode(mt.group(2)) : null;
        } catch (IllegalArgumentException e) {
            bytes = null;
        }
        if (bytes == null || bytes.length == 0) throw new ApiError("00102006", "頭像格式不正確");
        String name = "avatar-" + u.id + "-" + (avatars.size() + 1) + "." + mt.group(1);
        avatars.put(name, bytes);
        u.avatar = "img/" + name;
        return ok();
    }

    private JsonElement password(Req r, String id) {
        User u = target(r, id);
        if (u.password == null || !u.password.equals(r.p("old_password"))) throw new ApiError("00102004", "舊密碼不正確");
        String pwd = required(r, "new_password");
        if (pwd.length() < 6) throw new ApiError("00102005", "密碼最少六個字元");
        u.password = pwd;
        return ok();
    }

    /** With a token: the caller's interests; without: user {id}'s, or the device's for "0". */
    private JsonElement userFavors(Req r, String id, boolean set) {
        List<Integer> favors;
        if (r.auth != null && !r.auth.isEmpty()) favors = target(r, id).favors;
        else if (id.equals("0")) favors = deviceFavors.computeIfAbsent(device(r), k -> new ArrayList<>());
        else {
            User u = null;
            for (User x : users) if (String.valueOf(x.id).equals(id)) u = x;
            if (u == null) throw new ApiError("00000404", "找不到用戶");
            favors = u.favors;
        }
        if (!set) {
            JsonArray out = new JsonArray();
            for (JsonElement f : data.getAsJsonArray("favors"))
                if (favors.contains(f.getAsJsonObject().get("id").getAsInt())) out.add(cat(f.getAsJsonObject(), true));
            return out;
        }
        List<Integer> ids = new ArrayList<>();
        Set<Integer> known = new HashSet<>();
        for (JsonElement f : data.getAsJsonArray("favors")) known.add(f.getAsJsonObject().get("id").getAsInt());
        for (String part : String.valueOf(r.p("favor_ids")).split(",")) {
            if (part.trim().isEmpty()) continue;
            int fid;
            try {
                fid = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                fid = -1;
            }
            if (!known.contains(fid)) throw new ApiError("00100001", "未知興趣: " + part);
            ids.add(fid);
        }
        favors.clear();
        favors.addAll(ids);
        return ok();
    }

    private JsonElement registerPush(Req r) {
        String d = required(r, "device_token");
        pushTokens.put(d, required(r, "setup[push_token]"));
        return ok();
    }

    // ---------------------------------------------------------------- content

    private JsonObject cat(JsonObject c, boolean selected) {
        int id = c.get("id").getAsInt();
        return obj("id", id, "name", str(c, "name"), "isSelected", selected, "normal_url", "img/cat-" + id + ".png",
                "selected_url", "img/cat-" + id + "-on.png");
    }

    private JsonArray catList(JsonArray src, List<Integer> selected) {
        JsonArray out = new JsonArray();
        for (JsonElement e : src) out.add(cat(e.getAsJsonObject(), selected != null && selected.contains(e.getAsJsonObject().get("id").getAsInt())));
        return out;
    }

    private JsonArray catsOf(JsonObject item, String key) {
        JsonArray out = new JsonArray();
        if (item.has(key)) for (JsonElement id : item.getAsJsonArray(key)) out.add(cat(catsAndTags.get(id.getAsInt()), false));
        return out;
    }

    private JsonElement categories(Req r) {
        Session s = session(r, false);
        JsonArray cats = catList(data.getAsJsonArray("categories"), s == null ? null : s.user.favors);
        return page(cats.size(), list(cats), "");
    }

    private static boolean inFilter(JsonObject item, int filter) {
        if (filter == 0) return true;
        for (String key : new String[]{"categories", "tags"})
            if (item.has(key)) for (JsonElement id : item.getAsJsonArray(key)) if (id.getAsInt() == filter) return true;
        return false;
    }

    private List<JsonObject> filtered(int filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : posts) if (inFilter(p, filter)) out.add(p);
        return out;
    }

    private static boolean marked(User u, String type, int id) {
        return u != null && u.bookmarks.contains(type + ":" + id);
    }

    private String universal(JsonObject post) {
        JsonObject c = catsAndTags.get(post.getAsJsonArray("categories").get(0).getAsInt());
        return site + "/" + str(c, "slug") + "/" + str(post, "post_name");
    }

    private JsonObject newsData(JsonObject p, User u) {
        int id = p.get("id").getAsInt();
        return obj("type", "post", "id", id, "title", str(p, "title"), "website", host(), "author", str(p, "author"),
                "cover", "img/cover-" + id + ".png", "published_time", str(p, "published_time"), "category", catsOf(p, "categories"),
                "tags", catsOf(p, "tags"), "bookmark", marked(u, "post", id) ? 1 : 0, "thumbnail", "img/thumb-" + id + ".png",
                "targets", new JsonArray(), "width", 0, "height", 0, "universal_url", universal(p));
    }

    private JsonObject adRow() {
        JsonObject ad = data.getAsJsonObject("feed_ad");
        return obj("type", "ad", "id", 0, "title", "", "website", "", "author", "", "cover", "", "published_time", "",
                "category", new JsonArray(), "tags", new JsonArray(), "bookmark", 0, "thumbnail", "", "targets", ad.get("targets"),
                "width", ad.get("width"), "height", ad.get("height"), "universal_url", "");
    }

    private String host() {
        return URI.create(site).getHost();
    }

    /** A page of news rows; an ad slot follows the first feed_ad.after rows and is not counted in offsets. */
    private JsonObject newsPage(List<JsonObject> all, Req r, User u, String path, boolean ads) {
        int offset = r.num("offset", 0), limit = r.num("limit", PAGE);
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject p : slice(all, offset, limit)) {
            rows.add(newsData(p, u));
            if (ads && rows.size() == data.getAsJsonObject("feed_ad").get("after").getAsInt()) rows.add(adRow());
        }
        return page(all.size(), rows, nextLink(path, offset, limit, all.size()));
    }

    private static String nextLink(String path, int offset, int limit, int total) {
        return offset + limit < total ? path + (path.contains("?") ? "&" : "?") + "offset=" + (offset + limit) + "&limit=" + limit : "";
    }

    private JsonElement postList(Req r) {
        Session s = session(r, false);
        int filter = r.num("filter_id", 0);
        return newsPage(filtered(filter), r, s == null ? null : s.user, "posts?filter_id=" + filter, true);
    }

    private JsonElement popular() {
        List<JsonObject> all = new ArrayList<>(posts);
        all.sort((a, b) -> b.get("views").getAsInt() - a.get("views").getAsInt());
        JsonArray out = new JsonArray();
        for (JsonObject p : slice(all, 0, PAGE)) out.add(obj("id", p.get("id"), "title", str(p, "title"), "published_time", str(p, "published_time")));
        return out;
    }

    private JsonElement search(Req r) {
        String k = r.p("keyword") == null ? "" : r.p("keyword").trim().toLowerCase();
        List<JsonObject> hits = new ArrayList<>();
        if (!k.isEmpty())
            for (JsonObject p : posts) {
                StringBuilder text = new StringBuilder(str(p, "title") + " " + str(p, "summary"));
                for (JsonElement t : catsOf(p, "tags")) text.append(' ').append(str(t.getAsJsonObject(), "name"));
                if (text.toString().toLowerCase().contains(k)) hits.add(p);
            }
        return newsPage(hits, r, null, "posts/search?keyword=" + k, false);
    }

    private JsonElement keywords(JsonArray src, String filter) {
        JsonArray out = new JsonArray();
        for (JsonElement e : src)
            if (filter == null || e.getAsString().toLowerCase().contains(filter)) out.add(obj("name", e.getAsString()));
        return out;
    }

    private JsonElement suggestions(Req r) {
        String k = r.p("keyword") == null ? "" : r.p("keyword").trim().toLowerCase();
        if (k.isEmpty()) return new JsonArray();
        JsonArray pool = data.getAsJsonArray("keywords").deepCopy();
        for (JsonElement t : data.getAsJsonArray("tags")) {
            JsonPrimitive name = t.getAsJsonObject().getAsJsonPrimitive("name");
            if (!pool.contains(name)) pool.add(name);
        }
        return keywords(pool, k);
    }

    private JsonObject postOf(String key) {
        for (JsonObject p : posts)
            if (key.equals(str(p, "id")) || key.equals(str(p, "post_id")) || key.equals(str(p, "post_name"))) return p;
        return null;
    }

    private JsonObject videoOf(String key) {
        for (JsonObject v : videos) if (key.equals(str(v, "id"))) return v;
        throw new ApiError("00505003", "影片不存在");
    }

    private JsonArray content(JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("content")) {
            JsonObject c = e.getAsJsonObject();
            boolean image = str(c, "type").equals("image");
            JsonArray thumbs = new JsonArray();
            if (image) thumbs.add(obj("url", str(c, "url"), "width", str(c, "width")));
            JsonObject props = obj("Thumbnail", thumbs, "caption", image ? str(c, "caption") : "", "url", image ? str(c, "url") : "",
                    "tag", c.has("tag") ? str(c, "tag") : "", "content", c.has("content") ? str(c, "content") : "", "social_media", "",
                    "embeded_media", "", "width", c.has("width") ? c.get("width") : new JsonPrimitive(0),
                    "height", c.has("height") ? c.get("height") : new JsonPrimitive(0), "widget", "");
            out.add(obj("type", str(c, "type"), "properties", props, "targets", new JsonArray(), "width", 0, "height", 0, "link", c.has("link") ? str(c, "link") : null));
        }
        return out;
    }

    /** posts/{id}: a post (by id, post_id or post_name) or a video id as item_type "video"; referer_cat narrows next/recommended. */
    private JsonElement detail(Req r, String key) {
        Session s = session(r, false);
        User u = s == null ? null : s.user;
        JsonObject p = postOf(key);
        if (p == null) {
            for (JsonObject v : videos) if (key.equals(str(v, "id"))) return videoDetail(v, u);
            return obj("error", obj("code", "00505003", "message", "文章不存在或已被刪除"));
        }
        int id = p.get("id").getAsInt();
        List<JsonObject> around = filtered(r.num("referer_cat", 0));
        if (!around.contains(p)) around = posts;
        int at = around.indexOf(p);
        JsonObject first = catsAndTags.get(p.getAsJsonArray("categories").get(0).getAsInt());
        JsonArray recommended = new JsonArray();
        for (JsonObject o : filtered(first.get("id").getAsInt()))
            if (o != p && recommended.size() < 3) recommended.add(newsData(o, u));
        String cover = "img/cover-" + id + ".png", author = str(p, "author");
        JsonObject d = obj("id", id, "post_id", p.get("post_id"), "post_name", str(p, "post_name"), "item_type", "post",
                "title", str(p, "title"), "summary", str(p, "summary"), "url", universal(p), "universal_url", universal(p),
                "share_title", str(p, "title"), "cover", cover, "published_time", str(p, "published_time"),
                "bookmark", marked(u, "post", id) ? 1 : 0,
                "author", obj("display_name", author, "id", authorIds.get(author), "website", host()),
                "category", catsOf(p, "categories"), "tags", catsOf(p, "tags"), "wp_cats", catsOf(p, "categories"),
                "first_wp_cat", obj("id", first.get("id"), "website", host(), "name", str(first, "name")),
                "pretty_cover", obj("width", 1200, "height", 675, "url", cover), "creator_editor", author,
                "source", obj("content_source", host(), "images_source", null, "videos_source", null),
                "member_exclusive", p.has("member_exclusive") && !(u != null && subscribed(u)) ? p.get("member_exclusive").getAsInt() : 0,
                "css", obj("content", "body{font-size:17px;line-height:1.7;}img{max-width:100%;}"),
                "related_articles_ad", data.getAsJsonObject("ads").get("article"), "recommendation", recommended,
                "content", content(p), "video_code", "", "thumbnail", "img/thumb-" + id + ".png", "playlist_name", "",
                "upload_date", "", "length", 0, "width", 0, "height", 0, "totalViews", p.get("views"), "playlist_id", 0);
        if (at + 1 < around.size()) d.add("next_post", obj("id", around.get(at + 1).get("id")));
        return d;
    }

    /** The segments of a link sent as posts/<link>: its host ("www." left out), then its path (a scheme such as "https:" left out). */
    private static List<String> link(List<String> s) {
        List<String> link = new ArrayList<>(s.subList(s.get(1).endsWith(":") ? 2 : 1, s.size()));
        link.set(0, link.get(0).replaceFirst("^www\\.", ""));
        return link;
    }

    /** posts/<link>: a video's link (site/video/<id>) answers as that video; else the post whose universal_url is that link. */
    private JsonElement linked(Req r, List<String> link) {
        if (link.size() == 3 && link.get(1).equals("video"))
            for (JsonObject v : videos) if (link.get(2).equals(str(v, "id"))) return videoDetail(v, user(r));
        return detail(r, linkedPost(link));
    }

    /** The id of the post whose universal_url is that link (the scheme aside), else the link itself. */
    private String linkedPost(List<String> link) {
        String hostAndPath = String.join("/", link);
        for (JsonObject p : posts) if (universal(p).endsWith("://" + hostAndPath)) return str(p, "id");
        return hostAndPath;
    }

    private JsonElement nearPosts(Req r, String key) {
        JsonObject p = postOf(key);
        if (p == null) throw new ApiError("00505003", "文章不存在或已被刪除");
        List<JsonObject> around = filtered(r.num("filter_id", 0));
        if (!around.contains(p)) around = posts;
        int at = around.indexOf(p);
        JsonArray ids = new JsonArray();
        for (JsonObject o : around.subList(Math.max(0, at - 3), Math.min(around.size(), at + 4))) ids.add(o.get("id"));
        return ids;
    }

    private String playlistName(int id) {
        for (JsonElement e : data.getAsJsonArray("playlists"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return str(e.getAsJsonObject(), "name");
        return "";
    }

    private JsonObject videoData(JsonObject v, User u) {
        int id = v.get("id").getAsInt();
        return obj("bookmark", marked(u, "video", id) ? 1 : 0, "height", v.get("height"), "id", id, "item_type", "video",
                "length", v.get("length"), "playlist_id", v.get("playlist_id"), "playlist_name", playlistName(v.get("playlist_id").getAsInt()),
                "thumbnail", "img/video-" + id + ".png", "title", str(v, "title"), "totalViews", v.get("views"),
                "universal_url", site + "/video/" + id, "upload_date", str(v, "upload_date"), "video_code", str(v, "video_code"),
                "width", v.get("width"), "targets", new JsonArray(), "category", catsOf(v, "categories"), "share_title", str(v, "title"),
                "member_exclusive", 0);
    }

    private JsonObject videoDetail(JsonObject v, User u) {
        JsonObject d = videoData(v, u);
        d.addProperty("post_id", v.get("id").getAsInt());
        return d;
    }

    private JsonElement videoPage(Req r) {
        User s = user(r);
        int size = r.num("page_size", PAGE), page = r.num("page", 1);
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject v : slice(videos, (page - 1) * size, size)) rows.add(videoData(v, s));
        return page(videos.size(), rows, (page * size < videos.size()) ? "videos?page=" + (page + 1) + "&page_size=" + size : "");
    }

    private List<JsonObject> inPlaylist(int id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : videos) if (v.get("playlist_id").getAsInt() == id) out.add(v);
        return out;
    }

    private JsonElement playlists(Req r) {
        User s = user(r);
        JsonArray lists = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("playlists")) {
            JsonObject pl = e.getAsJsonObject().deepCopy();
            JsonArray vs = new JsonArray();
            for (JsonObject v : inPlaylist(pl.get("id").getAsInt())) vs.add(videoData(v, s));
            pl.add("videos", vs);
            lists.add(pl);
        }
        return obj("featured_video", videoData(videoOf(str(data, "featured_video")), s), "playlist", lists);
    }

    private JsonElement playlistPage(Req r, String id) {
        User s = user(r);
        List<JsonObject> all;
        try {
            all = inPlaylist(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            throw new ApiError("00100001", "參數錯誤: playlist");
        }
        int offset = r.num("offset", 0), limit = r.num("limit", PAGE);
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject v : slice(all, offset, limit)) rows.add(videoData(v, s));
        return page(all.size(), rows, nextLink("videos/playlists/" + id, offset, limit, all.size()));
    }

    // ---------------------------------------------------------------- per-user lists

    private JsonObject itemOf(String type, String key) {
        JsonObject item = type.equals("post") ? postOf(key) : null;
        if (type.equals("video")) item = videoOf(key);
        if (item == null) throw new ApiError("00505003", "文章不存在或已被刪除");
        return item;
    }

    private JsonElement bookmark(Req r, String type, String key, boolean add) {
        User u = session(r, true).user;
        String mark = type + ":" + itemOf(type, key).get("id").getAsInt();
        u.bookmarks.remove(mark);
        if (add) u.bookmarks.add(0, mark);
        return ok();
    }

    private JsonElement bookmarkList(Req r, String type) {
        Session s = session(r, true);
        List<JsonElement> all = new ArrayList<>();
        for (String mark : s.user.bookmarks) {
            if (!mark.startsWith(type + ":")) continue;
            String id = mark.substring(type.length() + 1);
            all.add(type.equals("post") ? newsData(postOf(id), s.user) : videoData(videoOf(id), s.user));
        }
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        return page(all.size(), slice(all, offset, limit), nextLink("bookmarks/" + type + "s", offset, limit, all.size()));
    }

    private JsonElement comments(Req r, String type, String key) {
        int id = itemOf(type, key).get("id").getAsInt();
        if (r.method.equals("POST")) {
            User u = session(r, true).user;
            comments.add(0, obj("user_id", u.id, "type", type, "item_id", id, "message", required(r, "message"),
                    "created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return ok();
        }
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject c : comments) {
            if (!str(c, "type").equals(type) || c.get("item_id").getAsInt() != id) continue;
            User u = null;
            for (User x : users) if (x.id == c.get("user_id").getAsInt()) u = x;
            if (u == null) continue;
            all.add(obj("message", str(c, "message"), "created_at", str(c, "created_at"),
                    "post_by", obj("userId", u.id, "nickname", u.nickname, "profile_picture", avatarOf(u))));
        }
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        return page(all.size(), slice(all, offset, limit), nextLink(type + "s/" + id + "/comments", offset, limit, all.size()));
    }

    private JsonElement notifications(Req r) {
        long from = r.time("from", Long.MIN_VALUE), to = r.time("to", Long.MAX_VALUE);
        Set<String> read = readNotifications.getOrDefault(device(r), new HashSet<>());
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            long at = o.get("createDate").getAsLong();
            if (at < from || at > to) continue;
            o.addProperty("unRead", !read.contains(str(o, "notificationId")));
            all.add(o);
        }
        all.sort((a, b) -> Long.compare(b.get("createDate").getAsLong(), a.get("createDate").getAsLong()));
        JsonArray out = new JsonArray();
        all.forEach(out::add);
        return out;
    }

    private JsonElement history(Req r) {
        User u = session(r, true).user;
        List<JsonElement> all = list(u.purchases);
        all.sort((a, b) -> String.valueOf(str(b.getAsJsonObject(), "purchase_date")).compareTo(String.valueOf(str(a.getAsJsonObject(), "purchase_date"))));
        int offset = r.num("offset", 0), limit = r.num("limit", PAGE);
        return page(all.size(), slice(all, offset, limit), nextLink("subscriptions/history", offset, limit, all.size()));
    }

    /** Keeps what the app sends; the row it adds to the caller's history is unverified (payment_state "0"), so nothing becomes paid. */
    private JsonElement receipt(Req r) {
        String productId = required(r, "product_id");
        JsonObject product = null;
        for (JsonElement e : data.getAsJsonArray("products"))
            if (productId.equals(str(e.getAsJsonObject(), "product_id"))) product = e.getAsJsonObject();
        if (product == null) throw new ApiError("00100001", "未知產品: " + productId);
        Session s = session(r, false);
        receipts.add(obj("device_token", device(r), "receipt", r.p("receipt"), "product_id", productId, "user_id", s == null ? 0 : s.user.id));
        if (s != null)
            s.user.purchases.add(obj("environment", "Pending", "expires_date", null, "id", s.user.purchases.size() + 1, "is_apple", 0,
                    "payment_state", "0", "period", product.get("period"), "product_id", productId, "product_name", str(product, "name"),
                    "promo_code", null, "purchase_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        return obj("status", 1);
    }

    private JsonObject magazineItem(JsonObject m) {
        int id = m.get("id").getAsInt();
        return obj("approved", 1, "cover", obj("url", "img/mag-" + id + "-cover.png", "width", 600, "height", 800), "id", id,
                "issue", m.get("issue"), "issue_date", str(m, "issue_date"), "no_of_page", m.get("pages"), "updated_at", str(m, "updated_at"));
    }

    private JsonElement magazines(Req r) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("magazines")) all.add(0, magazineItem(e.getAsJsonObject()));
        int offset = r.num("offset", 0), limit = r.num("limit", PAGE);
        return page(all.size(), slice(all, offset, limit), nextLink("magazines", offset, limit, all.size()));
    }

    private JsonElement magazine(String key) {
        for (JsonElement e : data.getAsJsonArray("magazines")) {
            JsonObject m = e.getAsJsonObject();
            if (!key.equals(str(m, "id"))) continue;
            JsonObject d = magazineItem(m);
            JsonArray images = new JsonArray();
            for (int page = 1; page <= m.get("pages").getAsInt(); page++) {
                String file = "mag" + key + "-p" + page + ".png";
                JsonElement links = m.getAsJsonObject("links").get(String.valueOf(page));
                images.add(obj("fileName", file, "image", obj("url", "img/" + file, "width", 1080, "height", 1440),
                        "links", links == null ? new JsonArray() : links));
            }
            d.add("images", images);
            return d;
        }
        throw new ApiError("00000404", "找不到此期雜誌");
    }

    /** Maps a link to a page of the app: posts by slug, tag/…, search?keyword=, emag, kissdir, itrial; other hosts open in-app. */
    private JsonElement inAppLink(String url) {
        if (url == null || url.trim().isEmpty()) throw new ApiError("00601001", "缺少連結");
        URI u;
        try {
            u = URI.create(url.trim());
        } catch (IllegalArgumentException e) {
            throw new ApiError("00601001", "連結格式不正確");
        }
        if (u.getHost() == null || !u.getHost().equals(host())) return obj("page", "iab", "params", obj("url", url));
        List<String> parts = new ArrayList<>();
        for (String s : String.valueOf(u.getPath()).split("/")) if (!s.isEmpty()) parts.add(s);
        Map<String, String> q = new LinkedHashMap<>();
        parseForm(u.getRawQuery(), q);
        String first = parts.isEmpty() ? "" : parts.get(0);
        if (first.equals("search") && q.get("keyword") != null) return obj("page", "search", "params", obj("keyword", q.get("keyword")));
        if (Arrays.asList("emag", "kissdir", "itrial").contains(first)) return obj("page", first, "params", new JsonObject());
        if (first.equals("tag") && parts.size() > 1)
            for (JsonElement t : data.getAsJsonArray("tags"))
                if (parts.get(1).equals(str(t.getAsJsonObject(), "name")) || parts.get(1).equals(str(t.getAsJsonObject(), "id")))
                    return obj("page", "tag", "params", obj("id", t.getAsJsonObject().get("id"), "name", str(t.getAsJsonObject(), "name")));
        JsonObject p = parts.isEmpty() ? null : postOf(parts.get(parts.size() - 1));
        if (p != null) return obj("page", "post", "params", obj("id", p.get("id")));
        throw new ApiError("00601002", "無法識別的連結");
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject ok() {
        return obj("status", true, "info", "ok");
    }

    private static JsonObject errorBody(String code, String message) {
        return obj("status", false, "info", message, "error", obj("code", code, "message", message));
    }

    private static JsonObject page(int total, List<JsonElement> rows, String next) {
        return obj("meta", obj("total_count", total, "next", next, "previous", ""), "data", array(rows));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v instanceof Number ? new JsonPrimitive((Number) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<JsonElement> list(JsonArray a) {
        List<JsonElement> out = new ArrayList<>();
        a.forEach(out::add);
        return out;
    }

    static JsonArray array(List<? extends JsonElement> rows) {
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    static <T> List<T> slice(List<T> all, int offset, int limit) {
        if (offset < 0 || limit < 0) throw new ApiError("00100001", "參數錯誤: offset/limit");
        return new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit)));
    }
}
