/*
 * Stand-in for the app's backend (PHP endpoints), the CampusBooks-style price API and the Parse
 * server's cloud function iosPush; data in memory, seeded from stubs/data.
 *
 * Seed files (relative to the working directory): schools.json,
 * catalogue.json, users.json, books.json, messages.json. Every reply is computed from the data.
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Answers the app's backend, price and Parse requests from in-memory lists seeded out of five JSON
 * files under stubs/data, so no change survives a restart. One loopback HttpServer sends every
 * path to handle, which serves stored photos directly and otherwise calls route while holding the
 * instance lock, so handlers can change the shared lists and id counters without further locking.
 * route picks a handler by exact path, and each handler replies with a statuscode/message,
 * success, results or messages object. start makes the single instance on its first call and
 * returns that same instance on every later call, ignoring the port passed then.
 */
public class StandInServer {
    /** Bodies of the iosPush cloud-function calls received, oldest first. */
    public static final List<JsonObject> pushes = Collections.synchronizedList(new ArrayList<>());
    /** Set by tests: "" drops every request unanswered, any other text is the reply to every request. */
    public static volatile String failure;

    private static StandInServer instance;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE_SIZE = 3;

    public final int port;
    private final HttpServer http;
    private final List<String> schools = new ArrayList<>();
    private final Map<String, String> merchants = new LinkedHashMap<>();
    private final List<JsonObject> catalogue = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> books = new ArrayList<>();    // listings; internal "sold" flag
    private final List<JsonObject> messages = new ArrayList<>(); // id, from, to, time, body, unread
    private final Map<String, byte[]> photos = new HashMap<>();
    private int nextUser, nextTrade, nextMessage;

    public static synchronized StandInServer start(int port) {
        if (instance == null) {
            try {
                instance = new StandInServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server failed to start on port " + port, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(8080);
        System.out.println("Stand-in server listening on http://localhost:" + s.port + "/");
        Thread.currentThread().join();
    }

    private StandInServer(int port) throws IOException {
        this.port = port;
        load("stubs/data");
        // Bound to the loopback address only, so the server is not reachable from other machines.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        // started from a daemon thread so the dispatcher thread is a daemon too: a test JVM can still exit
        Thread starter = new Thread(http::start, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- seed data

    private void load(String dir) throws IOException {
        for (JsonElement e : read(dir, "schools.json").getAsJsonArray()) schools.add(e.getAsString());
        JsonObject cat = read(dir, "catalogue.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> m : cat.getAsJsonObject("merchants").entrySet())
            merchants.put(m.getKey(), m.getValue().getAsString());
        for (JsonElement e : cat.getAsJsonArray("books")) catalogue.add(e.getAsJsonObject());
        for (JsonElement e : read(dir, "users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            users.add(u);
            nextUser = Math.max(nextUser, u.get("id").getAsInt());
        }
        for (JsonElement e : read(dir, "books.json").getAsJsonArray()) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject cb = catalogueBook(s(seed, "isbn_13"));
            books.add(newListing(s(seed, "trade_id"), user(s(seed, "user_id")), s(cb, "title"), s(cb, "author"),
                    s(cb, "isbn10"), s(cb, "isbn13"), s(seed, "price"), s(seed, "book_condition_desc"), s(seed, "img_path")));
            nextTrade = Math.max(nextTrade, seed.get("trade_id").getAsInt());
        }
        for (JsonElement e : read(dir, "messages.json").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            messages.add(m);
            nextMessage = Math.max(nextMessage, m.get("id").getAsInt());
        }
    }

    private static JsonElement read(String dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(Path.of(dir, name), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String failure = StandInServer.failure;
            if (failure != null) {
                if (!failure.isEmpty()) send(ex, 200, "text/plain", failure.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("photos/") && path.endsWith(".jpg")) {
                byte[] photo;
                synchronized (this) { photo = photos.get(path.substring(7, path.length() - 4)); }
                if (photo == null) send(ex, 404, error("not found"));
                else send(ex, 200, "image/jpeg", photo);
                return;
            }
            JsonElement reply;
            int status = 200;
            try {
                synchronized (this) { reply = route(path, q, body, ex.getRequestHeaders().getFirst("Content-Type")); }
                if (reply == null) { status = 404; reply = error("not found"); }
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
                status = 400;
                reply = fail("Bad request: " + e.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                reply = error(String.valueOf(e));
            }
            send(ex, status, reply);
        }
    }

    private JsonElement route(String path, Map<String, String> q, byte[] body, String contentType) {
        if (path.startsWith("parse/")) {
            if (path.equals("parse/functions/iosPush")) {
                // The iosPush function here sends nothing: it only appends the parsed request body
                // to pushes, where tests can read it, and always answers {"result":"sent"}.
                pushes.add(json(body));
                return obj("result", "sent");
            }
            // Every other Parse path gets an empty object and status 200, whereas Parse Server
            // answers its REST routes with data or an error object, for instance code 141 for an
            // unknown cloud function.
            return new JsonObject();
        }
        if (path.equals("13/rest/books")) return priceApi(q);
        switch (path) {
            case "booksmart/register.php": return register(json(body));
            case "booksmart/login.php": return login(json(body));
            case "booksmart/user_update.php": return userUpdate(json(body));
            case "booksmart/inst_search.php": return instSearch(q.getOrDefault("query", ""));
            case "booksmart/my_books.php": return results(listed(b -> s(b, "user_id").equals(q.get("id"))));
            case "booksmart/search_book.php": return searchBook(q.getOrDefault("query", ""));
            case "booksmart/submit_book.php": case "books/submit_book.php": return submitBook(multipart(body, contentType));
            case "books/edit_book.php": return editBook(json(body));
            case "booksmart/delete_book.php": return deleteBook(json(body));
            case "booksmart/messages.php": return messages(json(body));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    private JsonObject register(JsonObject in) {
        String name = s(in, "username"), password = s(in, "password");
        if (blank(name) || blank(password)) return fail("Username and password are required");
        for (JsonObject u : users) if (s(u, "username").equalsIgnoreCase(name)) return fail("Username already taken");
        users.add(obj("id", ++nextUser, "username", name, "password", password,
                "email", orEmpty(s(in, "email")), "school", orEmpty(s(in, "school"))));
        return ok("Registration successful", "id", nextUser);
    }

    private JsonObject login(JsonObject in) {
        for (JsonObject u : users) {
            if (s(u, "username").equals(s(in, "username")) && s(u, "password").equals(s(in, "password")))
                return ok("Login successful", "id", u.get("id").getAsInt(), "username", s(u, "username"),
                        "email", s(u, "email"), "school", s(u, "school"));
        }
        return fail("Invalid username or password");
    }

    private JsonObject userUpdate(JsonObject in) {
        JsonObject u = user(s(in, "id"));
        if (u == null) return fail("Unknown user");
        for (String k : new String[]{"email", "school", "password"}) if (!blank(s(in, k))) u.addProperty(k, s(in, k));
        return ok("Profile updated");
    }

    private JsonObject instSearch(String query) {
        JsonArray found = new JsonArray();
        for (String name : schools)
            if (name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) found.add(obj("inst_name", name));
        return obj("results", found);
    }

    private JsonObject user(String id) {
        for (JsonObject u : users) if (s(u, "id").equals(id)) return u;
        return null;
    }

    // ---------------------------------------------------------------- student listings

    private JsonObject newListing(String tradeId, JsonObject user, String title, String author, String isbn10,
                                  String isbn13, String price, String desc, String img) {
        return obj("trade_id", tradeId, "user_id", s(user, "id"), "username", s(user, "username"),
                "school", s(user, "school"), "title", title, "author", orEmpty(author), "isbn_10", orEmpty(isbn10),
                "isbn_13", orEmpty(isbn13), "price", orEmpty(price), "book_condition_desc", orEmpty(desc),
                "img_path", orEmpty(img), "sold", false);
    }

    private List<JsonObject> listed(java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : books) if (!b.get("sold").getAsBoolean() && p.test(b)) out.add(b);
        return out;
    }

    private JsonObject results(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject b : list) {
            JsonObject c = b.deepCopy();
            c.remove("sold");
            a.add(c);
        }
        return obj("results", a);
    }

    /** Listings with that ISBN-13 (type=isbn, the only search the app makes). */
    private JsonObject searchBook(String isbn13) {
        return results(listed(b -> s(b, "isbn_13").equals(isbn13.trim())));
    }

    private JsonObject submitBook(Map<String, byte[]> parts) {
        String title = text(parts, "title");
        JsonObject u = user(text(parts, "user_id"));
        if (blank(title)) return fail("Title is required");
        if (u == null) return fail("Unknown user");
        String tradeId = String.valueOf(++nextTrade);
        byte[] photo = parts.get("BookImage");
        String img = "";
        if (photo != null && photo.length > 0) {
            photos.put(tradeId, photo);
            // Photos are kept only in memory and served back by handle from this same server, so
            // the URL is valid only while this instance runs; a listing sent without a photo part,
            // or with an empty one, keeps an empty img_path.
            img = "http://localhost:" + port + "/photos/" + tradeId + ".jpg";
        }
        books.add(newListing(tradeId, u, title, text(parts, "author"), text(parts, "isbn10"), text(parts, "isbn13"),
                text(parts, "price"), text(parts, "condition"), img));
        return ok("Book submitted", "trade_id", tradeId);
    }

    private JsonObject editBook(JsonObject in) {
        JsonObject b = listing(s(in, "id"));
        if (b == null) return fail("Unknown book");
        if (s(in, "price") != null) b.addProperty("price", s(in, "price"));
        if (s(in, "desc") != null) b.addProperty("book_condition_desc", s(in, "desc"));
        return ok("Book updated");
    }

    private JsonObject deleteBook(JsonObject in) {
        JsonObject b = listing(s(in, "id"));
        if (b == null) return fail("Unknown book");
        // With sold set to "1" the listing stays stored and only gains the internal flag, which
        // hides it from my_books and search_book because both go through listed; any other value
        // removes the listing and its photo for good.
        if ("1".equals(s(in, "sold"))) {
            b.addProperty("sold", true);
            return ok("Book marked as sold");
        }
        books.remove(b);
        photos.remove(s(b, "trade_id"));
        return ok("Book deleted");
    }

    private JsonObject listing(String tradeId) {
        for (JsonObject b : books) if (s(b, "trade_id").equals(tradeId)) return b;
        return null;
    }

    // ---------------------------------------------------------------- messages

    private JsonObject messages(JsonObject in) {
        String me = orEmpty(s(in, "user_id")), other = orEmpty(s(in, "other_id")), action = orEmpty(s(in, "action"));
        JsonArray out = new JsonArray();
        switch (action) {
            case "retrieve_recent": {
                Map<String, JsonObject> latest = new LinkedHashMap<>();
                Set<String> unread = new HashSet<>();
                for (JsonObject m : messages) {
                    String from = s(m, "from"), to = s(m, "to");
                    if (!from.equals(me) && !to.equals(me)) continue;
                    String partner = from.equals(me) ? to : from;
                    latest.put(partner, m); // messages are kept in id (= time) order
                    if (to.equals(me) && m.get("unread").getAsBoolean()) unread.add(partner);
                }
                List<Map.Entry<String, JsonObject>> list = new ArrayList<>(latest.entrySet());
                list.sort((a, b) -> Integer.compare(b.getValue().get("id").getAsInt(), a.getValue().get("id").getAsInt()));
                for (Map.Entry<String, JsonObject> e : list) {
                    JsonObject m = e.getValue();
                    out.add(obj("id", s(m, "id"), "time", s(m, "time"), "user", e.getKey(), "username", userName(e.getKey()),
                            "to_id", s(m, "to"), "unread", unread.contains(e.getKey()) ? "1" : "0", "body", s(m, "body")));
                }
                break;
            }
            case "retrieve":
                for (JsonObject m : messages) {
                    if (between(m, me, other))
                        out.add(obj("id", s(m, "id"), "time", s(m, "time"), "from_username", userName(s(m, "from")),
                                "from_id", s(m, "from"), "unread", m.get("unread").getAsBoolean() ? "1" : "0", "body", s(m, "body")));
                }
                break;
            case "send":
                // Message ids come from the running counter and times from this machine's clock,
                // formatted as yyyy-MM-dd HH:mm:ss, so replies depend on when a test runs.
                messages.add(obj("id", ++nextMessage, "from", me, "to", other, "time",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                        "body", orEmpty(s(in, "message")), "unread", true));
                return success("1");
            case "mark_read":
                for (JsonObject m : messages)
                    if (s(m, "from").equals(other) && s(m, "to").equals(me)) m.addProperty("unread", false);
                return success("1");
            case "delete":
                messages.removeIf(m -> between(m, me, other));
                return success("1");
            default:
                return success("0");
        }
        return obj("messages", out);
    }

    private String userName(String id) {
        JsonObject u = user(id);
        return u == null ? "" : s(u, "username");
    }

    private static boolean between(JsonObject m, String a, String b) {
        String from = s(m, "from"), to = s(m, "to");
        return (from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a));
    }

    // ---------------------------------------------------------------- price API

    private JsonObject priceApi(Map<String, String> q) {
        String f = q.getOrDefault("f", ""), isbn = q.getOrDefault("isbn", "").replace("-", "").trim();
        JsonObject page = new JsonObject();
        if ("buyback".equals(q.get("type"))) {
            JsonArray list = new JsonArray();
            for (JsonObject b : matching(null, isbn)) {
                JsonObject o = bookInfo(b);
                JsonArray offers = new JsonArray();
                for (JsonElement e : b.getAsJsonArray("buyback")) {
                    JsonObject bb = e.getAsJsonObject();
                    offers.add(obj("merchant", merchant(s(bb, "merchant")), "price", s(bb, "price"),
                            "link", link(s(bb, "merchant"), "buyback", s(b, "isbn10"))));
                }
                if (offers.size() > 0) o.add("offers", groups(new String[]{"Buyback"}, Map.of("Buyback", offers)));
                list.add(o);
            }
            page.add("books", obj("total_results", list.size(), "book", list));
        } else if (f.equals("prices")) {
            List<JsonObject> found = matching(null, isbn);
            page.addProperty("count", found.size());
            if (!found.isEmpty()) {
                JsonObject b = found.get(0), o = bookInfo(b);
                Map<String, JsonArray> byGroup = new HashMap<>();
                for (JsonElement e : b.getAsJsonArray("offers")) {
                    JsonObject src = e.getAsJsonObject();
                    BigDecimal total = new BigDecimal(s(src, "price")).add(new BigDecimal(s(src, "shipping"))).setScale(2);
                    byGroup.computeIfAbsent(s(src, "group"), k -> new JsonArray()).add(obj(
                            "merchant", merchant(s(src, "merchant")), "price", s(src, "price"), "shipping", s(src, "shipping"),
                            "total", total.toPlainString(),
                            "link", link(s(src, "merchant"), s(src, "group").toLowerCase(Locale.ROOT), s(b, "isbn10"))));
                }
                if (!byGroup.isEmpty()) o.add("offers", groups(new String[]{"New", "Used", "Rental"}, byGroup));
                JsonArray one = new JsonArray();
                one.add(o);
                page.add("books", obj("total_results", 1, "book", one));
            }
        } else { // search
            List<JsonObject> found = matching(q.get("keywords"), isbn);
            String rawPage = q.getOrDefault("page", "").trim();
            int pageNo = rawPage.isEmpty() ? 0 : Math.max(0, Integer.parseInt(rawPage));
            int totalPages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            JsonArray list = new JsonArray();
            for (int i = pageNo * PAGE_SIZE; i < Math.min(found.size(), (pageNo + 1) * PAGE_SIZE); i++)
                list.add(bookInfo(found.get(i)));
            page.addProperty("count", list.size());
            page.addProperty("current", pageNo);
            if (list.size() > 0)
                page.add("books", obj("total_results", found.size(), "total_pages", totalPages, "book", list));
        }
        return obj("response", obj("page", page));
    }

    /** Catalogue books matching any keyword word (title/author words) or, without keywords, the isbn. */
    private List<JsonObject> matching(String keywords, String isbn) {
        List<JsonObject> out = new ArrayList<>();
        Set<String> wanted = keywords == null ? Set.of() : words(keywords);
        for (JsonObject b : catalogue) {
            boolean hit = keywords != null
                    ? words(s(b, "title") + " " + s(b, "author")).stream().anyMatch(wanted::contains)
                    : !isbn.isEmpty() && (isbn.equalsIgnoreCase(s(b, "isbn10")) || isbn.equals(s(b, "isbn13")));
            if (hit) out.add(b);
        }
        return out;
    }

    private static Set<String> words(String text) {
        Set<String> set = new HashSet<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) set.add(w);
        return set;
    }

    private JsonObject catalogueBook(String isbn13) {
        for (JsonObject b : catalogue) if (s(b, "isbn13").equals(isbn13)) return b;
        throw new IllegalArgumentException("seed listing for ISBN not in catalogue: " + isbn13);
    }

    private static JsonObject bookInfo(JsonObject b) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"isbn10", "isbn13", "title", "author", "edition", "image"}) o.addProperty(k, s(b, k));
        return o;
    }

    private JsonObject merchant(String name) { return obj("name", name, "image", merchants.getOrDefault(name, "")); }

    private static String link(String merchant, String kind, String isbn10) {
        return "https://merchant.example/" + merchant.toLowerCase(Locale.ROOT) + "/" + kind + "/" + isbn10;
    }

    private static JsonObject groups(String[] order, Map<String, JsonArray> byGroup) {
        JsonArray group = new JsonArray();
        for (String name : order) if (byGroup.containsKey(name)) group.add(obj("name", name, "offer", byGroup.get(name)));
        return obj("group", group);
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Parses multipart/form-data into part name -> raw bytes. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            int end = next - 2; // CRLF before the next delimiter
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] b = parts.get(name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, JsonElement reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    /** Member as a string (numbers keep their JSON text), or null if absent / JSON null. */
    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    private static String orEmpty(String v) { return v == null ? "" : v; }

    private static JsonObject ok(String message, Object... more) {
        JsonObject o = obj("statuscode", "0", "message", message);
        obj(more).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private static JsonObject fail(String message) { return obj("statuscode", "1", "message", message); }

    private static JsonObject success(String v) { return obj("success", v); }

    private static JsonObject error(String message) { return obj("error", message); }

    /** Builds an object from key/value pairs; values are JSON elements, numbers, booleans or strings. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

}
