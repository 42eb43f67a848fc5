// Stand-in for the ringtone server (not available here): serves stubs/catalogue.json and
// stubs/audio/ on http://127.0.0.1:18480/ringtones, keeping uploads, votes and favourites in memory.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.fileupload.MultipartStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Loads the catalogue once at start, reads each tone's audio into memory and seeds its ratings
 * from the catalogue votes. Each request then runs on a pool thread: upload.php POSTs are parsed
 * as multipart and go to upload, while every other path goes to answer, both under the instance
 * lock that favoriteCount also takes. Lists are filtered, sorted, cut by the s and n paging
 * parameters and written as JSON, and bad numbers, missing parameters or unreadable bodies give an
 * empty 400. The port is fixed, so each start needs a stop before the next start can bind it.
 */
public class RingtoneServer {
    public static final int PORT = 18480;
    static final String BASE = "http://127.0.0.1:" + PORT + "/ringtones";

    // catalogue.json, as read by Gson
    static class Catalogue {
        Settings settings;
        NewApp newApp;
        List<Category> categories;
        List<User> users;
        List<Tone> ringtones;
    }
    static class Settings { int versionCode; String marketUrl; }
    static class NewApp { String marketUrl, title, message, yesButton, noButton; }
    static class Category { int id; String name; boolean upload; }
    static class User { String name, device, email; }
    static class Tone {
        long id;
        String title, artist, category, user, file;
        int downloads;
        List<Integer> votes;
        transient byte[] data;
        transient Map<String, Integer> ratings = new HashMap<>(); // device -> vote
        transient Set<String> favorites = new HashSet<>();
    }

    /** A computed answer: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final Comparator<Tone> BY_ID = Comparator.comparingLong(t -> t.id);
    private static final Comparator<Tone> BY_DOWNLOADS =
            Comparator.comparingInt((Tone t) -> -t.downloads).thenComparing(BY_ID);
    private static final Map<String, String> TOP20 = Collections.singletonMap("n", "20");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private final Catalogue cat;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private RingtoneServer(Catalogue cat) throws IOException {
        this.cat = cat;
        for (Tone t : cat.ringtones) {
            t.data = Files.readAllBytes(Paths.get("stubs/audio", t.file));
            if (t.votes != null) {
                for (int i = 0; i < t.votes.size(); i++) t.ratings.put("catalogue-" + i, t.votes.get(i));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/ringtones/", this::handle);
        http.setExecutor(pool);
    }

    public static RingtoneServer start() {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/catalogue.json"), StandardCharsets.UTF_8)) {
            RingtoneServer server = new RingtoneServer(new Gson().fromJson(in, Catalogue.class));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("ringtone server did not start", e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized int favoriteCount(long ringtoneId) {
        Tone t = tone(ringtoneId);
        return t == null ? 0 : t.favorites.size();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath().substring("/ringtones/".length());
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if (path.equals("upload.php") && ex.getRequestMethod().equals("POST")) {
                Map<String, byte[]> parts = new HashMap<>();
                Map<String, String> names = new HashMap<>();
                readMultipart(ex, parts, names);
                synchronized (this) { r = upload(parts, names.get("updateMp3data")); }
            } else {
                synchronized (this) { r = answer(path, q); }
            }
        } catch (IllegalArgumentException | IOException e) { // bad numbers, parameters or multipart body
            r = status(400);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private Reply answer(String path, Map<String, String> q) {
        switch (path) {
            case "list.php": {
                String v = q.getOrDefault("v", "");
                Comparator<Tone> order = BY_ID;
                String sort = q.getOrDefault("sort", "");
                if (sort.equals("downloads")) order = BY_DOWNLOADS;
                if (sort.equals("rating")) {
                    order = Comparator.comparingDouble((Tone t) -> -rating(t)).thenComparing(BY_ID);
                }
                if (sort.equals("new")) order = BY_ID.reversed();
                return page(select(t -> t.category.equalsIgnoreCase(v), order), q);
            }
            case "artist.php": {
                String a = q.getOrDefault("a", "");
                return page(select(t -> t.artist.equalsIgnoreCase(a), BY_ID), q);
            }
            case "search.php": {
                String v = q.getOrDefault("v", "").trim().toLowerCase(Locale.ROOT);
                return page(select(t -> !v.isEmpty() && (t.title.toLowerCase(Locale.ROOT).contains(v)
                        || t.artist.toLowerCase(Locale.ROOT).contains(v)), BY_ID), q);
            }
            case "top.php":
                return page(select(t -> true, BY_DOWNLOADS), TOP20);
            case "new.php":
                return page(select(t -> true, BY_ID.reversed()), TOP20);
            case "categories.php":
                return categories(false);
            case "upload_categories.php":
                return categories(true);
            case "user_ringtones.php": {
                User u = userByDevice(q.get("id"));
                return page(select(t -> u != null && t.user.equalsIgnoreCase(u.name), BY_ID.reversed()), q);
            }
            case "login.php":
                return text(userByDevice(q.get("id")) != null ? "login ok" : "login failed");
            case "username.php": {
                User u = userByDevice(q.get("id"));
                return text(u != null ? u.name : "username not found");
            }
            case "register.php":
                return register(q.get("user"), q.get("device"), q.get("email"));
            case "like.php": {
                Tone t = tone(Long.parseLong(need(q, "id")));
                String ip = need(q, "ip"), action = q.getOrDefault("action", "");
                if (t == null) return status(404);
                if (action.equals("favorite")) t.favorites.add(ip);
                else if (action.equals("unfavorite")) t.favorites.remove(ip);
                else throw new IllegalArgumentException(action);
                return text("ok");
            }
            case "rate.php": {
                Tone t = tone(Long.parseLong(need(q, "id")));
                String ip = need(q, "ip");
                int rating = Integer.parseInt(need(q, "rating"));
                if (rating < 1 || rating > 5) throw new IllegalArgumentException("rating " + rating);
                if (t == null) return status(404);
                t.ratings.put(ip, rating);
                return text("ok");
            }
            case "dialog.php": {
                String request = q.getOrDefault("request", "");
                Settings s = cat.settings;
                NewApp a = cat.newApp;
                if (request.equals("update")) {
                    return text("<versionCode>" + s.versionCode + "</versionCode><marketUrl>" + s.marketUrl
                            + "</marketUrl>");
                }
                if (request.equals("newapp")) {
                    return text(a == null ? "" : "<marketUrl>" + a.marketUrl + "</marketUrl><title>" + a.title
                            + "</title><message>" + a.message + "</message><yesButton>" + a.yesButton
                            + "</yesButton><noButton>" + a.noButton + "</noButton>");
                }
                throw new IllegalArgumentException(request);
            }
            default:
                if (path.startsWith("files/")) {
                    Tone t = tone(Long.parseLong(path.substring("files/".length())));
                    if (t == null) return status(404);
                    t.downloads++;
                    return new Reply(200, t.file.toLowerCase(Locale.ROOT).endsWith(".wav") ? "audio/wav"
                            : "application/octet-stream", t.data);
                }
                return status(404);
        }
    }

    private Reply register(String user, String device, String email) {
        if (blank(user) || blank(device) || blank(email)) return text("empty field");
        for (User u : cat.users) {
            if (u.name.equalsIgnoreCase(user)) return text("username taken");
        }
        if (userByDevice(device) != null) return text("device registered");
        User u = new User();
        u.name = user;
        u.device = device;
        u.email = email;
        cat.users.add(u);
        return text("register ok");
    }

    private Reply upload(Map<String, byte[]> parts, String fileName) {
        String name = decode64(parts.get("username")), device = decode64(parts.get("password"));
        User user = userByDevice(device);
        if (user == null || !user.name.equals(name)) return text("wrong user");
        String catId = string(parts.get("categories")).trim();
        Category c = cat.categories.stream()
                .filter(x -> x.upload && String.valueOf(x.id).equals(catId)).findFirst().orElse(null);
        if (c == null) return text("wrong category");
        String artist = string(parts.get("artist")), title = string(parts.get("title"));
        if (blank(artist) || blank(title)) return text("empty field");
        byte[] data = parts.get("updateMp3data");
        if (data == null || data.length == 0) return text("no file");
        Tone t = new Tone();
        t.id = cat.ringtones.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
        t.title = title;
        t.artist = artist;
        t.category = c.name;
        t.user = user.name;
        t.file = fileName == null ? "upload" : fileName;
        t.data = data;
        cat.ringtones.add(t);
        return text("uploading is ok");
    }

    private static void readMultipart(HttpExchange ex, Map<String, byte[]> parts, Map<String, String> fileNames)
            throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = BOUNDARY.matcher(type == null ? "" : type);
        if (!m.find()) throw new IllegalArgumentException("no multipart boundary");
        byte[] boundary = m.group(1).getBytes(StandardCharsets.ISO_8859_1);
        MultipartStream in = new MultipartStream(ex.getRequestBody(), boundary, 4096, null);
        in.setHeaderEncoding("UTF-8");
        for (boolean more = in.skipPreamble(); more; more = in.readBoundary()) {
            String headers = in.readHeaders();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.readBodyData(body);
            Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
            if (!name.find()) continue;
            parts.put(name.group(1), body.toByteArray());
            if (file.find()) fileNames.put(name.group(1), file.group(1));
        }
    }

    private List<Tone> select(Predicate<Tone> filter, Comparator<Tone> order) {
        return cat.ringtones.stream().filter(filter).sorted(order).collect(Collectors.toList());
    }

    private Reply page(List<Tone> tones, Map<String, String> q) {
        int s = Integer.parseInt(q.getOrDefault("s", "0"));
        int n = q.containsKey("n") ? Integer.parseInt(q.get("n")) : tones.size();
        if (s < 0 || n < 0) throw new IllegalArgumentException("negative paging");
        int from = Math.min(s, tones.size());
        return list(tones.subList(from, (int) Math.min((long) from + n, tones.size())));
    }

    private Reply list(List<Tone> tones) {
        JsonArray items = new JsonArray();
        for (Tone t : tones) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("title", t.title);
            o.addProperty("artist", t.artist);
            o.addProperty("ringtone", BASE + "/files/" + t.id);
            o.addProperty("thumbnail", "");
            o.addProperty("download_count", t.downloads);
            o.addProperty("avg_rating", (float) rating(t));
            o.addProperty("total_votes", t.ratings.size());
            o.addProperty("user_name", t.user);
            o.addProperty("category_name", t.category);
            items.add(o);
        }
        JsonObject root = new JsonObject();
        root.add("ringtones", items);
        return json(root);
    }

    private Reply categories(boolean uploadOnly) {
        JsonArray items = new JsonArray();
        for (Category c : cat.categories) {
            if (uploadOnly && !c.upload) continue;
            JsonObject o = new JsonObject();
            o.addProperty("active", "1");
            o.addProperty("cat_id", c.id);
            o.addProperty("category_name", c.name);
            items.add(o);
        }
        JsonObject root = new JsonObject();
        root.add("categories", items);
        return json(root);
    }

    private static double rating(Tone t) {
        return t.ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0);
    }

    private Tone tone(long id) {
        return cat.ringtones.stream().filter(t -> t.id == id).findFirst().orElse(null);
    }

    private User userByDevice(String device) {
        return cat.users.stream().filter(u -> u.device.equals(device)).findFirst().orElse(null);
    }

    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null) return q;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (blank(v)) throw new IllegalArgumentException("missing " + key);
        return v;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String string(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    private static String decode64(byte[] b) {
        try {
            return new String(Base64.getMimeDecoder().decode(string(b).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(JsonObject o) {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply status(int status) {
        return new Reply(status, "text/plain; charset=utf-8", new byte[0]);
    }
}
