/*
 * Stand-in for the app's backend, which can't be had here: the MbpRequest.do service of
 * mbp.service.example (also reached as media.example, media-portal.example and
 * api.tvservice.example) and the image, media and web hosts the app's URLs name. stubs/hosts maps
 * all of them to 127.0.0.1; this server answers there on port 80 (HTTP) and 443 (HTTPS, key in
 * stubs/server/stub.p12, password "stubpass").
 *
 * - Any path ending in /ajax/MbpRequest.do (GET query or POST form): cls = Table_operation. The
 *   generic operations (SPECS) filter, sort and page the tables of stubs/server/data.xml (Db);
 *   accounts, play URLs, schedules, search, months, chapters and the like have own handlers.
 *   Rows the app adds live in memory for this run. Reply: one-line XML, the format HandXml reads.
 * - /__admin/next?cls=X&code=300&message=..., /__admin/sms?username=..., /__admin/requests,
 *   /__admin/reset, /__admin/insert?table=..&idCol=..&col=value: hooks for tests (also as static
 *   methods below).
 * - Any other path: a file of stubs/server/static/, or by extension one placeholder for all
 *   images, HLS playlists/chunks, mp3s and web pages.
 *
 * Files are found relative to the working directory (the project root). Tests call
 * ensureStarted(); standalone: main().
 */
package mbp;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import javax.net.ssl.*;

/**
 * Serves the app's HTTP and HTTPS traffic from one in-process server: handle routes each exchange
 * by path to the MbpRequest.do protocol, the test hooks or static files. A protocol call becomes a
 * Req (caller and scope), is logged, answered by dispatch through its own handler or a SPECS line
 * run by generic, possibly overridden by a forced code, and written out as Reply XML. Rows come
 * from the static Db; decorate adds joined and computed fields to copies of them. The static state
 * is shared by all server threads under the class lock, and ensureStarted, which loads db through
 * reset, must run before any request or hook.
 */
public final class MbpServer {
    /**
     * Every file the server reads (data.xml, the PKCS12 key store, static/) resolves under this
     * relative path, so starting from another working directory makes ensureStarted or reset fail
     * with the file not found.
     */
    static final Path ROOT = Paths.get("stubs", "server");
    /** The loopback address to listen on (stubs/hosts maps the app's hosts to it). */
    static final String ADDRESS = System.getProperty("mbp.address", "127.0.0.1");
    /**
     * Second-precision timestamp form for every createTime written by now() and for the liveTime
     * and tipTime that tipFields builds; it also sorts lexically in time order, which the string
     * comparisons below rely on.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Set once per class loader; the JVM-wide system property mbp.serving is what tells a copy in
     * another class loader that a server already listens.
     */
    private static boolean started;
    /**
     * A copy of this class in another class loader of this JVM (Robolectric gives each sandbox
     * configuration, e.g. another graphics mode, its own) already serves: the hooks below go to it
     * through /__admin/.
     */
    private static boolean remote;
    /**
     * Null until reset() runs, and replaced as a whole by each reset; Req, dispatch and every
     * handler read it without checks, so ensureStarted must come first.
     */
    private static Db db;
    /**
     * One line per MbpRequest call, appended in call() before dispatch, so failed and forced calls
     * are logged too; cleared by reset.
     */
    private static final List<String> requests = new ArrayList<>();
    /**
     * Keyed by cls, or by "" for whichever call comes next; each value is {code, message} and is
     * removed when applied, so one forceNext affects exactly one reply.
     */
    private static final Map<String, String[]> forced = new HashMap<>();
    /**
     * Mobile number to the last six-digit code sent; a newer code replaces the older, and a
     * successful registration or password reset removes it so it can't be used twice.
     */
    private static final Map<String, String> sms = new HashMap<>();
    private static final Random random = new Random();

    /** Starts the server once per JVM on 127.0.0.1:80 and :443; its threads are daemons. */
    public static synchronized void ensureStarted() {
        // A second call in the same class loader is a no-op, so tests may call this freely.
        if (started) return;
        // The property is visible to every class loader of the JVM, so this copy only marks itself
        // remote and its hooks forward over HTTP; its own db stays null, which is fine because
        // requests reach the copy that serves.
        if (System.getProperty("mbp.serving") != null) {
            started = remote = true;
            return;
        }
        try {
            // Loads data.xml before either server can accept a request, since call() and Req read
            // db straight away.
            reset();
            // Eight daemon worker threads shared by the HTTP and HTTPS servers; as daemons they
            // don't keep the JVM alive after the tests finish.
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "mbp-server");
                t.setDaemon(true);
                return t;
            });
            // The servers' dispatcher threads inherit daemon status from the thread that starts them.
            Exception[] failure = new Exception[1];
            Thread starter = new Thread(() -> {
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 64);
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 64);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    for (HttpServer s : new HttpServer[] {http, https}) {
                        s.createContext("/", MbpServer::handle);
                        s.setExecutor(pool);
                        s.start();
                    }
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            starter.setDaemon(true);
            starter.start();
            // Waiting here makes a bind failure (for example a port already in use) surface from
            // ensureStarted rather than be lost on the starter thread.
            starter.join();
            if (failure[0] != null) throw failure[0];
            started = true;
            // Set only after both servers started, so another class loader never goes remote
            // against a server that failed to bind.
            System.setProperty("mbp.serving", "true");
            System.out.println("MbpServer: listening on " + ADDRESS + ":80 and :443");
        } catch (Exception e) {
            // Wraps any failure, including a missing data.xml or key store, so callers need not
            // declare checked exceptions.
            throw new IllegalStateException("MbpServer could not start: " + e, e);
        }
    }

    /**
     * The server threads are daemons, so main must block forever on a latch nobody counts down to
     * keep a standalone process running.
     */
    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        new CountDownLatch(1).await();
    }

    /** Reloads data.xml, dropping every row added during the run. */
    public static synchronized void reset() throws Exception {
        // In a remote copy the serving copy reloads its own data; nothing here touches the local
        // state.
        if (remote) {
            toServing("reset");
            return;
        }
        // Rows added during the run exist only in the old Db's maps, so building a new Db from the
        // file drops them all.
        db = new Db(ROOT.resolve("data.xml"));
        // Each seed Tip row names liveVideoId, a yyyy-MM-dd day and a slot that exists in the
        // channel's Broadcast rows; the computed programId, programName, liveTime and tipTime make
        // seeded tips carry the same broadcast ids Broadcast_list hands out.
        for (Map<String, String> t : db.table("Tip")) t.putAll(tipFields(broadcastId(t.get("liveVideoId"),
                LocalDate.parse(t.get("day")), t.get("slot"))));
        requests.clear();
        forced.clear();
        sms.clear();
    }

    /** The next reply to cls (any cls when null) gets this code and message. */
    public static synchronized void forceNext(String cls, int code, String message) {
        if (remote) {
            // A null cls or message is sent as ""; admin passes "" on, and the local branch treats
            // null as "" too, so both mean the next call of any cls.
            toServing("next?cls=" + URLEncoder.encode(cls == null ? "" : cls, StandardCharsets.UTF_8) + "&code=" + code
                    + "&message=" + URLEncoder.encode(message == null ? "" : message, StandardCharsets.UTF_8));
            return;
        }
        forced.put(cls == null ? "" : cls, new String[] {String.valueOf(code), message == null ? "" : message});
    }

    /** Appends a row to a table with the next id in idCol (for lists longer than data.xml's); reset() drops it. */
    public static synchronized void insert(String table, String idCol, Map<String, String> row) {
        if (remote) {
            // Only the values are URL-encoded; table, idCol and column names go into the query as
            // they are, so they must be plain names, and a column named table or idCol would be
            // taken as those parameters by admin.
            StringBuilder query = new StringBuilder("insert?table=" + table + "&idCol=" + idCol);
            for (Map.Entry<String, String> e : row.entrySet())
                query.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            toServing(query.toString());
            return;
        }
        // The new row gets one more than the largest number in idCol, so an inserted row never
        // collides with an existing id.
        db.insert(table, idCol, row);
    }

    /** The last SMS code sent to this mobile number, or null. */
    public static synchronized String smsCode(String username) {
        if (remote) {
            String code = toServing("sms?username=" + URLEncoder.encode(username, StandardCharsets.UTF_8));
            // The serving side answers String.valueOf of a missing code, the text "null", which is
            // turned back into null here; real codes are six digits, so they can't clash with it.
            return "null".equals(code) ? null : code;
        }
        return sms.get(username);
    }

    /** Every MbpRequest call so far, as "cls k=v k=v ...". */
    public static synchronized List<String> requests() {
        if (remote) {
            String all = toServing("requests");
            // The serving side joins the lines with "\n"; an empty answer means no calls, and is
            // checked because splitting "" would give one empty line.
            return all.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(all.split("\n")));
        }
        return new ArrayList<>(requests);
    }

    /** An /__admin/ hook of the copy that serves. */
    private static String toServing(String what) {
        try {
            // Always plain HTTP to port 80 of the listening address, with no proxy, so a system
            // proxy setting can't intercept the loopback call.
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + ADDRESS + "/__admin/" + what)
                    .openConnection(Proxy.NO_PROXY);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("MbpServer hook " + what + ": " + e, e);
        }
    }

    /**
     * The server presents the key and certificate from stub.p12; passing null trust managers and
     * random source to init makes SSLContext use the platform defaults for those.
     */
    private static SSLContext sslContext() throws Exception {
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ROOT.resolve("stub.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) {
        // Closing the exchange in every case ends it even when a handler throws; exceptions are
        // only printed, so the client sees whatever was already sent, or a dropped connection.
        try (ex) {
            // Collapsing repeated slashes lets "//ajax/MbpRequest.do" still match and keeps static
            // file paths well formed.
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/ajax/MbpRequest.do")) {
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                // Query pairs go in first and body pairs second, so a name sent both ways takes
                // the body's value.
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                send(ex, 200, "text/xml; charset=UTF-8", call(p).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/__admin/")) {
                // substring(9) cuts the nine characters of "/__admin/", leaving the hook name such
                // as "reset".
                send(ex, 200, "text/plain; charset=UTF-8", admin(path.substring(9),
                        form(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Form or query pairs, UTF-8; a bare name reads as ""; a repeated name keeps its last value. */
    static Map<String, String> form(String s) {
        // Worked example: "a=1&b&a=2&&c=x+y" gives {a=2, b="", c="x y"}; empty pieces are skipped,
        // '+' decodes to a space, and a keeps its first position in the map though its value is
        // replaced.
        Map<String, String> p = new LinkedHashMap<>();
        if (s == null) return p;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpExchange a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length, so empty replies must pass -1.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    /**
     * Runs in the serving copy, where remote is false, so the calls below act on the local state
     * instead of forwarding again.
     */
    private static synchronized String admin(String what, Map<String, String> q) throws Exception {
        switch (what) {
            case "next":
                // A missing code defaults to 200, the code fail() uses.
                forceNext(q.get("cls"), Integer.parseInt(q.getOrDefault("code", "200")), q.get("message"));
                return "ok";
            case "sms":
                return String.valueOf(sms.get(q.get("username")));
            case "requests":
                return String.join("\n", requests);
            case "reset":
                reset();
                return "ok";
            case "insert": {
                // A copy of the query with table and idCol taken out; every remaining pair becomes
                // a column of the new row.
                Map<String, String> row = new LinkedHashMap<>(q);
                insert(row.remove("table"), row.remove("idCol"), row);
                return "ok";
            }
            default:
                return "unknown";
        }
    }

    /** A file of static/ by path, else the one placeholder for its extension; Range requests get 206. */
    private static void serveFile(HttpExchange ex, String path) throws IOException {
        // Both paths are normalized, and a request that normalizes outside static/ is handled like
        // a missing file, so it can only get an extension placeholder.
        Path dir = ROOT.resolve("static").toAbsolutePath().normalize();
        Path f = dir.resolve(path.substring(1)).normalize();
        String name = f.getFileName() == null ? "" : f.getFileName().toString();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (!f.startsWith(dir) || !Files.isRegularFile(f)) {
            switch (ext) {
                // All images share one PNG; any chunk list name gets the one chunk list and any
                // other .m3u8 the master playlist; a .ts chunk is looked up by its own name in
                // hls/, so it must exist there.
                case "png": case "jpg": case "jpeg": case "gif": case "bmp": f = dir.resolve("img/placeholder.png"); break;
                case "mp3": f = dir.resolve("audio/tone.mp3"); break;
                case "m3u8": f = dir.resolve(name.startsWith("chunklist") ? "hls/chunklist_w1.m3u8" : "hls/playlist.m3u8"); break;
                case "ts": f = dir.resolve("hls").resolve(name); break;
                case "html": case "htm": case "jsp": f = dir.resolve("page.html"); break;
                default: f = null;
            }
        }
        // Also reached when a placeholder file itself is missing, or the extension has no
        // placeholder.
        if (f == null || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        // Every image extension is labelled image/png because they all fall back to the one PNG;
        // extensions not listed, such as bmp, are sent as application/octet-stream.
        String type = Map.of("png", "image/png", "jpg", "image/png", "jpeg", "image/png", "gif", "image/png",
                "mp3", "audio/mpeg", "m3u8", "application/vnd.apple.mpegurl", "ts", "video/mp2t",
                "html", "text/html; charset=UTF-8", "jsp", "text/html; charset=UTF-8").getOrDefault(ext, "application/octet-stream");
        byte[] data = Files.readAllBytes(f);
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only single ranges are served: "bytes=a-b", "bytes=a-" and the suffix form "bytes=-n";
        // multi-range or malformed headers get the whole file with 200.
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            // The -1 limit keeps the empty piece after a trailing dash, so "bytes=500-" splits
            // into {"500", ""} rather than {"500"}.
            String[] r = range.substring(6).split("-", -1);
            // Worked example for a 1000-byte file: "bytes=-100" gives from 900, to 999;
            // "bytes=200-5000" gives 200 to 999, the end clamped; "bytes=-0" gives from 1000.
            int from = r[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
            int to = r[0].isEmpty() || r[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(r[1]));
            // Starts at or past the end, as with "bytes=1000-" or "bytes=-0" on 1000 bytes, or
            // reversed ranges answer 416 with the total length and no body.
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
            return;
        }
        // Advertised only on full replies, telling players that Range requests are accepted.
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, 200, type, data);
    }

    // ---------------------------------------------------------------- replies

    /** One reply: result code, message, totalCount and the rows sent as <obj>s. */
    static final class Reply {
        /**
         * 100 for success, 200 from fail(), 500 for a forced upgrade; code and message are not
         * final because call() overwrites them with a forced reply after dispatch.
         */
        int code;
        String message;
        /**
         * May exceed rows.size(): paged replies send one page but count every matching row.
         */
        int total;
        final List<Map<String, String>> rows;

        Reply(int code, String message, List<Map<String, String>> rows, int total) {
            this.code = code;
            this.message = message;
            this.rows = rows;
            this.total = total;
        }

        /**
         * Column names become element names as they are, values are escaped, and a null message
         * prints as empty. Example for one row:
         * <root><rtn><code>100</code><message>…</message><totalCount>1</totalCount></rtn><obj><id>7</id></obj></root>.
         */
        String xml() {
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><rtn><code>")
                    .append(code).append("</code><message>").append(esc(message)).append("</message><totalCount>")
                    .append(total).append("</totalCount></rtn>");
            for (Map<String, String> row : rows) {
                b.append("<obj>");
                row.forEach((k, v) -> b.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>'));
                b.append("</obj>");
            }
            return b.append("</root>").toString();
        }
    }

    static String esc(String s) {
        // Ampersands are replaced first; done later, the & in the &lt; and &gt; just inserted
        // would turn into &amp;lt; and &amp;gt;.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Reply ok(List<Map<String, String>> rows) {
        return new Reply(100, "成功", rows, rows.size());
    }

    static Reply ok(Map<String, String> row) {
        // List.of rejects null, so row must be non-null; totalCount is 1.
        return ok(new ArrayList<>(List.of(row)));
    }

    static Reply fail(String message) {
        return new Reply(200, message, new ArrayList<>(), 0);
    }

    /** A page of the rows, with totalCount = all of them. */
    static Reply paged(Req r, List<Map<String, String>> rows) {
        // Example: 25 matching rows with beginNum=20 and step=10 send rows 20 to 24 with
        // totalCount 25; no step, or step 0, sends all 25.
        return new Reply(100, "成功", Db.page(rows, r.p.get("beginNum"), r.p.get("step")), rows.size());
    }

    /** The caller: a logged-in customer (last customerId naming a Customer row) or an anonymous device. */
    static final class Req {
        final String cls;
        final Map<String, String> p;
        final Map<String, String> customer;
        final String customerId, scope;

        /**
         * Only a customerId of positive digits that names an existing Customer row logs the caller
         * in; anything else, such as 0 or an unknown id, makes the caller anonymous.
         */
        Req(Map<String, String> p) {
            this.p = p;
            cls = p.getOrDefault("cls", "");
            String id = p.getOrDefault("customerId", "");
            customer = id.matches("[1-9]\\d*") ? db.first("Customer", "customerId", id) : null;
            customerId = customer == null ? null : id;
            // Rows that belong to the caller are tagged with this scope: customer 7 gives "c7", an
            // anonymous device with virtualId abc gives "vabc", and one without virtualId gives
            // just "v", shared by all such devices.
            scope = customer != null ? "c" + id : "v" + p.getOrDefault("virtualId", "");
        }

        String get(String k) {
            // Missing parameters read as "", never null, so handlers call equals, matches and
            // split on the result directly.
            return p.getOrDefault(k, "");
        }
    }

    /**
     * Synchronized on the class like every hook and admin call, so protocol calls run one at a
     * time and never see the tables half-changed.
     */
    static synchronized String call(Map<String, String> p) {
        Req r = new Req(p);
        StringBuilder line = new StringBuilder(r.cls);
        // The log line keeps arrival order, query parameters before body ones, e.g. "Video_view
        // videoId=5 customerId=7".
        p.forEach((k, v) -> {
            if (!k.equals("cls")) line.append(' ').append(k).append('=').append(v);
        });
        requests.add(line.toString());
        Reply reply;
        try {
            reply = dispatch(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail("服务器错误");
        }
        // A forced reply for this exact cls wins over one for any cls; only one is used per call.
        // It applies after dispatch, so the handler's changes, such as an inserted row, still
        // happen and its rows are still sent, only code and message change.
        String[] f = forced.remove(r.cls);
        if (f == null) f = forced.remove("");
        if (f != null) {
            reply.code = Integer.parseInt(f[0]);
            reply.message = f[1];
        }
        System.out.println("MbpServer " + r.cls + " -> " + reply.code + " (" + reply.rows.size() + "/" + reply.total + ")");
        return reply.xml();
    }

    // ---------------------------------------------------------------- generic operations

    /**
     * cls table [sort=col:dir] [@customer|@scope] and param rules: a>b param a filters column b;
     * a^b column b starts with a; a~b column b is one of a's comma list; a!b column b differs from
     * a; a?v a defaults to v; -a ignores a; =col:v fixed filter. Other params that name a column
     * must equal it. _view operations answer the first match.
     */
    static final String[] SPECS = {
        "ProgramType_list ProgramType sort=orders:asc",
        "ProgramType_musicList02 ProgramType sort=orders:asc parentCode?music",
        "ProgramType_videoProgramTypelist ProgramType sort=playTime:desc =parentCode:videoProgram",
        "ProgramType_audioProgramTypelist ProgramType sort=playTime:desc =parentCode:audioProgram",
        "LiveVideo_list LiveVideo sort=orders:asc",
        "LiveVideo_view LiveVideo",
        "Video_list Video sort=playTime:desc",
        "Video_view Video",
        "Video_queryDetailListByTime Video sort=playTime:desc programId>program demandPeriod^playTime",
        "Audio_view Audio",
        "Audio_programList Audio sort=playTime:desc programType>contentType -audioId",
        "Audio_queryDetailListByTime Audio sort=playTime:desc programType>contentType demandPeriod^playTime -audioId",
        "Book_list Book sort=createTime:desc",
        "Book_hotList Book sort=numberPlay:desc",
        "Book_view Book",
        "Chapter_list Chapter sort=orders:asc",
        "Microblogging_list Microblog sort=createTime:desc channelId>microblogType",
        "Microblogging_view Microblog",
        "Microblogging_lastList Microblog sort=createTime:desc channelId>microblogType microblogId!microblogId",
        "Subject_list Subject sort=createTime:desc subjectType~subjectTypeName",
        "Subject_view Subject",
        "Hot_list HotWord sort=orders:asc",
        "WapMenu_list WapMenu sort=wapMenuId:asc itemCode?website",
        "Advertisement_list Advertisement sort=orders:asc position>positions",
        "Announcement_queryNewAnnouncementList Announcement sort=beginTime:desc",
        "Announcement_view Announcement sort=beginTime:desc",
        "Home_recommendList HomeRecommend sort=orders:asc",
        "Customer_getProvince Province sort=provinceId:asc",
        "Customer_getCity City sort=cityId:asc",
        "Commit_list Commit sort=createTime:desc",
        "Collection_list Collection sort=createTime:desc @customer",
        "CustomerVisit_list Visit sort=createTime:desc @scope",
        "Tip_list Tip sort=liveTime:asc @scope",
        "BookMark_list BookMark sort=customerBookMarkId:desc @customer",
        "Gift_list Gift sort=beginTime:desc @customer",
    };

    /** Params that never filter: transport extras, paging, list variants (type), the JNI token. */
    static final Set<String> IGNORED = Set.of("cls", "os_type", "version", "terminal", "product", "customerId",
            "virtualId", "channel", "from", "pageCode", "strvalue", "definition", "totalCount", "totalCout",
            "beginNum", "step", "sort", "dir", "type", "token", "refreshtoken");

    /**
     * Spec tokens first add filters, renames, defaults and removals to a copy of the parameters;
     * any left that name a column of the table then filter by equality. The matches are decorated,
     * sorted and answered as one row for _view calls or as a page otherwise. Example:
     * "Audio_programList Audio sort=playTime:desc programType>contentType -audioId" with
     * programType=music and audioId=5 drops audioId, moves music to contentType, keeps Audio rows
     * whose contentType is music, newest playTime first.
     */
    static Reply generic(Req r, String spec) {
        String[] t = spec.split(" ");
        String table = t[1];
        // A copy, so the spec's rewrites don't alter r.p, from which sort, dir, beginNum and step
        // are read later.
        Map<String, String> p = new LinkedHashMap<>(r.p);
        List<Predicate<Map<String, String>>> where = new ArrayList<>();
        String sortCol = null, dir = "asc";
        for (int i = 2; i < t.length; i++) {
            String tok = t[i];
            if (tok.startsWith("sort=")) {
                // The text between "sort=" and the colon, e.g. "playTime" from
                // "sort=playTime:desc".
                sortCol = tok.substring(5, tok.indexOf(':'));
                dir = tok.substring(tok.indexOf(':') + 1);
            } else if (tok.equals("@customer")) {
                // An anonymous caller has a null id, so such tables answer no rows to them.
                String id = r.customerId;
                where.add(row -> id != null && id.equals(row.get("customerId")));
            } else if (tok.equals("@scope")) {
                where.add(row -> r.scope.equals(row.get("scope")));
            } else if (tok.startsWith("-")) {
                p.remove(tok.substring(1));
            } else if (tok.startsWith("=")) {
                // Filters regardless of what the caller sends, e.g. "=parentCode:videoProgram"
                // keeps only rows whose parentCode is videoProgram.
                String[] cv = tok.substring(1).split(":");
                where.add(row -> cv[1].equals(row.get(cv[0])));
            } else {
                // Stripping everything from the first operator character leaves the parameter
                // name, whose length is the operator's index: "demandPeriod^playTime" gives o 12,
                // op '^', a "demandPeriod", b "playTime".
                int o = tok.replaceAll("[>^~!?].*", "").length();
                char op = tok.charAt(o);
                String a = tok.substring(0, o), b = tok.substring(o + 1);
                if (op == '?') {
                    // The default only fills a missing or empty parameter, and is then applied by
                    // the column-equality step below like a sent value.
                    if (p.getOrDefault(a, "").isEmpty()) p.put(a, b);
                    continue;
                }
                // Removed, so the raw parameter can't also filter as a column named a.
                String v = p.remove(a);
                if (op == '>') {
                    // A rename: the value, even "", moves to column b and filters there only when
                    // non-empty, through the equality step below.
                    if (v != null) p.put(b, v);
                } else if (v != null && !v.isEmpty()) {
                    if (op == '^') where.add(row -> row.getOrDefault(b, "").startsWith(v));
                    if (op == '~') where.add(row -> Arrays.asList(v.split(",")).contains(row.getOrDefault(b, "")));
                    if (op == '!') where.add(row -> !v.equals(row.get(b)));
                }
            }
        }
        // Columns of the stored rows, before decoration, so computed fields such as
        // customerCollectionId can't be filtered on; parameters naming no column, or ignored or
        // empty ones, add nothing.
        Set<String> cols = db.columns(table);
        p.forEach((k, v) -> {
            if (IGNORED.contains(k) || v.isEmpty()) return;
            // Rows with no status column count as publish, so status=publish keeps them; this
            // holds even for tables without any status column.
            if (k.equals("status")) where.add(row -> v.equals(row.getOrDefault("status", "publish")));
            else if (cols.contains(k)) where.add(row -> v.equals(row.get(k)));
        });
        // Decorated before sorting, so the caller's sort parameter may name a computed column such
        // as channelName as well as a stored one.
        List<Map<String, String>> rows = decorate(table, db.select(table, row -> where.stream().allMatch(w -> w.test(row))), r);
        // The caller's sort parameter, matched ignoring case, overrides the spec's sort, with dir
        // taken from the request or else the spec; a name matching no column leaves the spec's
        // sort in place.
        String requested = column(rows, r.get("sort"));
        if (requested != null) {
            sortCol = requested;
            dir = r.p.getOrDefault("dir", dir);
        }
        // Db.sort compares numerically when both values parse as numbers, else as strings; any dir
        // other than desc, ignoring case, sorts ascending.
        if (sortCol != null) Db.sort(rows, sortCol, dir.equalsIgnoreCase("desc"));
        // _view calls send only the first row after sorting, with totalCount 1 or 0, ignoring
        // paging.
        if (r.cls.endsWith("_view")) return ok(rows.isEmpty() ? rows : new ArrayList<>(rows.subList(0, 1)));
        return paged(r, rows);
    }

    /** The column of the rows named like name, ignoring case ("popularnum" is popularNum), or null. */
    static String column(List<Map<String, String>> rows, String name) {
        // The first match over all rows wins; a name of "", as for a missing sort parameter,
        // matches nothing, so the result is null.
        for (Map<String, String> row : rows)
            for (String c : row.keySet()) if (c.equalsIgnoreCase(name)) return c;
        return null;
    }

    static boolean published(Map<String, String> row) {
        // A row without a status column counts as published.
        return row.getOrDefault("status", "publish").equals("publish");
    }

    // ---------------------------------------------------------------- joined and computed fields

    /** Per content type: table, id column, name, image, time column. */
    static final Map<String, String[]> ITEMS = new HashMap<>();
    static {
        // Each array holds, in order: table, id column, name column, image column and time column;
        // paired content types share the same table.
        String[] video = {"Video", "videoId", "videoName", "videoImg", "playTime"};
        String[] live = {"LiveVideo", "liveVideoId", "programName", "flagImg", "orders"};
        String[] audio = {"Audio", "audioId", "audioName", "audioImg", "playTime"};
        ITEMS.put("video", video);
        ITEMS.put("netVideo", video);
        ITEMS.put("liveVideo", live);
        ITEMS.put("liveAudio", live);
        ITEMS.put("audio", audio);
        ITEMS.put("music", audio);
        ITEMS.put("book", new String[] {"Book", "bookId", "bookName", "bookImg", "createTime"});
        ITEMS.put("microblog", new String[] {"Microblog", "microblogId", "microblogName", "flagImgBak", "createTime"});
        ITEMS.put("subject", new String[] {"Subject", "subjectId", "subjectName", "flagImg", "createTime"});
    }

    static Map<String, String> item(String type, String id) {
        String[] it = ITEMS.get(type);
        Map<String, String> row = it == null ? null : db.first(it[0], it[1], id);
        // Never null: an unknown type or id gives an empty immutable map, which callers test with
        // isEmpty and read with getOrDefault.
        return row == null ? Map.of() : row;
    }

    /** The caller's Collection row id for this item, or -1 (never omitted, never 0: the app unboxes it). */
    static String collectionId(Req r, String type, String id) {
        String[] it = ITEMS.get(type);
        // Anonymous callers and unknown types always get "-1".
        if (r.customerId == null || it == null) return "-1";
        // Matched by table rather than exact type, so an item collected as music is found when
        // asked about as audio, and a video collected as netVideo likewise.
        for (Map<String, String> c : db.table("Collection"))
            if (r.customerId.equals(c.get("customerId")) && id.equals(c.get("programId"))
                    && ITEMS.get(c.get("programType")) != null && ITEMS.get(c.get("programType"))[0].equals(it[0]))
                return c.get("customerCollectionId");
        return "-1";
    }

    /**
     * Returns decorated copies; the stored rows are never changed by decoration.
     */
    static List<Map<String, String>> decorate(String table, List<Map<String, String>> rows, Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) out.add(decorate(table, row, r));
        return out;
    }

    static Map<String, String> decorate(String table, Map<String, String> row, Req r) {
        // Working on a copy keeps computed fields out of the tables, and the password is dropped
        // from every reply row. putIfAbsent keeps a value stored in data.xml over the computed
        // one, while put always overwrites, as with the caller-specific customerCollectionId.
        Map<String, String> o = new LinkedHashMap<>(row);
        o.remove("password");
        switch (table) {
            case "Video": {
                // program is a TV programme (videoProgram) or, for web video, its category; channel the category.
                Map<String, String> prog = db.first("ProgramType", "programTypeId", o.get("program"));
                if (prog != null) {
                    o.putIfAbsent("programName", prog.getOrDefault("programName", prog.get("itemsName")));
                    o.putIfAbsent("channel", prog.getOrDefault("channelId", prog.get("programTypeId")));
                    o.putIfAbsent("isMounth", prog.getOrDefault("isMounth", "0"));
                }
                // name() gives "" when channel names no ProgramType row.
                o.putIfAbsent("channelName", name(o.get("channel")));
                o.put("customerCollectionId", collectionId(r, o.get("contentType"), o.get("videoId")));
                o.putIfAbsent("SDUrl", o.get("videoUrl"));
                o.putIfAbsent("HDUrl", o.get("videoUrl") + "?definition=hd");
                break;
            }
            case "Audio":
                o.put("customerCollectionId", collectionId(r, o.get("contentType"), o.get("audioId")));
                o.putIfAbsent("SDUrl", o.get("audioUrl"));
                o.putIfAbsent("HDUrl", o.get("audioUrl"));
                // First seven characters of playTime, yyyy-MM out of yyyy-MM-dd HH:mm:ss; "" when
                // playTime is missing.
                o.put("mounth", left(o.get("playTime"), 7));
                o.putIfAbsent("sonTypeString", name(o.get("sonType")));
                o.putIfAbsent("belongType", o.get("sonType"));
                Map<String, String> son = db.first("ProgramType", "programTypeId", o.get("sonType"));
                // Whether the audio's programme is monthly comes from its sonType's ProgramType
                // row, "0" when there is none.
                o.putIfAbsent("isMounth", son == null ? "0" : son.getOrDefault("isMounth", "0"));
                break;
            case "LiveVideo": {
                o.put("customerCollectionId", collectionId(r, o.get("programType"), o.get("liveVideoId")));
                // One HLS URL stands in for every stream field the app may read.
                o.putIfAbsent("rtsp", o.get("m3u8"));
                o.putIfAbsent("SDUrl", o.get("m3u8"));
                o.putIfAbsent("HDUrl", o.get("m3u8"));
                // Computed at reply time from the channel's Broadcast template and the current
                // clock.
                String[] nn = nowAndNext(o.get("liveVideoId"));
                o.put("nowBroadcast", nn[0]);
                o.put("nextBroadcast", nn[1]);
                break;
            }
            case "Chapter":
                o.remove("paragraphs"); // sent by Chapter_content only
                break;
            case "Book":
                o.put("customerCollectionId", collectionId(r, "book", o.get("bookId")));
                o.putIfAbsent("belongTypeName", name(o.get("belongType")));
                break;
            case "ProgramType": {
                String code = o.get("parentCode");
                // Every ProgramType row needs a parentCode. videoProgram programmes take their
                // episodes from Video by program, audioProgram and music ones from Audio by
                // sonType; other codes get none and keep their stored fields.
                List<Map<String, String>> eps = code.equals("videoProgram")
                        ? db.select("Video", v -> o.get("programTypeId").equals(v.get("program")) && published(v))
                        : code.equals("audioProgram") || code.equals("music")
                        ? db.select("Audio", a -> o.get("programTypeId").equals(a.get("sonType")) && published(a)) : List.of();
                if (!eps.isEmpty()) {
                    // Newest by playTime string; the yyyy-MM-dd HH:mm:ss form sorts lexically in
                    // time order. The newest episode's id and time are copied onto the programme.
                    Map<String, String> newest = Collections.max(eps, Comparator.comparing(e -> e.get("playTime")));
                    o.put("programId", newest.getOrDefault("videoId", newest.get("audioId")));
                    o.put("playTime", newest.get("playTime"));
                }
                break;
            }
            case "Microblog":
                o.putIfAbsent("microblogTypeName", name(o.get("microblogType")));
                o.putIfAbsent("itemsName", name(o.get("microblogType")));
                break;
            case "Collection": {
                Map<String, String> it = item(o.get("programType"), o.get("programId"));
                // An unknown programType yields an all-null column array and an empty item map, so
                // title and img read as "".
                String[] c = ITEMS.getOrDefault(o.get("programType"), new String[5]);
                o.put("title", it.getOrDefault(c[2], ""));
                o.put("img", it.getOrDefault(c[3], ""));
                break;
            }
            case "Visit": {
                Map<String, String> it = item(o.get("visitType"), o.get("visitValue"));
                String[] c = ITEMS.getOrDefault(o.get("visitType"), new String[5]);
                o.put("programName", it.getOrDefault(c[2], ""));
                o.put("programImage", it.getOrDefault(c[3], ""));
                break;
            }
            case "Tip": {
                // The tip's channel name and logo come from the LiveVideo row.
                Map<String, String> ch = item("liveVideo", o.get("liveVideoId"));
                o.put("liveVideoName", ch.getOrDefault("programName", ""));
                o.put("imgUrl", ch.getOrDefault("flagImg", ""));
                break;
            }
            case "BookMark": {
                Map<String, String> b = item("book", o.get("bookId"));
                o.put("bookName", b.getOrDefault("bookName", ""));
                o.put("belongType", b.getOrDefault("belongType", ""));
                // The chapter is the one of this book whose orders equals the bookmark's
                // chapterIndex; none found leaves chapterName and contentName "".
                Map<String, String> ch = db.select("Chapter", c -> o.get("bookId").equals(c.get("bookId"))
                        && o.getOrDefault("chapterIndex", "").equals(c.get("orders"))).stream().findFirst().orElse(Map.of());
                o.put("chapterName", ch.getOrDefault("chapterName", ""));
                o.put("contentName", ch.getOrDefault("contentName", ""));
                // Stored as offSet and sent as offset, "0" when never set.
                o.put("offset", o.getOrDefault("offSet", "0"));
                break;
            }
            case "Commit": {
                // Author fields are looked up on each reply, so a customer no longer present gives
                // "" for each.
                Map<String, String> c = db.first("Customer", "customerId", o.get("customerId"));
                for (String k : new String[] {"customerName", "gradeName", "sex"})
                    o.put(k, c == null ? "" : c.getOrDefault(k, ""));
                break;
            }
            case "HomeRecommend": {
                // Every HomeRecommend row needs a recommendType. Live types get no playTime and a
                // current programme instead; audio and music take author from the singer column.
                String type = o.get("recommendType");
                Map<String, String> it = item(type, o.get("programId"));
                String[] c = ITEMS.getOrDefault(type, new String[5]);
                o.putIfAbsent("programName", it.getOrDefault(c[2], ""));
                o.putIfAbsent("programImg", it.getOrDefault(c[3], ""));
                o.putIfAbsent("playTime", type.startsWith("live") ? "" : it.getOrDefault(c[4], ""));
                o.putIfAbsent("author", it.getOrDefault(type.equals("audio") || type.equals("music") ? "singer" : "author", ""));
                o.putIfAbsent("nowBroadcast", type.startsWith("live") ? nowAndNext(o.get("programId"))[0] : "");
                break;
            }
            default:
        }
        return o;
    }

    /** The name of a category or programme (ProgramType programName, else itemsName), or "". */
    static String name(String programTypeId) {
        Map<String, String> t = db.first("ProgramType", "programTypeId", programTypeId);
        return t == null ? "" : t.getOrDefault("programName", t.get("itemsName"));
    }

    static String left(String s, int n) {
        // A null gives "" and a shorter string is returned whole, so left("2020", 7) is "2020".
        return s == null ? "" : s.substring(0, Math.min(n, s.length()));
    }

    static String now() {
        // Server-local wall clock in the TIME form.
        return LocalDateTime.now().format(TIME);
    }

    // ---------------------------------------------------------------- schedules (Broadcast, Tip)

    /** The channel's daily programme template, by start time. */
    static List<Map<String, String>> schedule(String liveVideoId) {
        // Every Broadcast row needs liveVideoId. liveTime values are zero-padded HH:mm strings
        // that don't parse as numbers, so Db.sort orders them as strings, which is also time
        // order.
        List<Map<String, String>> s = db.select("Broadcast", b -> b.get("liveVideoId").equals(liveVideoId));
        Db.sort(s, "liveTime", false);
        return s;
    }

    /** Index of the slot running now (today), -1 when none. */
    static int nowIndex(List<Map<String, String>> s) {
        // The last slot whose start is not after now: with slots 08:00, 12:00 and 19:00, 13:30
        // gives 1 and 07:00 gives -1. The last slot of the day counts as running until midnight.
        String hm = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        int idx = -1;
        for (int i = 0; i < s.size(); i++) if (s.get(i).get("liveTime").compareTo(hm) <= 0) idx = i;
        return idx;
    }

    static String[] nowAndNext(String liveVideoId) {
        List<Map<String, String>> s = schedule(liveVideoId);
        int i = nowIndex(s);
        // Before the first slot starts, i is -1, so next is the day's first programme.
        return new String[] {i < 0 ? "" : s.get(i).get("programName"), i + 1 < s.size() ? s.get(i + 1).get("programName") : ""};
    }

    /** Stable id of one slot on one day: liveVideoId*100000 + (epochDay%1000)*100 + slot. */
    static long broadcastId(String liveVideoId, LocalDate day, String slot) {
        // Example: liveVideoId 3, an epoch day ending in 456 and slot 2 give 300000 + 45600 + 2 =
        // 345602. The fields stay apart only while slot is below 100, and the day is only known
        // within a 1000-day window.
        return Long.parseLong(liveVideoId) * 100000 + (day.toEpochDay() % 1000) * 100 + Long.parseLong(slot);
    }

    /** The Tip columns for a broadcast id (the day is the one nearest today with that epochDay%1000), or null. */
    static Map<String, String> tipFields(long id) {
        // Splits the id back: 345602 gives channel 3 and slot 2, and (id / 100) % 1000 gives the
        // day residue 456.
        String lv = String.valueOf(id / 100000), slot = String.valueOf(id % 100);
        long e = db.today.toEpochDay(), d = e - e % 1000 + (id / 100) % 1000;
        // Picks the day within 500 of today that has the residue: if today's epoch day ends in 20
        // and the id carries 990, d first lands 970 days ahead and is moved back to 30 days before
        // today.
        if (d - e > 500) d -= 1000;
        if (e - d > 500) d += 1000;
        Map<String, String> b = schedule(lv).stream().filter(x -> x.get("slot").equals(slot)).findFirst().orElse(null);
        // An unknown channel or slot gives null; Tip_add answers that with a fail reply.
        if (b == null) return null;
        LocalDateTime at = LocalDate.ofEpochDay(d).atTime(LocalTime.parse(b.get("liveTime")));
        Map<String, String> t = new LinkedHashMap<>();
        t.put("programId", String.valueOf(id));
        t.put("liveVideoId", lv);
        t.put("programName", b.get("programName"));
        t.put("liveTime", at.format(TIME));
        // The reminder time is ten minutes before the slot starts.
        t.put("tipTime", at.minusMinutes(10).format(TIME));
        return t;
    }

    static Reply broadcastList(Req r) {
        String lv = r.get("liveVideoId");
        // Only the first ten characters of dayTime are read, as yyyy-MM-dd; an unparsable value
        // throws, which call() turns into a fail reply.
        LocalDate day = r.get("dayTime").isEmpty() ? LocalDate.now() : LocalDate.parse(left(r.get("dayTime"), 10));
        List<Map<String, String>> s = schedule(lv);
        // Other days flag no slot as now or next.
        int nowIdx = day.equals(LocalDate.now()) ? nowIndex(s) : -1;
        String channel = item("liveVideo", lv).getOrDefault("programName", "");
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < s.size(); i++) {
            Map<String, String> b = s.get(i), o = new LinkedHashMap<>();
            // The same formula as tipFields, so ids from this list can be passed back to Tip_add
            // and found among existing tips.
            String id = String.valueOf(broadcastId(lv, day, b.get("slot")));
            Map<String, String> tip = db.select("Tip", t -> r.scope.equals(t.get("scope")) && id.equals(t.get("programId")))
                    .stream().findFirst().orElse(null);
            // Compares the slot's start on the requested day with now, so every slot of a past day
            // is closed to new tips.
            boolean future = day.atTime(LocalTime.parse(b.get("liveTime"))).isAfter(LocalDateTime.now());
            o.put("broadcastProgramRealationId", id);
            o.put("liveTime", b.get("liveTime"));
            o.put("programName", b.get("programName"));
            o.put("isNowBroadcast", String.valueOf(i == nowIdx));
            o.put("isNextBroadcast", String.valueOf(nowIdx >= 0 && i == nowIdx + 1));
            o.put("isCanTip", String.valueOf(future && tip == null));
            o.put("isTip", String.valueOf(tip != null));
            if (tip != null) o.put("customeTipId", tip.get("customeTipId"));
            o.put("liveVideoName", channel);
            o.put("tipLimit", "10");
            out.add(o);
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- dispatcher

    static Reply dispatch(Req r) {
        // Named cases have their own handlers; any other cls is looked up in SPECS, and an unknown
        // one gets an empty success reply plus a console line.
        switch (r.cls) {
            case "Customer_login": return login(r);
            case "Customer_verifiLand": {
                Map<String, String> c = db.first("Customer", "username", r.get("username"));
                // The app sends an MD5 hex of the password; it is compared with the stored
                // password's hash ignoring case, and a match earns the daily award like a normal
                // login.
                if (c == null || !md5(c.get("password")).equalsIgnoreCase(r.get("md5KeyPassword"))) return fail("用户名或密码错误");
                return ok(award(c));
            }
            case "Customer_register": {
                // A number already registered is rejected before the format check; a valid one
                // must be exactly eleven digits.
                if (db.first("Customer", "username", r.get("username")) != null) return fail("该手机号已注册");
                if (!r.get("username").matches("\\d{11}")) return fail("请输入正确的手机号");
                sendSms(r.get("username"));
                return new Reply(100, "验证码已发送", new ArrayList<>(), 0);
            }
            case "Customer_completeRegisterNew": {
                String user = r.get("username");
                // The SMS code is checked before registration is checked again, so a wrong code
                // answers the code error even for a taken number.
                if (!r.get("smsCode").equals(sms.get(user))) return fail("验证码错误");
                if (db.first("Customer", "username", user) != null) return fail("该手机号已注册");
                Map<String, String> c = new LinkedHashMap<>();
                c.put("username", user);
                c.put("password", r.get("password"));
                c.put("customerName", r.p.getOrDefault("customerName", user));
                c.put("mobile", user);
                c.put("score", "0");
                c.put("gradeName", "新手");
                c.put("activeWay", "1");
                sms.remove(user);
                // The reply carries the new customerId, one past the largest existing one, and the
                // login fields.
                return ok(loginRow(db.insert("Customer", "customerId", c)));
            }
            case "Customer_findPassword": {
                Map<String, String> c = db.first("Customer", "username", r.get("username"));
                // An unknown user gets the literal message "no_exist".
                if (c == null) return fail("no_exist");
                sendSms(r.get("username"));
                return ok(Map.of("customerId", c.get("customerId")));
            }
            case "Customer_resetPassword": {
                Map<String, String> c = db.first("Customer", "username", r.get("username"));
                // A missing user and a wrong or already used code give the same failure.
                if (c == null || !r.get("activeCode").equals(sms.get(r.get("username")))) return fail("验证码错误");
                c.put("password", r.get("password"));
                sms.remove(r.get("username"));
                return ok(new ArrayList<>());
            }
            case "Customer_updatePassword": {
                if (r.customer == null) return fail("请先登录");
                // Compared as plain text with the stored password.
                if (!r.customer.get("password").equals(r.get("oldPassword"))) return fail("原密码错误");
                r.customer.put("password", r.get("password"));
                return ok(new ArrayList<>());
            }
            case "Customer_update": {
                if (r.customer == null) return fail("请先登录");
                // Only fields present in the request change, and a field sent empty is stored as
                // "".
                for (String k : new String[] {"customerName", "birthdayYear", "birthdayMonth", "sex", "address", "mobile",
                        "email", "provinceId", "cityId"})
                    if (r.p.containsKey(k)) r.customer.put(k, r.get(k));
                return new Reply(100, "修改成功", List.of(Map.of("customerName", r.customer.get("customerName"))), 1);
            }
            case "Customer_view": return customerView(r);
            case "Customer_loginOut": return ok(new ArrayList<>());
            case "CustomerVisit_add02": return visitAdd(r);
            case "CustomerVisit_updateLastVisit": {
                // Updates every Visit row of the caller's scope for this item; viewLength changes
                // only when sent.
                for (Map<String, String> v : db.table("Visit"))
                    if (r.scope.equals(v.get("scope")) && r.get("contentType").equals(v.get("visitType"))
                            && r.get("programId").equals(v.get("visitValue"))) {
                        v.put("createTime", now());
                        if (!r.get("viewLength").isEmpty()) v.put("viewLength", r.get("viewLength"));
                    }
                return ok(new ArrayList<>());
            }
            case "CustomerVisit_uploadLog":
            case "Push_startRecord02":
                return log(r);
            case "CustomerVisit_delete":
                // Clears the caller's whole visit history at once, whatever ids are sent.
                db.table("Visit").removeIf(v -> r.scope.equals(v.get("scope")));
                return ok(new ArrayList<>());
            case "Collection_add": {
                if (r.customer == null) return fail("请先登录");
                String type = r.get("programType"), id = r.get("programId");
                // Only existing items can be collected; collecting one again answers its existing
                // id without a new row.
                if (item(type, id).isEmpty()) return fail("内容不存在");
                String have = collectionId(r, type, id);
                if (!have.equals("-1")) return ok(Map.of("customerCollectionId", have));
                return ok(db.insert("Collection", "customerCollectionId", Map.of("customerId", r.customerId,
                        "programType", type, "programId", id, "createTime", now())));
            }
            case "Collection_delete": {
                List<String> ids = Arrays.asList(r.get("customerCollectionIds").split(","));
                // Only the caller's own rows go; an anonymous caller has a null id, which equals
                // no stored customerId, so nothing is removed.
                db.table("Collection").removeIf(c -> ids.contains(c.get("customerCollectionId"))
                        && c.get("customerId").equals(r.customerId));
                return ok(new ArrayList<>());
            }
            case "Tip_add": {
                // Asking twice for the same broadcast answers the existing tip instead of adding a
                // second one.
                Map<String, String> have = db.select("Tip", t -> r.scope.equals(t.get("scope"))
                        && r.get("programId").equals(t.get("programId"))).stream().findFirst().orElse(null);
                if (have != null) return ok(decorate("Tip", have, r));
                // Six digits is the smallest broadcast id (channel 1 gives 100000 or more), and
                // fifteen keeps parseLong within range; other ids fail without decoding.
                Map<String, String> f = r.get("programId").matches("\\d{6,15}") ? tipFields(Long.parseLong(r.get("programId"))) : null;
                if (f == null) return fail("节目不存在");
                Map<String, String> t = new LinkedHashMap<>();
                t.put("scope", r.scope);
                t.put("programType", r.get("programType"));
                t.putAll(f);
                return ok(decorate("Tip", db.insert("Tip", "customeTipId", t), r));
            }
            case "Tip_delete": {
                List<String> ids = Arrays.asList(r.get("customeTipIds").split(","));
                // Only tips of the caller's scope are removed; unknown ids are ignored.
                db.table("Tip").removeIf(t -> ids.contains(t.get("customeTipId")) && r.scope.equals(t.get("scope")));
                return ok(new ArrayList<>());
            }
            case "Commit_add": {
                if (r.customer == null) return fail("请先登录");
                if (r.get("content").isBlank()) return fail("评论内容不能为空");
                Map<String, String> c = new LinkedHashMap<>();
                for (String k : new String[] {"programType", "programId", "content"}) c.put(k, r.get(k));
                c.put("customerId", r.customerId);
                c.put("createTime", now());
                // Type "1" marks a written comment; Weibo_shareBack stores "share" instead.
                c.put("type", "1");
                Reply reply = ok(decorate("Commit", db.insert("Commit", "customerCommitId", c), r));
                reply.message = "评论成功";
                return reply;
            }
            case "BookMark_add": {
                if (r.customer == null) return fail("请先登录");
                Map<String, String> b = new LinkedHashMap<>();
                b.put("customerId", r.customerId);
                // Parameters not sent are stored as "".
                for (String k : new String[] {"bookId", "chapterIndex", "position", "offSet"}) b.put(k, r.get(k));
                b.put("createTime", now());
                return ok(decorate("BookMark", db.insert("BookMark", "customerBookMarkId", b), r));
            }
            case "Feedback_add": {
                Map<String, String> f = new LinkedHashMap<>();
                f.put("scope", r.scope);
                for (String k : new String[] {"type", "deviceDesc", "content", "phone", "email"}) f.put(k, r.get(k));
                f.put("createTime", now());
                Map<String, String> row = new LinkedHashMap<>(db.insert("Feedback", "feedbackId", f));
                // score is added to the reply copy only; the stored feedback row has none.
                row.put("score", "0");
                return ok(row);
            }
            case "Broadcast_list": return broadcastList(r);
            case "Search_result": return searchResult(r);
            case "Search_resultList": {
                List<Map<String, String>> rows = search(r.get("programType"), r.get("content"), r);
                String col = column(rows, r.get("sort"));
                // Any dir other than asc, including none, sorts descending; without a sort
                // matching a column the rows keep table order.
                if (col != null) Db.sort(rows, col, !r.get("dir").equalsIgnoreCase("asc"));
                return paged(r, rows);
            }
            case "Video_timeList": return months(r, "Video", "program");
            case "Audio_timeList": return months(r, "Audio", "sonType");
            case "Audio_musicView12": {
                List<Map<String, String>> rows = decorate("Audio", db.select("Audio",
                        a -> r.get("programTypeId").equals(a.get("sonType")) && published(a)), r);
                Db.sort(rows, "playTime", true);
                // The newest published track of the programme, or no rows.
                return ok(rows.isEmpty() ? rows : new ArrayList<>(rows.subList(0, 1)));
            }
            case "Video_subjectVideoList": return subjectItems(r, "Video");
            case "Audio_subjectAudioList": return subjectItems(r, "Audio");
            case "Book_subjectBookList": return subjectItems(r, "Book");
            case "Microblogging_subjectMicroblogList02": return subjectItems(r, "Microblog");
            case "Microblogging_viewNext": return viewNext(r);
            case "Chapter_content": return chapterContent(r);
            case "InstallRecords_addAndroid": {
                log(r);
                // The first AppConfig row is required; with forceUpgrade "1" the reply carries
                // code 500, the row's appDescription as message and the row itself.
                Map<String, String> app = db.table("AppConfig").get(0);
                if ("1".equals(app.get("forceUpgrade"))) return new Reply(500, app.get("appDescription"), List.of(app), 1);
                return ok(app);
            }
            case "InstallRecords_checkUpdate": return ok(db.table("AppConfig").get(0));
            case "Integral_order": {
                String id = r.get("programId");
                // A broadcast id of 100000 or more is reduced to its channel: 345602 gives 3; a
                // smaller number is taken as the channel id, and a non-number as 0.
                long n = Db.num(id, 0);
                String msg = "预约成功";
                if (r.customer != null) {
                    // Logged-in callers gain 2 points in their stored score; anonymous ones get
                    // the plain success message.
                    r.customer.put("score", String.valueOf(Db.num(r.customer.get("score"), 0) + 2));
                    msg = "预约成功，积分+2";
                }
                return new Reply(100, msg, List.of(Map.of("liveVideoId", String.valueOf(n >= 100000 ? n / 100000 : n))), 1);
            }
            case "Advertisement_addsClick": {
                Map<String, String> ad = db.first("Advertisement", "advertisementId", r.get("advertisementId"));
                // Adds the count parameter, but at least 1: count=3 adds 3, count=0 or none adds
                // 1. Unknown ads are ignored and still answer success.
                if (ad != null) ad.put("clickCount", String.valueOf(Db.num(ad.get("clickCount"), 0) + Math.max(1, Db.num(r.get("count"), 1))));
                return ok(new ArrayList<>());
            }
            case "Weibo_queryBindInfo": return ok(weiboRows(r));
            case "Weibo_bindAccount": {
                // The rows are the stored ones, so the changes below persist for this run.
                for (Map<String, String> w : weiboRows(r))
                    if (r.get("weiboType").equals(w.get("weiboType"))) {
                        w.put("isBind", "true");
                        w.put("uid", r.get("uid"));
                        w.put("accessToken", r.get("accessToken"));
                        return ok(w);
                    }
                return fail("不支持的微博类型");
            }
            case "Weibo_unbindAccount": {
                Map<String, String> w = db.first("WeiboBind", "weiboShareId", r.get("weiboShareId"));
                // Only the caller's own row is unbound; an unknown or foreign id still answers
                // success.
                if (w != null && r.scope.equals(w.get("scope"))) {
                    w.put("isBind", "false");
                    w.remove("accessToken");
                }
                return ok(new ArrayList<>());
            }
            case "Weibo_shareBack": {
                // A successful share shows in the item's comment list as 分享 (CommentAdapter reads type "share").
                if (!r.get("result").equals("1") || r.customer == null) return ok(new ArrayList<>());
                Map<String, String> c = new LinkedHashMap<>();
                for (String k : new String[] {"programType", "programId", "content"}) c.put(k, r.get(k));
                c.put("customerId", r.customerId);
                c.put("createTime", now());
                c.put("type", "share");
                return ok(decorate("Commit", db.insert("Commit", "customerCommitId", c), r));
            }
            default:
                // The space after cls makes the match exact on the spec's first word, so one cls
                // never picks up a longer one that merely begins with it.
                for (String spec : SPECS) if (spec.startsWith(r.cls + " ")) {
                    // A recommend request is rewritten to filter by the recommendType value and by
                    // a recommend column of 1; the change is made to r.p, which generic copies.
                    if (r.cls.equals("LiveVideo_list") && r.get("programType").equals("recommend")) {
                        r.p.put("programType", r.get("recommendType"));
                        r.p.put("recommend", "1");
                    }
                    return generic(r, spec);
                }
                System.out.println("MbpServer: UNKNOWN cls " + r.cls + " " + r.p);
                return ok(new ArrayList<>());
        }
    }

    /** The caller's sina, tencent and renren WeiboBind rows, made unbound on first use. */
    static List<Map<String, String>> weiboRows(Req r) {
        // Returns the stored rows, not copies, so callers that change them change the table.
        List<Map<String, String>> rows = db.select("WeiboBind", w -> r.scope.equals(w.get("scope")));
        if (rows.isEmpty())
            for (String type : new String[] {"sina", "tencent", "renren"})
                rows.add(db.insert("WeiboBind", "weiboShareId", Map.of("scope", r.scope, "weiboType", type, "isBind", "false")));
        return rows;
    }

    static Reply log(Req r) {
        // Every parameter is stored as a column, plus scope and createTime; the row is added
        // without an id.
        Map<String, String> e = new LinkedHashMap<>(r.p);
        e.put("scope", r.scope);
        e.put("createTime", now());
        db.table("EventLog").add(e);
        return new Reply(100, "成功", new ArrayList<>(), 0);
    }

    // ---------------------------------------------------------------- accounts

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            // Two lowercase hex digits per byte, negative bytes included, so the result is always
            // 32 characters.
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void sendSms(String username) {
        // Zero-padded to six digits, so 4217 becomes "004217"; a new code replaces any earlier one
        // for the number.
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(username, code);
        System.out.println("MbpServer: SMS code for " + username + ": " + code);
    }

    /**
     * Customer_login: no loginFlag (the login page) or "qilu" checks username + password; another
     * loginFlag (sina, tencent, ...) is a third-party sign-in: the customer of (loginFlag, userId),
     * made on first use. The first login of a day earns 5 points, sent back as score.
     */
    static Reply login(Req r) {
        String flag = r.get("loginFlag");
        Map<String, String> c;
        // An empty loginFlag, "qilu" or "1" means a username and password login compared as plain
        // text.
        if (flag.isEmpty() || flag.equals("qilu") || flag.equals("1")) {
            c = db.first("Customer", "username", r.get("username"));
            if (c == null || !c.get("password").equals(r.get("password"))) return fail("用户名或密码错误");
        } else {
            // The third-party id comes from userId, else from username; the customer is found by
            // loginFlag plus thirdUserId.
            String uid = r.p.getOrDefault("userId", r.get("username"));
            if (uid.isEmpty()) return fail("登录失败");
            c = db.select("Customer", x -> flag.equals(x.get("loginFlag")) && uid.equals(x.get("thirdUserId")))
                    .stream().findFirst().orElse(null);
            if (c == null) {
                Map<String, String> n = new LinkedHashMap<>();
                // A new third-party customer gets username flag + uid, a random hex password and a
                // display name built from the flag, a fixed word and the first six characters of
                // uid.
                n.put("username", flag + uid);
                n.put("password", Long.toHexString(random.nextLong()));
                n.put("customerName", flag + "用户" + left(uid, 6));
                n.put("score", "0");
                n.put("gradeName", "新手");
                n.put("activeWay", flag);
                n.put("loginFlag", flag);
                n.put("thirdUserId", uid);
                c = db.insert("Customer", "customerId", n);
            }
        }
        return ok(award(c));
    }

    /** The login row, its score the points this login earns (5 for the first login of a day, also by auto-login). */
    static Map<String, String> award(Map<String, String> c) {
        String today = LocalDate.now().toString();
        // Points are given when lastLogin differs from today's date, so a second login the same
        // day earns 0.
        int award = today.equals(c.get("lastLogin")) ? 0 : 5;
        c.put("lastLogin", today);
        c.put("score", String.valueOf(Db.num(c.get("score"), 0) + award));
        Map<String, String> row = loginRow(c);
        // The stored score holds the running total, while the reply's score is only this login's
        // award: a customer at 12 logging in first today is stored as 17 and receives 5.
        row.put("score", String.valueOf(award));
        return row;
    }

    /** customerId, customerName, score and encrypPassword = Base64(username + ":" + md5hex(password)). */
    static Map<String, String> loginRow(Map<String, String> c) {
        Map<String, String> o = new LinkedHashMap<>();
        o.put("customerId", c.get("customerId"));
        o.put("customerName", c.getOrDefault("customerName", ""));
        o.put("score", c.getOrDefault("score", "0"));
        // Example: username u with password p sends Base64 of "u:" followed by the 32-character
        // MD5 hex of p.
        o.put("encrypPassword", Base64.getEncoder().encodeToString(
                (c.get("username") + ":" + md5(c.get("password"))).getBytes(StandardCharsets.UTF_8)));
        return o;
    }

    static Reply customerView(Req r) {
        if (r.customer == null) return fail("请先登录");
        // Customer has no decorate case, so this only copies the row and drops the password.
        Map<String, String> o = decorate("Customer", r.customer, r);
        Map<String, String> prov = db.first("Province", "provinceId", o.get("provinceId"));
        Map<String, String> city = db.first("City", "cityId", o.get("cityId"));
        o.put("provinceName", prov == null ? "" : prov.get("name"));
        o.put("cityName", city == null ? "" : city.get("cityName"));
        // Counts are taken over the tables as they are now, including rows added during the run.
        o.put("collectNum", String.valueOf(db.select("Collection", x -> r.customerId.equals(x.get("customerId"))).size()));
        o.put("bookMarkNum", String.valueOf(db.select("BookMark", x -> r.customerId.equals(x.get("customerId"))).size()));
        o.put("giftNum", String.valueOf(db.select("Gift", x -> r.customerId.equals(x.get("customerId"))).size()));
        return ok(o);
    }

    // ---------------------------------------------------------------- play URLs and visits

    /** Records the visit and answers one row with the item's play URLs (also for anonymous callers). */
    static Reply visitAdd(Req r) {
        String type = r.get("visitType"), id = r.get("visitValue");
        // One Visit row per scope, type and item; a repeat visit updates it and refreshes
        // createTime instead of adding a row.
        Map<String, String> v = db.select("Visit", x -> r.scope.equals(x.get("scope")) && type.equals(x.get("visitType"))
                && id.equals(x.get("visitValue"))).stream().findFirst().orElse(null);
        if (v == null) v = db.insert("Visit", "visitId", Map.of("scope", r.scope, "visitType", type, "visitValue", id));
        for (String k : new String[] {"channelId", "tvColumnId", "viewLength", "definition"})
            if (!r.get(k).isEmpty()) v.put(k, r.get(k));
        // Set only when the row has no viewLength yet and none was sent.
        v.putIfAbsent("viewLength", "0");
        v.put("createTime", now());
        String[] it = ITEMS.get(type);
        Map<String, String> row = item(type, id);
        // A non-empty item implies ITEMS knew the type, so it[0] is read only then; an unknown
        // item answers one empty object.
        return ok(row.isEmpty() ? new LinkedHashMap<>() : decorate(it[0], row, r));
    }

    // ---------------------------------------------------------------- search

    static final String[] SEARCH_KEYS = {"liveVideo_liveAudio", "video_audio", "netVideo", "microblog", "subject", "book"};

    static Reply searchResult(Req r) {
        Map<String, String> o = new LinkedHashMap<>();
        // Each tab's count runs the full search, so the counts match what Search_resultList would
        // list.
        for (String k : SEARCH_KEYS) o.put(k, String.valueOf(search(k, r.get("content"), r).size()));
        return ok(o);
    }

    /** Published rows of the tab whose name (or a book's author) holds the keyword, ignoring case. */
    static List<Map<String, String>> search(String key, String word, Req r) {
        String w = word.trim().toLowerCase();
        // An empty or blank keyword matches nothing, so every count is 0.
        Predicate<String> hit = s -> !w.isEmpty() && s != null && s.toLowerCase().contains(w);
        List<Map<String, String>> out = new ArrayList<>();
        switch (key) {
            case "liveVideo_liveAudio":
                // Live channels are matched by name without a status check.
                out.addAll(decorate("LiveVideo", db.select("LiveVideo", x -> hit.test(x.get("programName"))), r));
                break;
            case "video_audio":
                out.addAll(decorate("Video", db.select("Video", x -> "video".equals(x.get("contentType"))
                        && published(x) && hit.test(x.get("videoName"))), r));
                for (Map<String, String> a : decorate("Audio", db.select("Audio", x -> "audio".equals(x.get("contentType"))
                        && published(x) && hit.test(x.get("audioName"))), r)) {
                    // Audio hits are copied into the video field names so the mixed list reads as
                    // one kind, with the programme's category name as programName.
                    a.put("videoId", a.get("audioId"));
                    a.put("videoName", a.get("audioName"));
                    a.put("videoImg", a.get("audioImg"));
                    a.put("programName", a.getOrDefault("sonTypeString", ""));
                    out.add(a);
                }
                break;
            case "netVideo":
                out.addAll(decorate("Video", db.select("Video", x -> "netVideo".equals(x.get("contentType"))
                        && published(x) && hit.test(x.get("videoName"))), r));
                break;
            case "microblog":
                out.addAll(decorate("Microblog", db.select("Microblog", x -> published(x) && hit.test(x.get("microblogName"))), r));
                break;
            case "subject":
                // Subject hits are sent as stored, without decoration.
                out.addAll(db.select("Subject", x -> published(x) && hit.test(x.get("subjectName"))));
                break;
            case "book":
                out.addAll(decorate("Book", db.select("Book", x -> published(x)
                        && (hit.test(x.get("bookName")) || hit.test(x.get("author")))), r));
                break;
            default:
        }
        return out;
    }

    // ---------------------------------------------------------------- months, subjects, microblogs, chapters

    /** Months (yyyy-MM, newest first) of a monthly programme's episodes; none for other programmes. */
    static Reply months(Req r, String table, String progCol) {
        Map<String, String> prog = db.first("ProgramType", "programTypeId", r.get("programId"));
        List<Map<String, String>> out = new ArrayList<>();
        // Non-monthly or unknown programmes answer an empty list with success.
        if (prog == null || !"1".equals(prog.get("isMounth"))) return ok(out);
        // The reverse-ordered set drops duplicate months and puts the newest first, since yyyy-MM
        // sorts lexically.
        TreeSet<String> months = new TreeSet<>(Comparator.reverseOrder());
        for (Map<String, String> e : db.select(table, x -> r.get("programId").equals(x.get(progCol)) && published(x)))
            months.add(left(e.get("playTime"), 7));
        for (String m : months) out.add(Map.of("playTime", m));
        return ok(out);
    }

    /** The items of a subject that live in this table, in SubjectItem order. */
    static Reply subjectItems(Req r, String table) {
        List<Map<String, String>> items = db.select("SubjectItem", i -> r.get("subjectId").equals(i.get("subjectId")));
        // orders values are compared numerically by Db.sort, so 10 comes after 9.
        Db.sort(items, "orders", false);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> i : items) {
            String[] it = ITEMS.get(i.get("contentType"));
            Map<String, String> row = item(i.get("contentType"), i.get("contentId"));
            // Items of other tables, unknown or unpublished ones are skipped before paging, so
            // totalCount counts only what this table can show.
            if (it != null && it[0].equals(table) && !row.isEmpty() && published(row)) out.add(decorate(table, row, r));
        }
        return paged(r, out);
    }

    /** Exactly two objects: the next (newer) and the previous (older) microblog of the category; empty when none. */
    static Reply viewNext(Req r) {
        Map<String, String> m = db.first("Microblog", "microblogId", r.get("microblogId"));
        // The category comes from channelId when sent, else from the microblog itself.
        String type = !r.get("channelId").isEmpty() ? r.get("channelId") : m == null ? "" : m.get("microblogType");
        // Without a known microblog the createTime parameter is the reference; if that is missing
        // too it is "", every time is at or after it, prev stays empty and next is the oldest.
        String at = m != null ? m.get("createTime") : r.get("createTime");
        List<Map<String, String>> same = decorate("Microblog", db.select("Microblog",
                x -> type.equals(x.get("microblogType")) && published(x) && !x.get("microblogId").equals(r.get("microblogId"))), r);
        Map<String, String> next = new LinkedHashMap<>(), prev = new LinkedHashMap<>();
        for (Map<String, String> x : same) {
            String t = x.get("createTime");
            // next is the earliest entry at or after the reference time and prev the latest before
            // it; with others at 10 and 30 and the reference 20, next is 30 and prev 10, and an
            // equal time counts as next.
            if (t.compareTo(at) >= 0 && (next.isEmpty() || t.compareTo(next.get("createTime")) < 0)) next = x;
            if (t.compareTo(at) < 0 && (prev.isEmpty() || t.compareTo(prev.get("createTime")) > 0)) prev = x;
        }
        return new Reply(100, "成功", new ArrayList<>(List.of(next, prev)), 2);
    }

    /**
     * A chapter's text from beginByte, at most step characters: totalBytes = the whole text's
     * length, readWods = a JSON array of its paragraphs, [{"data":"..."},...].
     */
    static Reply chapterContent(Req r) {
        Map<String, String> ch = db.select("Chapter", c -> r.get("bookId").equals(c.get("bookId"))
                && r.get("orders").equals(c.get("orders"))).stream().findFirst().orElse(null);
        if (ch == null) return ok(new ArrayList<>());
        String text = ch.getOrDefault("paragraphs", "");
        // from is clamped to 0 through the text's length; a missing or non-positive step reads to
        // the end. For 100 characters, beginByte 90 and step 50 send characters 90 to 99.
        int from = (int) Math.min(text.length(), Math.max(0, Db.num(r.get("beginByte"), 0)));
        long step = Db.num(r.get("step"), 0);
        String part = text.substring(from, step <= 0 ? text.length() : (int) Math.min(text.length(), from + step));
        StringJoiner json = new StringJoiner(",", "[", "]");
        // The stored paragraphs are joined by "\n", so each line becomes one entry; a cut at from
        // or step leaves a partial paragraph at either end.
        for (String para : part.split("\n"))
            if (!para.isEmpty()) json.add("{\"data\":\"" + para.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
        Map<String, String> o = new LinkedHashMap<>(ch);
        o.remove("paragraphs");
        // The whole text's length in characters, not the part sent, so the app can tell how far it
        // has read.
        o.put("totalBytes", String.valueOf(text.length()));
        o.put("readWods", json.toString());
        return ok(o);
    }
}
