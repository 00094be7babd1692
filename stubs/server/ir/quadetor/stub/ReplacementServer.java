// STAND-IN: a replacement for the app's real server, which cannot be had. It is used by the tests
// and by the README's start command: it serves the app's API on localhost with an in-memory store,
// seeded from catalogue.json beside this file.
package ir.quadetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementServer {
    /** The data file, relative to the project directory (the working directory of a Maven run). */
    public static final Path DATA_FILE = Path.of("stubs", "server", "catalogue.json");

    private final JSONObject config;
    private final JSONObject boot;
    private final JSONObject catalogue; // titles, home sections, collections, box office, people
    private final Path mediaDir;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    // Counted by `stats`; their actions fill them.
    private final List<JSONObject> notifications = new ArrayList<>(); // one entry per user, with is_read
    private final List<JSONObject> favorites = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    // Uploaded avatars by their file name under /media/, read by the media handler without the lock.
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private final Map<String, byte[]> generatedMedia = new ConcurrentHashMap<>();
    private final List<String> mediaRanges = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean rangeSupport = true;
    private volatile long mediaDelay;

    public ReplacementServer(Path dataFile) throws IOException {
        try {
            JSONObject data = new JSONObject(Files.readString(dataFile));
            config = data.getJSONObject("config");
            boot = data.getJSONObject("boot");
            catalogue = new JSONObject()
                    .put("titles", data.getJSONArray("titles"))
                    .put("sections", data.getJSONArray("sections"))
                    .put("collections", data.getJSONArray("collections"))
                    .put("box_office", data.getJSONArray("box_office"))
                    .put("people", data.getJSONArray("people"));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
        mediaDir = dataFile.resolveSibling("media");
    }

    /** Binds to a free port on localhost and returns the base URL, e.g. http://localhost:41234/api. */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/api", this::handle);
        http.createContext("/media/", this::media);
        http.start();
        return baseUrl();
    }

    /** The base URL while running, else null. */
    public synchronized String baseUrl() {
        return http == null ? null : siteUrl() + "/api";
    }

    private String siteUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    // The handlers run on the server's own thread and take this lock, so it is let go before stop()
    // waits for that thread.
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = http;
            http = null;
        }
        if (running != null) running.stop(0);
        // The app's threads that were waiting on it now hand their replies to the main looper; a
        // moment here lets those land in the test that asked, not in the next test's start-up.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Test hook, also behind `register`: stores a new user and returns a fresh token. */
    public synchronized String createUser(String username, String email, String password) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username) || u.email.equalsIgnoreCase(email)) {
                throw new IllegalArgumentException("username or e-mail taken: " + username);
            }
        }
        User u = new User();
        u.id = users.size() + 1; // users are never deleted
        u.username = username;
        u.email = email;
        u.salt = randomHex(16);
        u.passwordHash = hash(u.salt, password);
        u.createdAt = Instant.ofEpochSecond(Instant.now().getEpochSecond()).toString();
        users.put(u.id, u);
        return newToken(u);
    }

    /** Test hook standing in for the site admin, the only one who may set VIP. */
    public synchronized void grantVip(String username, boolean vip) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username)) {
                u.isVip = vip;
                u.vipUntil = "";
                return;
            }
        }
        throw new IllegalArgumentException("no user " + username);
    }

    /** Test hook standing in for the site admin's panel: the live boot settings (notice, version). */
    public synchronized JSONObject bootSettings() {
        return boot;
    }

    /** Test hook standing in for the site admin's panel: the live catalogue ("titles", "sections", "collections", "box_office", "people"). */
    public synchronized JSONObject catalogue() {
        return catalogue;
    }

    /** Test hook: serves bytes the test made (e.g. a file too large to keep here) at /media/<name>. */
    public void putMedia(String name, byte[] bytes) {
        generatedMedia.put(name, bytes);
    }

    /** Test hook standing in for a host without Range support: 200 with the whole body, no Accept-Ranges. */
    public void setRangeSupport(boolean on) {
        rangeSupport = on;
    }

    /** Test hook standing in for a slow link: a pause of `millis` after each 64 KiB sent. */
    public void setMediaDelay(long millis) {
        mediaDelay = millis;
    }

    /** Test hook: the byte ranges sent for /media requests, as "from-to", in order; the test may clear it. */
    public List<String> mediaRanges() {
        return mediaRanges;
    }

    // Poster files and placeholder videos beside the data file; only plain *.png and video/*.mp4 names,
    // so no path leaves mediaDir. Uploaded avatars are served from memory.
    private void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        byte[] bytes = generatedMedia.get(name);
        Path file = name.matches("[A-Za-z0-9_-]+\\.png|video/[A-Za-z0-9_-]+\\.mp4") ? mediaDir.resolve(name) : null;
        byte[] upload = uploads.get(name);
        if (upload != null) {
            bytes = upload;
        }
        if (bytes == null && (file == null || !Files.isRegularFile(file))) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        if (bytes == null) {
            bytes = Files.readAllBytes(file);
        }
        ex.getResponseHeaders().set("Content-Type", upload != null ? "image/" + name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg") : name.endsWith(".mp4") ? "video/mp4" : "image/png");
        if (rangeSupport) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        }
        int from = 0, to = bytes.length - 1, status = 200;
        // "bytes=a-b" or "bytes=a-" gives that part; other forms are ignored (the whole file).
        Matcher range = Pattern.compile("bytes=(\\d{1,9})-(\\d{0,9})").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (rangeSupport && range.matches()) {
            from = Integer.parseInt(range.group(1));
            if (!range.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(range.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        mediaRanges.add(from + "-" + to);
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = from; at <= to; at += 65536) {
                out.write(bytes, at, Math.min(65536, to - at + 1));
                out.flush();
                if (mediaDelay > 0) {
                    try {
                        Thread.sleep(mediaDelay);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            synchronized (this) {
                reply = dispatch(new Call(ex)).put("success", true);
            }
        } catch (Exception e) {
            Failure f = e instanceof Failure ? (Failure) e : new Failure(500, "server_error", "خطای داخلی سرور");
            status = f.status;
            reply = f.json;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // One method per action.
    private JSONObject dispatch(Call c) throws Exception {
        switch (c.action) {
            case "boot": return boot();
            case "config": return config();
            case "me": return me(c);
            case "login": return login(c);
            case "register": return register(c);
            case "logout": return logout(c);
            case "list": return list(c);
            case "search": return search(c);
            case "search_options": return searchOptions(c);
            case "collection": return collection(c);
            case "box_office": return boxOffice();
            case "actor": return actor(c);
            case "comments_list": return commentsList(c);
            case "comment_add": return commentAdd(c, false);
            case "comment_reply": return commentAdd(c, true);
            case "comment_edit": return commentEdit(c);
            case "comment_delete": return commentDelete(c);
            case "comment_report": return commentReport(c);
            case "comment_vote": return commentVote(c);
            case "notifications_list": return notificationsList(c);
            case "notification_read": return notificationRead(c);
            case "notification_delete": return notificationDelete(c);
            case "notifications_read_all": return notificationsReadAll(c);
            case "notifications_clear": return notificationsClear(c);
            case "movie": return movie(c);
            case "watch_party_status": return watchPartyStatus(c);
            case "watch_party_create": return watchPartyCreate(c);
            case "watch_party_join": return watchPartyJoin(c);
            case "watch_party_poll": return watchPartyPoll(c);
            case "watch_party_message": return watchPartyMessage(c);
            case "watch_party_room_settings": return watchPartyRoomSettings(c);
            case "watch_party_leave": return watchPartyLeave(c);
            case "watch_party_close": return watchPartyClose(c);
            case "watch_party_state": return watchPartyState(c);
            case "comment_media_catalog": return commentMediaCatalog();
            case "avatar_upload": return avatarUpload(c);
            case "avatar_update": return avatarUpdate(c);
            case "phone_update": return phoneUpdate(c);
            case "watchlist_sync": return watchlistSync(c);
            default: throw new Failure(404, "unknown_action", "این درخواست برای سرور ناشناخته است");
        }
    }

    // The stored home holds title ids and section keys; the reply holds the titles themselves.
    private JSONObject boot() throws JSONException {
        JSONObject home = boot.optJSONObject("home");
        if (home == null) home = new JSONObject();
        JSONArray sections = new JSONArray();
        JSONArray keys = home.optJSONArray("sections");
        for (int i = 0; keys != null && i < keys.length(); i++) {
            JSONObject s = findSection(keys.optString(i));
            if (s == null) continue;
            sections.put(new JSONObject()
                    .put("key", s.optString("key"))
                    .put("title", s.optString("title"))
                    .put("archive", s.optInt("archive", 1))
                    .put("style", s.optString("style", "cards"))
                    .put("items", replyItems(titles(s.optJSONArray("ids")))));
        }
        return new JSONObject(boot.toString()).put("ready", true).put("home", new JSONObject()
                .put("banner", replyItems(titles(home.optJSONArray("banner"))))
                .put("slideshow", replyItems(titles(home.optJSONArray("slideshow"))))
                .put("sections", sections));
    }

    // A home section by `key`, or every title filtered by type/archive/category/query/country and sorted; then one page.
    private JSONObject list(Call c) throws Exception {
        String key = c.arg("key");
        if (key.equals("top-movies") || key.equals("top-series")) return onePage(topRated(key.equals("top-movies") ? "movie" : "series"), c);
        List<JSONObject> found = new ArrayList<>();
        if (!key.isEmpty()) {
            JSONObject s = findSection(key);
            if (s == null) throw new Failure(404, "section_not_found", "این بخش پیدا نشد");
            found = titles(s.optJSONArray("ids"));
        } else {
            JSONArray all = catalogue.getJSONArray("titles");
            for (int i = 0; i < all.length(); i++) {
                if (matches(all.getJSONObject(i), c)) found.add(all.getJSONObject(i));
            }
            found.sort(order(c.arg("sort")));
        }
        return onePage(found, c);
    }

    // IMDb top 250: the titles of one type ranked by imdb_rating, at most 250 of them.
    private List<JSONObject> topRated(String type) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = catalogue.getJSONArray("titles");
        for (int i = 0; i < all.length(); i++) {
            if (type.equals(all.getJSONObject(i).optString("type"))) found.add(all.getJSONObject(i));
        }
        found.sort(order("rating"));
        return found.subList(0, Math.min(250, found.size()));
    }

    // Titles whose names, slug or genres contain `q` (any case), of one type or all, newest first; then one page.
    private JSONObject search(Call c) throws Exception {
        String type = c.arg("type").equals("all") ? "" : c.arg("type");
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = catalogue.getJSONArray("titles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if ((type.isEmpty() || type.equals(t.optString("type"))) && mentions(t, c.arg("q"))) found.add(t);
        }
        found.sort(order("newest"));
        return onePage(found, c);
    }

    // Page `page` (from 1) of `limit` (24) titles, in the shape every list reply has.
    private JSONObject onePage(List<JSONObject> found, Call c) throws Exception {
        int page = Math.max(1, c.number("page", 1));
        int limit = Math.max(1, Math.min(100, c.number("limit", 24)));
        int from = (int) Math.min((long) (page - 1) * limit, found.size());
        int to = Math.min(from + limit, found.size());
        boolean more = to < found.size();
        return new JSONObject()
                .put("items", replyItems(found.subList(from, to)))
                .put("total", found.size())
                .put("page", page)
                .put("has_more", more)
                .put("has_next_page", more)
                .put("next_page", more ? page + 1 : 0);
    }

    // `genre` is another name for `category`; every title is in archive 1 unless the data says otherwise.
    // `year_from` and `year_to` bound the year, each when given.
    private static boolean matches(JSONObject t, Call c) throws Exception {
        String type = c.arg("type"), category = c.arg("category"), country = c.arg("country"), archive = c.arg("archive");
        if (category.isEmpty()) category = c.arg("genre");
        if (!type.isEmpty() && !type.equals(t.optString("type"))) return false;
        if (!archive.isEmpty() && !archive.equals(String.valueOf(t.optInt("archive", 1)))) return false;
        if (!country.isEmpty() && !country.equalsIgnoreCase(t.optString("country"))) return false;
        if (t.optInt("year") < c.number("year_from", Integer.MIN_VALUE) || t.optInt("year") > c.number("year_to", Integer.MAX_VALUE)) return false;
        if (!mentions(t, c.arg("query"))) return false;
        if (category.isEmpty()) return true;
        JSONArray genres = t.optJSONArray("genres");
        for (int i = 0; genres != null && i < genres.length(); i++) {
            if (category.equalsIgnoreCase(genres.optString(i))) return true;
        }
        return false;
    }

    // True when `q` (any case) is part of the title, Persian title, slug or a genre name; a blank `q` is in every title.
    private static boolean mentions(JSONObject t, String q) {
        StringBuilder text = new StringBuilder(t.optString("title")).append('\n').append(t.optString("title_fa"))
                .append('\n').append(t.optString("slug"));
        JSONArray genres = t.optJSONArray("genres");
        for (int i = 0; genres != null && i < genres.length(); i++) text.append('\n').append(genres.optString(i));
        return text.toString().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    // The sort keys that `order` knows, with their labels for the filter dialog.
    private static final String[][] SORTS = {
        {"newest", "جدیدترین"}, {"oldest", "قدیمی‌ترین"}, {"rating", "بیشترین امتیاز"}, {"title", "الفبایی"}};

    private static Comparator<JSONObject> order(String sort) {
        switch (sort) {
            case "oldest": return Comparator.comparingInt(t -> t.optInt("year"));
            case "rating": return Comparator.comparingDouble(t -> -t.optDouble("imdb_rating", 0));
            case "title": return Comparator.comparing(t -> t.optString("title").toLowerCase(Locale.ROOT));
            default: return Comparator.comparingInt(t -> -t.optInt("year")); // "newest", and "modified": the data keeps no edit times
        }
    }

    // The filter choices found in the titles now stored (of `archive` when given), each distinct and sorted,
    // the sort keys, and the archives that hold titles.
    private JSONObject searchOptions(Call c) throws JSONException {
        TreeSet<String> genres = new TreeSet<>(), countries = new TreeSet<>();
        TreeSet<Integer> years = new TreeSet<>(), archives = new TreeSet<>();
        // Shorter names first, so that 720p comes before 1080p.
        TreeSet<String> qualities = new TreeSet<>(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
        JSONArray all = catalogue.getJSONArray("titles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            archives.add(t.optInt("archive", 1));
            if (!c.arg("archive").isEmpty() && !c.arg("archive").equals(String.valueOf(t.optInt("archive", 1)))) continue;
            JSONArray g = t.optJSONArray("genres");
            for (int j = 0; g != null && j < g.length(); j++) genres.add(g.optString(j));
            if (!t.optString("country").isEmpty()) countries.add(t.optString("country"));
            if (t.optInt("year") > 0) years.add(t.optInt("year"));
            if (!t.optString("quality").isEmpty()) qualities.add(t.optString("quality"));
        }
        JSONArray sorts = new JSONArray();
        for (String[] s : SORTS) sorts.put(new JSONObject().put("key", s[0]).put("title", s[1]));
        return new JSONObject()
                .put("status", "success")
                .put("genres", new JSONArray(genres))
                .put("countries", new JSONArray(countries))
                .put("years", new JSONArray(years))
                .put("qualities", new JSONArray(qualities))
                .put("sorts", sorts)
                .put("archives", new JSONArray(archives));
    }

    // Without `key` every collection with its size; with `key` one page of that collection's titles.
    private JSONObject collection(Call c) throws Exception {
        JSONArray all = catalogue.getJSONArray("collections");
        JSONArray items = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject k = all.getJSONObject(i);
            List<JSONObject> found = titles(k.optJSONArray("ids"));
            if (k.optString("key").equals(c.arg("key"))) return onePage(found, c).put("title", k.optString("title"));
            items.put(new JSONObject()
                    .put("key", k.optString("key"))
                    .put("title", k.optString("title"))
                    .put("poster", absolute(k.optString("poster")))
                    .put("count", found.size()));
        }
        if (!c.arg("key").isEmpty()) throw new Failure(404, "collection_not_found", "این مجموعه پیدا نشد");
        return new JSONObject().put("items", items);
    }

    // The weekend chart ranked by weekend takings (whole dollars in the data, compact text in the rows);
    // the leader and the weekend total are worked out from the same rows.
    private JSONObject boxOffice() throws JSONException {
        JSONArray rows = catalogue.getJSONArray("box_office");
        List<JSONObject> chart = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) chart.add(rows.getJSONObject(i));
        chart.sort(Comparator.comparingLong(r -> -r.optLong("weekend")));
        JSONArray items = new JSONArray();
        JSONObject stats = new JSONObject().put("leader_title", "").put("leader_value", 0);
        long total = 0;
        for (JSONObject r : chart) {
            List<JSONObject> found = titles(new JSONArray().put(r.optString("id")));
            if (found.isEmpty()) continue;
            JSONObject t = found.get(0);
            String poster = absolute(t.optString("poster"));
            items.put(new JSONObject()
                    .put("rank", items.length() + 1)
                    .put("id", t.optString("imdb_code"))
                    .put("title", t.optString("title"))
                    .put("title_fa", t.optString("title_fa"))
                    .put("weekend", money(r.optLong("weekend")))
                    .put("gross", money(r.optLong("gross")))
                    .put("weeks", r.optInt("weeks"))
                    .put("local_poster", poster)
                    .put("image", poster));
            if (items.length() == 1) {
                stats.put("leader_title", t.optString("title_fa", t.optString("title"))).put("leader_value", r.optLong("weekend"));
            }
            total += r.optLong("weekend");
        }
        return new JSONObject().put("items", items).put("stats", stats.put("weekend_total_value", total));
    }

    // Compact dollars as the app writes them (MainActivity.formatAmount): $48.2M, $910.0K, $12; nothing for 0.
    private static String money(long v) {
        if (v <= 0) return "";
        if (v >= 1_000_000_000L) return String.format(Locale.ROOT, "$%.1fB", v / 1e9);
        if (v >= 1_000_000L) return String.format(Locale.ROOT, "$%.1fM", v / 1e6);
        if (v >= 1_000L) return String.format(Locale.ROOT, "$%.1fK", v / 1e3);
        return "$" + v;
    }

    // A person (name in any case) and the titles whose cast holds them, newest first; `character` joins their roles.
    private JSONObject actor(Call c) throws Exception {
        String name = c.arg("name");
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = catalogue.getJSONArray("titles");
        for (int i = 0; i < all.length(); i++) {
            if (roleIn(all.getJSONObject(i), name) != null) found.add(all.getJSONObject(i));
        }
        if (found.isEmpty()) throw new Failure(404, "actor_not_found", "این بازیگر پیدا نشد");
        found.sort(order("newest"));
        LinkedHashSet<String> roles = new LinkedHashSet<>();
        for (JSONObject t : found) {
            String role = roleIn(t, name);
            if (!role.isEmpty()) roles.add(role);
        }
        JSONObject actor = new JSONObject().put("name", name).put("photo", "").put("character", String.join("، ", roles));
        JSONArray people = catalogue.getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONObject p = people.getJSONObject(i);
            if (p.optString("name").equalsIgnoreCase(name)) actor.put("name", p.optString("name")).put("photo", absolute(p.optString("photo")));
        }
        return new JSONObject().put("actor", actor).put("items", replyItems(found));
    }

    // The role `name` plays in this title ("" when none is given), or null when the cast does not name them.
    private static String roleIn(JSONObject t, String name) {
        JSONArray cast = t.optJSONArray("cast");
        for (int i = 0; cast != null && i < cast.length(); i++) {
            JSONObject m = cast.optJSONObject(i);
            if (m != null && !name.isEmpty() && m.optString("name").equalsIgnoreCase(name)) return m.optString("role");
        }
        return null;
    }

    // Release types as the app names them in Persian.
    private static final Map<String, String> TYPE_FA = Map.of(
        "dub", "دوبله", "subtitle", "زیرنویس", "softsub", "سافت\u200cساب", "hardsub", "هاردساب", "audio", "صوت دوبله");

    // One title by `id`, slug or IMDb code: its fields, its stored files as links to this server's media (with season
    // and episode for a series), and the titles that share a genre with it, at most 12.
    private JSONObject movie(Call c) throws Exception {
        String id = c.arg("id");
        JSONArray all = catalogue.getJSONArray("titles");
        JSONObject t = null;
        for (int i = 0; i < all.length() && t == null; i++) {
            JSONObject candidate = all.getJSONObject(i);
            if (!id.isEmpty() && (id.equals(candidate.optString("id")) || id.equals(candidate.optString("slug")) || id.equals(candidate.optString("imdb_code")))) t = candidate;
        }
        if (t == null) throw new Failure(404, "movie_not_found", "این عنوان پیدا نشد");
        JSONObject item = replyItems(List.of(t)).getJSONObject(0);
        JSONArray files = (JSONArray) item.remove("files");
        boolean series = "series".equals(t.optString("type"));
        JSONArray links = new JSONArray();
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            String quality = f.optString("quality"), type = f.optString("type");
            // Each link has its own address; the query names the copy, the placeholder file is shared.
            String copy = (series ? String.format(Locale.ROOT, "s%02de%02d-", f.optInt("season"), f.optInt("episode")) : "") + quality + "-" + type;
            JSONObject link = new JSONObject()
                    .put("url", siteUrl() + "/media/video/" + f.optString("file") + ".mp4?v=" + copy)
                    .put("quality", quality)
                    .put("type", type)
                    .put("type_fa", TYPE_FA.getOrDefault(type, ""))
                    .put("size", f.optString("size"));
            if (series) {
                link.put("season", f.optInt("season")).put("episode", f.optInt("episode"));
                link.put("label", String.format(Locale.ROOT, "S%02dE%02d %s", f.optInt("season"), f.optInt("episode"), quality));
            } else {
                link.put("label", t.optString("title") + " " + quality);
            }
            links.put(link);
        }
        LinkedHashSet<String> genres = new LinkedHashSet<>();
        JSONArray own = t.optJSONArray("genres");
        for (int i = 0; own != null && i < own.length(); i++) genres.add(own.optString(i));
        List<JSONObject> related = new ArrayList<>();
        for (int i = 0; i < all.length() && related.size() < 12; i++) {
            JSONObject other = all.getJSONObject(i);
            JSONArray theirs = other.optJSONArray("genres");
            for (int j = 0; other != t && theirs != null && j < theirs.length(); j++) {
                if (genres.contains(theirs.optString(j))) {
                    related.add(other);
                    break;
                }
            }
        }
        return new JSONObject().put("item", item.put("downloads", links).put("related", replyItems(related)));
    }

    private JSONObject findSection(String key) throws JSONException {
        JSONArray sections = catalogue.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            if (sections.getJSONObject(i).optString("key").equals(key)) return sections.getJSONObject(i);
        }
        return null;
    }

    // The stored titles for these ids, in order; ids of removed titles are skipped.
    private List<JSONObject> titles(JSONArray ids) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = catalogue.getJSONArray("titles");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (int j = 0; j < all.length(); j++) {
                if (all.getJSONObject(j).optString("id").equals(ids.optString(i))) found.add(all.getJSONObject(j));
            }
        }
        return found;
    }

    // Copies for a reply, with the stored "/media/..." poster paths made absolute.
    private JSONArray replyItems(List<JSONObject> titles) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject t : titles) {
            JSONObject copy = new JSONObject(t.toString());
            if (copy.has("poster")) copy.put("poster", absolute(copy.optString("poster")));
            items.put(copy);
        }
        return items;
    }

    // A stored "/media/..." path as a URL on this server; other values as they are.
    private String absolute(String path) {
        return path.startsWith("/media/") ? siteUrl() + path : path;
    }

    // background_url, features and vip, as the data file holds them.
    private JSONObject config() throws JSONException {
        return new JSONObject(config.toString());
    }

    private JSONObject me(Call c) throws Exception {
        User u = c.requireUser();
        return config().put("user", u.toJson()).put("stats", stats(u));
    }

    // The identity is a username or an e-mail, in any case.
    private JSONObject login(Call c) throws Exception {
        if (!config.getJSONObject("features").optBoolean("login_enabled", true)) throw new Failure(403, "login_disabled", "ورود از پنل مدیریت موقتاً غیرفعال شده است");
        String identity = c.body.optString("identity").trim();
        for (User u : users.values()) {
            if ((u.username.equalsIgnoreCase(identity) || u.email.equalsIgnoreCase(identity)) && u.passwordHash.equals(hash(u.salt, c.body.optString("password")))) {
                return signedIn(u, newToken(u), "ورود موفق بود");
            }
        }
        throw new Failure(401, "bad_credentials", "نام کاربری یا رمز عبور اشتباه است");
    }

    private JSONObject register(Call c) throws Exception {
        if (!config.getJSONObject("features").optBoolean("registration_enabled", true)) throw new Failure(403, "registration_disabled", "ثبت‌نام از پنل مدیریت غیرفعال شده است");
        String username = c.body.optString("username").trim(), email = c.body.optString("email").trim(), password = c.body.optString("password");
        if (username.length() < 3) throw new Failure(400, "bad_username", "نام کاربری باید حداقل ۳ کاراکتر باشد");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Failure(400, "bad_email", "ایمیل معتبر وارد کنید");
        if (password.length() < 8) throw new Failure(400, "bad_password", "رمز عبور باید حداقل ۸ کاراکتر باشد");
        if (!password.equals(c.body.optString("confirm_password"))) throw new Failure(400, "password_mismatch", "رمز عبور و تکرار آن یکسان نیست");
        String token;
        try {
            token = createUser(username, email, password);
        } catch (IllegalArgumentException e) {
            throw new Failure(409, "taken", "این نام کاربری یا ایمیل قبلاً ثبت شده است");
        }
        return signedIn(users.get(tokens.get(token)), token, "ثبت‌نام با موفقیت انجام شد");
    }

    private JSONObject signedIn(User u, String token, String message) throws JSONException {
        return new JSONObject().put("token", token).put("user", u.toJson()).put("stats", stats(u)).put("message", message);
    }

    private JSONObject logout(Call c) throws Exception {
        c.requireUser();
        tokens.remove(c.token);
        return new JSONObject();
    }

    private JSONObject stats(User u) throws JSONException {
        int unread = 0;
        for (JSONObject n : notifications) {
            if (n.optLong("user_id") == u.id && !n.optBoolean("is_read")) unread++;
        }
        return new JSONObject()
                .put("unread_notifications", unread)
                .put("notifications", ownedBy(notifications, u))
                .put("favorites", ownedBy(favorites, u))
                .put("comments", ownedBy(comments, u));
    }

    private static int ownedBy(List<JSONObject> list, User u) {
        int n = 0;
        for (JSONObject o : list) if (o.optLong("user_id") == u.id) n++;
        return n;
    }

    // Never reset, so an id is not given again after the ones before it are cleared.
    private long lastNotificationId;

    /** Test hook standing in for the site admin: sends a notification (title, message, url, screen, item) to a user. */
    public synchronized long addNotification(String username, JSONObject fields) throws JSONException {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username)) {
                long id = ++lastNotificationId;
                JSONObject n = new JSONObject(fields.toString())
                        .put("id", id)
                        .put("user_id", u.id)
                        .put("is_read", false)
                        .put("created_at", Instant.ofEpochSecond(Instant.now().getEpochSecond()).toString());
                notifications.add(n);
                return id;
            }
        }
        throw new IllegalArgumentException("no user " + username);
    }

    // Newest first, paged by the body's page/limit.
    private JSONObject notificationsList(Call c) throws Exception {
        User u = c.requireUser();
        int page = Math.max(1, c.body.optInt("page", 1));
        int limit = Math.max(1, Math.min(100, c.body.optInt("limit", 20)));
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject n : notifications) {
            if (n.optLong("user_id") == u.id) own.add(0, n);
        }
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(own.size(), page * limit); i++) {
            JSONObject n = new JSONObject(own.get(i).toString());
            n.remove("user_id");
            items.put(n);
        }
        return new JSONObject().put("items", items).put("page", page).put("total", own.size())
                .put("has_more", page * limit < own.size()).put("stats", stats(u));
    }

    private JSONObject notificationRead(Call c) throws Exception {
        User u = c.requireUser();
        ownNotification(u, c).put("is_read", true);
        return new JSONObject().put("stats", stats(u));
    }

    private JSONObject notificationDelete(Call c) throws Exception {
        User u = c.requireUser();
        notifications.remove(ownNotification(u, c));
        return new JSONObject().put("stats", stats(u));
    }

    private JSONObject notificationsReadAll(Call c) throws Exception {
        User u = c.requireUser();
        for (JSONObject n : notifications) {
            if (n.optLong("user_id") == u.id) n.put("is_read", true);
        }
        return new JSONObject().put("stats", stats(u));
    }

    private JSONObject notificationsClear(Call c) throws Exception {
        User u = c.requireUser();
        notifications.removeIf(n -> n.optLong("user_id") == u.id);
        return new JSONObject().put("stats", stats(u));
    }

    private JSONObject ownNotification(User u, Call c) throws Failure {
        long id = c.body.optLong("notification_id");
        for (JSONObject n : notifications) {
            if (n.optLong("id") == id && n.optLong("user_id") == u.id) return n;
        }
        throw new Failure(404, "not_found", "اعلان پیدا نشد");
    }

    // ---- Account edits and the saved list.

    /** The preset avatars the app offers (its AVATAR_KEYS). */
    private static final List<String> AVATAR_KEYS = List.of("violet", "teal", "amber", "rose", "sky", "lime");
    private static final Map<String, String> AVATAR_TYPES = Map.of("image/png", "png", "image/jpeg", "jpg", "image/webp", "webp", "image/gif", "gif");

    // A picture of up to 2 MB becomes the user's avatar, served under /media/.
    private JSONObject avatarUpload(Call c) throws Exception {
        User u = c.requireUser();
        String type = AVATAR_TYPES.get(c.body.optString("mime_type"));
        byte[] bytes;
        try {
            bytes = java.util.Base64.getDecoder().decode(c.body.optString("image_base64"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (type == null || bytes.length == 0) throw new Failure(400, "bad_image", "تصویر نامعتبر است");
        if (bytes.length > 2 * 1024 * 1024) throw new Failure(413, "image_too_large", "حجم تصویر بیش از ۲ مگابایت است");
        String name = "avatar-" + u.id + "-" + randomHex(8) + "." + type;
        uploads.put(name, bytes);
        u.avatarUrl = siteUrl() + "/media/" + name;
        u.avatarKey = "";
        return new JSONObject().put("user", u.toJson());
    }

    private JSONObject avatarUpdate(Call c) throws Exception {
        User u = c.requireUser();
        String key = c.body.optString("avatar_key");
        if (!AVATAR_KEYS.contains(key)) throw new Failure(400, "bad_avatar", "این آواتار وجود ندارد");
        u.avatarKey = key;
        u.avatarUrl = "";
        return new JSONObject().put("user", u.toJson());
    }

    private JSONObject phoneUpdate(Call c) throws Exception {
        User u = c.requireUser();
        String phone = c.body.optString("phone").replaceAll("[\\s-]", "");
        if (!phone.matches("\\+?[0-9]{7,15}")) throw new Failure(400, "bad_phone", "شماره تلفن معتبر نیست");
        u.phone = phone;
        return new JSONObject().put("user", u.toJson());
    }

    // The removed keys go, the posted entries are added or replaced by _key, and the whole list
    // (newest first) comes back.
    private JSONObject watchlistSync(Call c) throws Exception {
        User u = c.requireUser();
        LinkedHashSet<String> removed = new LinkedHashSet<>();
        JSONArray keys = c.body.optJSONArray("removed_keys");
        for (int i = 0; keys != null && i < keys.length(); i++) removed.add(keys.optString(i));
        favorites.removeIf(f -> f.optLong("user_id") == u.id && removed.contains(f.optString("_key")));
        JSONArray posted = c.body.optJSONArray("items");
        for (int i = posted == null ? -1 : posted.length() - 1; i >= 0; i--) {
            JSONObject item = posted.optJSONObject(i);
            String key = item == null ? "" : item.optString("_key");
            if (key.isBlank() || removed.contains(key)) continue;
            JSONObject entry = null;
            for (JSONObject f : favorites) {
                if (f.optLong("user_id") == u.id && key.equals(f.optString("_key"))) entry = f;
            }
            if (entry == null) favorites.add(entry = new JSONObject().put("user_id", u.id).put("_key", key));
            entry.put("item", item);
        }
        JSONArray items = new JSONArray();
        for (int i = favorites.size() - 1; i >= 0; i--) {
            if (favorites.get(i).optLong("user_id") == u.id) items.put(favorites.get(i).getJSONObject("item"));
        }
        return new JSONObject().put("items", items).put("stats", stats(u));
    }

    private String newToken(User u) {
        String token = randomHex(32);
        tokens.put(token, u.id);
        return token;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(md.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Watch parties: rooms, their members, events and messages, all in memory. A member is the
    // signed-in user when the call carries a token, else the device by its device_id.

    /** A room whose host has sent nothing for this long is over (expired). */
    private static final long ROOM_IDLE_MS = 30 * 60 * 1000L;
    // The room themes the player offers.
    private static final List<String> ROOM_THEMES = List.of("simple", "purple_dream", "teal_mist", "golden", "forest", "pink_cloud",
            "interstellar", "pony", "pizza", "darkness", "romantic_hearts", "galaxy_nova", "starlight", "aurora");
    // The sticker and GIF packs: slug, label, then the shapes whose images are media/sticker-<shape>.png.
    private static final String[][] MEDIA_PACKS = {
        {"stickers", "استیکرها", "circle", "triangle"},
        {"gifs", "گیف‌ها", "square", "diamond"}};
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private long lastEventId, lastMessageId;

    /** Test hook standing in for the clock: every room is left idle past its limit, so the next call finds it expired. */
    public synchronized void expireRooms() {
        for (Room r : rooms.values()) r.lastActive -= ROOM_IDLE_MS;
    }

    // Whether the caller may host: signed in and VIP, with the plans to offer otherwise.
    private JSONObject watchPartyStatus(Call c) throws JSONException {
        return new JSONObject()
                .put("is_logged_in", c.user != null)
                .put("is_vip", c.user != null && c.user.isVip)
                .put("vip", config().optJSONObject("vip"));
    }

    // A VIP user's room for a source. The host's own open room named by room_code is reused (its source
    // replaced); otherwise a new room with a fresh invite code.
    private JSONObject watchPartyCreate(Call c) throws Exception {
        User u = c.requireUser();
        if (!u.isVip) {
            Failure f = new Failure(403, "vip_required", "ساخت سینمای خصوصی مخصوص کاربران VIP است");
            f.json.put("vip", config().optJSONObject("vip"));
            throw f;
        }
        String source = c.body.optString("source_url").trim();
        if (!source.startsWith("http")) throw new Failure(400, "source_required", "منبع پخش این اتاق مشخص نیست");
        Room r = rooms.get(c.body.optString("room_code").trim());
        if (r == null || r.hostId != u.id || ended(r)) {
            r = new Room();
            r.code = randomCode();
            r.hostId = u.id;
            rooms.put(r.code, r);
        }
        if (!source.equals(r.sourceUrl)) {
            r.sourceUrl = source;
            r.paused = true;
            r.currentTime = 0;
            r.stateAt = System.currentTimeMillis();
            event(r, "source", u.username);
        }
        r.subtitleUrl = c.body.optString("subtitle_url").trim();
        r.contentTitle = cut(c.body.optString("content_title").trim(), 190);
        r.posterUrl = cut(c.body.optString("poster_url").trim(), 600);
        r.lastActive = System.currentTimeMillis();
        member(r, c);
        return new JSONObject().put("room", roomJson(r)).put("member_role", "host");
    }

    private JSONObject watchPartyJoin(Call c) throws Exception {
        Room r = openRoom(c);
        Member m = member(r, c);
        return new JSONObject().put("room", roomJson(r)).put("member_role", m.role).put("message", "به اتاق پیوستید");
    }

    // What happened in the room after the caller's cursors: events, messages (with delivered_at set once
    // another member has received them), the members and the playback state at this moment.
    private JSONObject watchPartyPoll(Call c) throws Exception {
        Room r = openRoom(c);
        Member m = requireMember(r, c);
        JSONArray events = new JSONArray();
        for (JSONObject e : r.events) {
            if (e.optLong("id") > c.body.optLong("after_event_id")) events.put(e);
        }
        JSONArray messages = new JSONArray();
        for (JSONObject msg : r.messages.subList(Math.max(0, r.messages.size() - 50), r.messages.size())) {
            if (msg.optLong("id") <= c.body.optLong("after_message_id")) continue;
            boolean mine = msg.optString("member").equals(m.key);
            if (!mine && msg.optString("delivered_at").isEmpty()) msg.put("delivered_at", Instant.now().toString());
            JSONObject copy = new JSONObject(msg.toString()).put("is_mine", mine);
            copy.remove("member");
            messages.put(copy);
        }
        JSONArray members = new JSONArray();
        for (Member other : r.members.values()) {
            members.put(new JSONObject()
                    .put("username", other.username)
                    .put("role", other.role)
                    .put("is_vip", other.isVip)
                    .put("is_admin", other.isAdmin)
                    .put("avatar_url", other.avatarUrl)
                    .put("is_me", other == m));
        }
        return new JSONObject()
                .put("server_time_ms", System.currentTimeMillis())
                .put("member_role", m.role)
                .put("chat_enabled", true)
                .put("room", roomJson(r))
                .put("events", events)
                .put("messages", messages)
                .put("members", members)
                .put("state", stateJson(r));
    }

    // A chat line, a sticker ("[bm-sticker:<id or url>]", shown by its image) or a reaction; a resend with
    // the same client_message_id is stored once.
    private JSONObject watchPartyMessage(Call c) throws Exception {
        Room r = openRoom(c);
        Member m = requireMember(r, c);
        String text = c.body.optString("message").trim();
        if (text.isEmpty()) throw new Failure(400, "message_empty", "پیام خالی است");
        if (text.length() > 500) throw new Failure(400, "message_too_long", "پیام بیش از ۵۰۰ نویسه است");
        String clientId = c.body.optString("client_message_id");
        for (JSONObject msg : r.messages) {
            if (!clientId.isEmpty() && clientId.equals(msg.optString("client_message_id")) && m.key.equals(msg.optString("member"))) {
                return new JSONObject().put("message_id", msg.optLong("id"));
            }
        }
        JSONObject msg = new JSONObject()
                .put("id", ++lastMessageId)
                .put("member", m.key)
                .put("client_message_id", clientId)
                .put("username", m.username)
                .put("is_vip", m.isVip)
                .put("is_admin", m.isAdmin)
                .put("avatar_url", m.avatarUrl)
                .put("text", text)
                .put("created_at", Instant.now().toString())
                .put("delivered_at", "");
        Matcher sticker = Pattern.compile("\\[bm-sticker:([^\\]]+)]").matcher(text);
        if (sticker.lookingAt()) {
            JSONObject item = findSticker(sticker.group(1));
            if (item == null) throw new Failure(400, "sticker_not_found", "این استیکر پیدا نشد");
            msg.put("media", new JSONObject().put("url", item.optString("url")));
        }
        r.messages.add(msg);
        return new JSONObject().put("message_id", msg.optLong("id"));
    }

    // The room theme; only a VIP host may change it.
    private JSONObject watchPartyRoomSettings(Call c) throws Exception {
        Room r = openRoom(c);
        Member m = requireMember(r, c);
        if (!m.role.equals("host")) throw new Failure(403, "host_only", "فقط میزبان می‌تواند تم اتاق را عوض کند");
        if (!c.user.isVip) throw new Failure(403, "vip_required", "تغییر تم اتاق مخصوص کاربران VIP است");
        String key = c.body.optString("background_key");
        if (!ROOM_THEMES.contains(key)) throw new Failure(400, "unknown_theme", "این تم وجود ندارد");
        r.backgroundKey = key;
        event(r, "settings", m.username);
        return new JSONObject().put("room", roomJson(r)).put("message", "تم اتاق عوض شد");
    }

    private JSONObject watchPartyLeave(Call c) throws Exception {
        Room r = openRoom(c);
        Member m = requireMember(r, c);
        r.members.remove(m.key);
        event(r, "leave", m.username);
        return new JSONObject().put("message", "از اتاق خارج شدید");
    }

    // Ends the room for everyone; only its host may, and closing an ended room again is no error.
    private JSONObject watchPartyClose(Call c) throws Exception {
        Room r = rooms.get(c.body.optString("room_code").trim());
        if (r == null) throw new Failure(404, "room_not_found", "اتاقی با این کد پیدا نشد");
        if (c.user == null || c.user.id != r.hostId) throw new Failure(403, "host_only", "فقط میزبان می‌تواند اتاق را ببندد");
        if (!r.closed) {
            r.closed = true;
            event(r, "close", c.user.username);
        }
        return new JSONObject().put("message", "اتاق بسته شد");
    }

    // The host's playback: type (state, play, pause, seek, source), state {paused, current_time in seconds,
    // source_url when the source changes}; each accepted state gets the next sequence_no.
    private JSONObject watchPartyState(Call c) throws Exception {
        Room r = openRoom(c);
        Member m = requireMember(r, c);
        if (!m.role.equals("host")) throw new Failure(403, "host_only", "فقط میزبان پخش را کنترل می‌کند");
        JSONObject state = c.body.optJSONObject("state");
        if (state == null) state = new JSONObject();
        r.paused = state.optBoolean("paused", r.paused);
        r.currentTime = Math.max(0, state.optDouble("current_time", currentTime(r)));
        r.stateAt = System.currentTimeMillis();
        String source = state.optString("source_url").trim();
        if (source.startsWith("http")) r.sourceUrl = source;
        r.sequenceNo = Math.max(r.sequenceNo + 1, c.body.optLong("sequence_no"));
        String type = c.body.optString("type", "state");
        if (!type.equals("state")) event(r, type, m.username);
        return new JSONObject().put("state", stateJson(r));
    }

    private JSONObject commentMediaCatalog() throws JSONException {
        JSONArray packs = new JSONArray();
        for (String[] p : MEDIA_PACKS) {
            JSONArray items = new JSONArray();
            for (int i = 2; i < p.length; i++) {
                items.put(new JSONObject().put("id", p[0] + "-" + p[i]).put("title", p[i]).put("url", siteUrl() + "/media/sticker-" + p[i] + ".png"));
            }
            packs.put(new JSONObject().put("slug", p[0]).put("label", p[1]).put("items", items));
        }
        return new JSONObject().put("packs", packs);
    }

    // ---- Comments, per title (archive and id). The author and the votes come from the token; only the
    // author may edit (within a day) or delete. A comment whose first line is a sticker carries its image.
    private static final long EDIT_WINDOW_MS = 24L * 3600 * 1000;
    private long lastCommentId;

    private JSONObject commentsList(Call c) throws Exception {
        String key = commentTitle(c, false);
        List<JSONObject> top = new ArrayList<>();
        double ratingSum = 0;
        int rated = 0;
        for (JSONObject o : comments) {
            if (key.equals(o.optString("title_key"))) {
                if (o.optLong("parent_id") == 0) top.add(o);
                if (o.optInt("rating") > 0) {
                    ratingSum += o.optInt("rating");
                    rated++;
                }
            }
        }
        Comparator<JSONObject> newest = Comparator.comparingLong(o -> -o.optLong("id"));
        switch (c.body.optString("sort")) {
            case "oldest": top.sort(Comparator.comparingLong(o -> o.optLong("id"))); break;
            case "popular": top.sort(Comparator.comparingInt((JSONObject o) -> -votes(o, "like")).thenComparing(newest)); break;
            case "controversial": top.sort(Comparator.comparingInt((JSONObject o) -> -votes(o, "dislike")).thenComparing(newest)); break;
            case "replies": top.sort(Comparator.comparingInt((JSONObject o) -> -replies(o).size()).thenComparing(newest)); break;
            default: top.sort(newest);
        }
        int limit = Math.max(1, Math.min(50, c.body.optInt("limit", 10)));
        int page = Math.max(1, c.body.optInt("page", 1));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(top.size(), page * limit); i++) {
            JSONObject shown = commentJson(top.get(i), c.user);
            JSONArray replies = new JSONArray();
            for (JSONObject r : replies(top.get(i))) replies.put(commentJson(r, c.user));
            items.put(shown.put("replies", replies));
        }
        return new JSONObject().put("total", top.size()).put("page", page)
                .put("rating_avg", rated == 0 ? 0 : Math.round(ratingSum / rated * 10) / 10.0).put("items", items);
    }

    private JSONObject commentAdd(Call c, boolean reply) throws Exception {
        User u = c.requireUser();
        String key = commentTitle(c, true);
        JSONObject parent = null;
        if (reply) {
            if (!config.getJSONObject("features").optBoolean("comment_replies_enabled", true)) throw new Failure(403, "replies_disabled", "پاسخ به دیدگاه موقتاً غیرفعال است");
            parent = findComment(c.body.optLong("parent_id"), key);
            if (parent.optLong("parent_id") != 0) parent = findComment(parent.optLong("parent_id"), key);
        }
        String text = c.body.optString("comment").trim();
        JSONObject comment = new JSONObject()
                .put("user_id", u.id)
                .put("title_key", key)
                .put("parent_id", parent == null ? 0 : parent.optLong("id"))
                .put("rating", Math.max(0, Math.min(5, c.body.optInt("rating"))))
                .put("created", System.currentTimeMillis())
                .put("votes", new JSONObject())
                .put("reports", new JSONObject());
        setCommentText(comment, text);
        comment.put("spoiler", c.body.optInt("spoiler") == 1).put("id", ++lastCommentId);
        comments.add(comment);
        return new JSONObject().put("message", reply ? "پاسخ شما ثبت شد" : "دیدگاه شما ثبت شد").put("comment_id", comment.optLong("id"));
    }

    // The text and/or the spoiler flag; without `comment` the text stays.
    private JSONObject commentEdit(Call c) throws Exception {
        JSONObject comment = ownComment(c, "فقط نویسنده می‌تواند دیدگاه را ویرایش کند");
        if (c.body.has("comment")) {
            if (System.currentTimeMillis() - comment.optLong("created") > EDIT_WINDOW_MS) throw new Failure(403, "edit_window_over", "زمان مجاز ویرایش این دیدگاه به پایان رسیده است");
            setCommentText(comment, c.body.optString("comment").trim());
        }
        if (c.body.has("spoiler")) comment.put("spoiler", c.body.optInt("spoiler") == 1);
        return new JSONObject().put("message", "دیدگاه ویرایش شد").put("spoiler", comment.optBoolean("spoiler"));
    }

    private JSONObject commentDelete(Call c) throws Exception {
        JSONObject comment = ownComment(c, "فقط نویسنده می‌تواند دیدگاه را حذف کند");
        long id = comment.optLong("id");
        comments.removeIf(o -> o.optLong("id") == id || o.optLong("parent_id") == id);
        return new JSONObject().put("message", "دیدگاه حذف شد");
    }

    // One active report per user per comment: a second one replaces the first.
    private JSONObject commentReport(Call c) throws Exception {
        User u = c.requireUser();
        JSONObject comment = findComment(c.body.optLong("comment_id"), commentTitle(c, true));
        if (comment.optLong("user_id") == u.id) throw new Failure(400, "own_comment", "دیدگاه خودتان را نمی‌توانید گزارش کنید");
        String reason = c.body.optString("reason");
        if (!List.of("spam", "insult", "spoiler", "illegal", "other").contains(reason)) throw new Failure(400, "bad_reason", "دلیل گزارش نامعتبر است");
        boolean again = comment.getJSONObject("reports").has(String.valueOf(u.id));
        comment.getJSONObject("reports").put(String.valueOf(u.id), new JSONObject().put("reason", reason).put("details", cut(c.body.optString("details").trim(), 500)));
        return new JSONObject().put("message", again ? "گزارش قبلی شما به‌روز شد" : "گزارش شما ثبت شد");
    }

    // The same vote again takes it back.
    private JSONObject commentVote(Call c) throws Exception {
        User u = c.requireUser();
        JSONObject comment = findComment(c.body.optLong("comment_id"), commentTitle(c, true));
        String vote = c.body.optString("vote");
        if (!vote.equals("like") && !vote.equals("dislike")) throw new Failure(400, "bad_vote", "رأی نامعتبر است");
        JSONObject votes = comment.getJSONObject("votes");
        String uid = String.valueOf(u.id);
        if (vote.equals(votes.optString(uid))) votes.remove(uid);
        else votes.put(uid, vote);
        return new JSONObject().put("like_count", votes(comment, "like")).put("dislike_count", votes(comment, "dislike"))
                .put("user_vote", votes.optString(uid));
    }

    // The title's key ("archive:id"); `posting` also checks the site's comment switch.
    private String commentTitle(Call c, boolean posting) throws Exception {
        if (posting && !config.getJSONObject("features").optBoolean("comments_enabled", true)) throw new Failure(403, "comments_disabled", "بخش دیدگاه‌ها موقتاً از پنل مدیریت غیرفعال است");
        JSONObject item = c.body.optJSONObject("item");
        String id = item == null ? "" : item.optString("id").isEmpty() ? item.optString("slug") : item.optString("id");
        if (id.isEmpty()) throw new Failure(400, "item_required", "عنوان دیدگاه مشخص نیست");
        return item.optInt("archive", 1) + ":" + id;
    }

    private JSONObject findComment(long id, String key) throws Failure {
        for (JSONObject o : comments) {
            if (o.optLong("id") == id && key.equals(o.optString("title_key"))) return o;
        }
        throw new Failure(404, "comment_not_found", "این دیدگاه پیدا نشد");
    }

    private JSONObject ownComment(Call c, String refusal) throws Exception {
        User u = c.requireUser();
        JSONObject comment = findComment(c.body.optLong("comment_id"), commentTitle(c, true));
        if (comment.optLong("user_id") != u.id) throw new Failure(403, "not_author", refusal);
        return comment;
    }

    // 3 to 1000 characters, unless a sticker line makes the comment.
    private void setCommentText(JSONObject comment, String text) throws Exception {
        Matcher sticker = Pattern.compile("\\[bm-sticker:([^\\]]+)]").matcher(text);
        JSONObject item = null;
        if (sticker.lookingAt()) {
            item = findSticker(sticker.group(1));
            if (item == null) throw new Failure(400, "sticker_not_found", "این استیکر پیدا نشد");
        }
        if (item == null && text.length() < 3) throw new Failure(400, "comment_too_short", "متن دیدگاه خیلی کوتاه است");
        if (text.length() > 1000) throw new Failure(400, "comment_too_long", "دیدگاه بیش از ۱۰۰۰ نویسه است");
        comment.put("comment", text);
        if (item == null) comment.remove("media");
        else comment.put("media", new JSONObject().put("url", item.optString("url")));
    }

    private List<JSONObject> replies(JSONObject parent) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : comments) if (o.optLong("parent_id") == parent.optLong("id")) found.add(o);
        return found;
    }

    private static int votes(JSONObject comment, String vote) {
        JSONObject votes = comment.optJSONObject("votes");
        int n = 0;
        for (String k : votes.keySet()) if (vote.equals(votes.optString(k))) n++;
        return n;
    }

    private JSONObject commentJson(JSONObject o, User viewer) throws JSONException {
        User author = users.get(o.optLong("user_id"));
        boolean mine = viewer != null && viewer.id == author.id;
        JSONObject json = new JSONObject()
                .put("id", o.optLong("id"))
                .put("parent_id", o.optLong("parent_id"))
                .put("comment", o.optString("comment"))
                .put("spoiler", o.optBoolean("spoiler"))
                .put("rating", o.optInt("rating"))
                .put("username", author.username)
                .put("avatar_url", author.avatarUrl)
                .put("is_vip", author.isVip)
                .put("is_admin", author.isAdmin)
                .put("created_at", Instant.ofEpochMilli(o.optLong("created")).toString().substring(0, 16).replace('T', ' '))
                .put("is_mine", mine)
                .put("can_edit", mine && System.currentTimeMillis() - o.optLong("created") <= EDIT_WINDOW_MS)
                .put("like_count", votes(o, "like"))
                .put("dislike_count", votes(o, "dislike"))
                .put("user_vote", viewer == null ? "" : o.getJSONObject("votes").optString(String.valueOf(viewer.id)));
        if (o.has("media")) json.put("media", o.getJSONObject("media"));
        return json;
    }

    // A sticker by its id or its image URL.
    private JSONObject findSticker(String key) throws JSONException {
        JSONArray packs = commentMediaCatalog().getJSONArray("packs");
        for (int i = 0; i < packs.length(); i++) {
            JSONArray items = packs.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                if (key.equals(item.optString("id")) || key.equals(item.optString("url"))) return item;
            }
        }
        return null;
    }

    // The room named by room_code while it is open; the first call after its idle limit ends it. A call
    // from the host keeps it alive.
    private Room openRoom(Call c) throws Failure {
        Room r = rooms.get(c.body.optString("room_code").trim());
        if (r == null) throw new Failure(404, "room_not_found", "اتاقی با این کد پیدا نشد");
        if (ended(r)) {
            throw r.expired ? new Failure(404, "room_expired", "زمان این اتاق به پایان رسیده است")
                    : new Failure(404, "room_closed", "میزبان این اتاق را بسته است");
        }
        if (c.user != null && c.user.id == r.hostId) r.lastActive = System.currentTimeMillis();
        return r;
    }

    private boolean ended(Room r) {
        if (!r.closed && System.currentTimeMillis() - r.lastActive >= ROOM_IDLE_MS) {
            r.closed = true;
            r.expired = true;
        }
        return r.closed;
    }

    // The caller's member entry, made on the first call (joining); the room's owner is its host.
    private Member member(Room r, Call c) throws Exception {
        String key = memberKey(c);
        Member m = r.members.get(key);
        if (m == null) {
            m = new Member();
            m.key = key;
            m.role = c.user != null && c.user.id == r.hostId ? "host" : "guest";
            m.username = c.user != null ? c.user.username : "مهمان " + (r.members.size() + 1);
            r.members.put(key, m);
            event(r, "join", m.username);
        }
        if (c.user != null) {
            m.isVip = c.user.isVip;
            m.isAdmin = c.user.isAdmin;
            m.avatarUrl = c.user.avatarUrl;
        }
        return m;
    }

    private Member requireMember(Room r, Call c) throws Failure {
        Member m = r.members.get(memberKey(c));
        if (m == null) throw new Failure(403, "not_member", "ابتدا به اتاق بپیوندید");
        return m;
    }

    private static String memberKey(Call c) throws Failure {
        if (c.user != null) return "user:" + c.user.id;
        String device = c.body.optString("device_id").trim();
        if (device.isEmpty()) throw new Failure(400, "device_required", "شناسه دستگاه فرستاده نشد");
        return "device:" + device;
    }

    private void event(Room r, String type, String by) throws JSONException {
        r.events.add(new JSONObject().put("id", ++lastEventId).put("type", type).put("by", by).put("created_at", Instant.now().toString()));
    }

    private JSONObject roomJson(Room r) throws JSONException {
        return new JSONObject()
                .put("invite_code", r.code)
                .put("invite_url", siteUrl() + "/watch?room=" + r.code)
                .put("content_title", r.contentTitle)
                .put("poster_url", r.posterUrl)
                .put("background_key", r.backgroundKey)
                .put("shared_source_url", r.sourceUrl)
                .put("subtitle_url", r.subtitleUrl);
    }

    private JSONObject stateJson(Room r) throws JSONException {
        return new JSONObject().put("paused", r.paused).put("current_time", currentTime(r)).put("sequence_no", r.sequenceNo);
    }

    // Where the host's playback is now: the last reported time, plus the time since while playing.
    private static double currentTime(Room r) {
        return r.paused ? r.currentTime : r.currentTime + (System.currentTimeMillis() - r.stateAt) / 1000.0;
    }

    // 32 URL-safe characters (an invite code must be 24 to 96 of [A-Za-z0-9_-]).
    private String randomCode() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String cut(String text, int max) {
        return text.length() > max ? text.substring(0, max) : text;
    }

    private static class Room {
        String code, sourceUrl = "", subtitleUrl = "", contentTitle = "", posterUrl = "", backgroundKey = "simple";
        long hostId, lastActive, stateAt, sequenceNo;
        boolean paused = true, closed, expired;
        double currentTime;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<JSONObject> events = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>();
    }

    private static class Member {
        String key, role, username, avatarUrl = "";
        boolean isVip, isAdmin;
    }

    /** One request: its action, GET arguments, JSON body and the token's user (if any). */
    private class Call {
        final String action;
        final Map<String, String> query = new HashMap<>();
        final JSONObject body;
        final String token;
        final User user;

        Call(HttpExchange ex) throws IOException, Failure {
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            action = query.getOrDefault("action", "");
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            try {
                body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                throw new Failure(400, "bad_json", "درخواست نامعتبر است");
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            Long id = tokens.get(token);
            user = id == null ? null : users.get(id);
        }

        String arg(String name) {
            return query.getOrDefault(name, "").trim();
        }

        int number(String name, int fallback) throws Failure {
            if (arg(name).isEmpty()) return fallback;
            try {
                return Integer.parseInt(arg(name));
            } catch (NumberFormatException e) {
                throw new Failure(400, "bad_number", "مقدار " + name + " نامعتبر است");
            }
        }

        User requireUser() throws Failure {
            if (user != null) return user;
            if (!token.isEmpty()) throw new Failure(401, "invalid_token", "نشست شما منقضی شده است؛ دوباره وارد شوید");
            throw new Failure(401, "login_required", "ابتدا وارد حساب شوید");
        }
    }

    /** A failed reply: HTTP status plus {success:false, error, message}. */
    private static class Failure extends Exception {
        final int status;
        final JSONObject json;

        Failure(int status, String error, String message) {
            super(error);
            this.status = status;
            this.json = new JSONObject(Map.of("success", false, "error", error, "message", message));
        }
    }

    private static class User {
        long id;
        String username, email, salt, passwordHash, createdAt;
        String avatarUrl = "", avatarKey = "", vipUntil = "", phone = "";
        boolean isVip, isAdmin;

        JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .put("id", id)
                    .put("username", username)
                    .put("email", email)
                    .put("avatar_url", avatarUrl)
                    .put("avatar_key", avatarKey)
                    .put("phone", phone)
                    .put("is_vip", isVip)
                    .put("vip_until", vipUntil)
                    .put("is_admin", isAdmin)
                    .put("created_at", createdAt);
        }
    }
}
