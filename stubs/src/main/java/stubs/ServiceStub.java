// Stand-in for the Qualaza service (NOT the real service): a small in-memory HTTP server used by the start command and the tests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The phones reach this server through {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT}, so requests
 * arrive in absolute form ({@code POST http://api.sightings.example/service.svc/v1/process HTTP/1.1}).
 * Direct (origin-form) requests to the same paths are accepted too.
 * <p>
 * Settings: port (main arg 1 or {@code -Dqualaza.stub.port}, default 8087), latest version reported in
 * {@code <msgs v="...">} (main arg 2 or {@code -Dqualaza.stub.latestVersion}, none by default), directory for
 * bug reports ({@code -Dqualaza.stub.reportDir}, default {@code target/reports}).
 */
public final class ServiceStub {

    public static final int DEFAULT_PORT = 8087;
    static final String API_HOST = "api.sightings.example";
    static final String PROXY_HOST = "proxy.example";
    static final String API_PREFIX = "/service.svc/v1/";
    static final Charset UTF8 = Charset.forName("UTF-8");
    // The app reads response bytes one by one as chars, i.e. as ISO-8859-1; chars above 0xFF go out as &#N;.
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private final HttpServer server;
    private final ExecutorService pool;
    private final File reportDir;
    private volatile String latestVersion;

    // --- state (guarded by this) ---
    /** handle -> profile attributes as sent (h, n, a, g, t, c). */
    private final Map<String, Map<String, String>> profiles = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, byte[]> photos = new LinkedHashMap<String, byte[]>();
    /** each: attributes as sent (h, w, l, n, c, d) plus "by" = reporter handle. */
    private final List<Map<String, String>> sightings = new ArrayList<Map<String, String>>();
    /** each: attributes as sent (i, h, t, w) plus "f" = sender handle. */
    private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
    /** guid -> (offset -> chunk text). */
    private final Map<String, TreeMap<Integer, String>> chunks = new LinkedHashMap<String, TreeMap<Integer, String>>();
    private final List<File> reports = new ArrayList<File>();

    private static final class Reply {
        final int code; final String type; final byte[] body; final String note;
        Reply(int code, String type, byte[] body, String note) { this.code = code; this.type = type; this.body = body; this.note = note; }
        static Reply text(int code, String text) { return new Reply(code, "text/plain; charset=UTF-8", text.getBytes(UTF8), text); }
        static Reply xml(String xml, String note) { return new Reply(200, "text/xml; charset=ISO-8859-1", xml.getBytes(LATIN1), note); }
    }

    // ------------------------------------------------------------------ lifecycle

    private ServiceStub(int port, String latestVersion, File reportDir) throws IOException {
        this.latestVersion = latestVersion;
        this.reportDir = reportDir;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        this.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ServiceStub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { serve(ex); }
        });
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port); latestVersion may be null (no v attribute). */
    public static ServiceStub start(int port, String latestVersion) throws IOException {
        return start(port, latestVersion, new File(System.getProperty("qualaza.stub.reportDir", "target/reports")));
    }

    public static ServiceStub start(int port, String latestVersion, File reportDir) throws IOException {
        return new ServiceStub(port, latestVersion, reportDir);
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** Usage: ServiceStub [port [latestVersion]]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("qualaza.stub.port", DEFAULT_PORT).intValue();
        String version = args.length > 1 ? args[1] : System.getProperty("qualaza.stub.latestVersion");
        ServiceStub stub = start(port, version);
        System.out.println("[stub] Qualaza service stand-in listening on 127.0.0.1:" + stub.getPort()
                + (version != null ? ", latest version " + version : "") + ", reports in " + stub.reportDir.getAbsolutePath());
    }

    // ------------------------------------------------------------------ read-only accessors for tests

    public void setLatestVersion(String v) { latestVersion = v; }

    /** Profile attributes (h, n, a, g, t, c) as last sent by that handle, or null. */
    public synchronized Map<String, String> getProfile(String handle) {
        Map<String, String> p = profiles.get(handle);
        return p == null ? null : Collections.unmodifiableMap(new LinkedHashMap<String, String>(p));
    }

    public synchronized Set<String> getProfileHandles() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(profiles.keySet()));
    }

    /** Stored photo bytes (the BMP the phone uploaded), or null. */
    public synchronized byte[] getPhoto(String handle) {
        byte[] b = photos.get(handle);
        return b == null ? null : b.clone();
    }

    /** All sightings in arrival order: h, w, l, n, c, d as sent, plus "by" (reporter handle). */
    public synchronized List<Map<String, String>> getSightings() { return copy(sightings); }

    /** All messages in arrival order: i, h (recipient), t, w as sent, plus "f" (sender handle). */
    public synchronized List<Map<String, String>> getMessages() { return copy(messages); }

    /** Saved bug report files, oldest first. */
    public synchronized List<File> getReports() { return Collections.unmodifiableList(new ArrayList<File>(reports)); }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : list) out.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(m)));
        return Collections.unmodifiableList(out);
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        URI uri = ex.getRequestURI();
        String method = ex.getRequestMethod();
        try {
            byte[] body = readAll(ex.getRequestBody());
            String host = uri.getHost(); // set for absolute-form (proxied) requests
            String path = uri.getPath() == null ? "" : uri.getPath();
            boolean api = host == null || API_HOST.equalsIgnoreCase(host);
            boolean proxy = host == null || PROXY_HOST.equalsIgnoreCase(host);
            if (api && path.equals(API_PREFIX + "process")) {
                r = process(new String(body, UTF8));
            } else if (api && path.startsWith(API_PREFIX + "table/")) {
                r = table();
            } else if (api && path.startsWith(API_PREFIX + "photo/")) {
                r = photo(path.substring((API_PREFIX + "photo/").length()));
            } else if (proxy && path.equals("/UploadChunk.ashx")) {
                r = uploadChunk(parseForm(new String(body, UTF8)));
            } else if (proxy && path.equals("/ForwardRequest.ashx")) {
                r = forward(parseForm(new String(body, UTF8)));
            } else if (proxy && path.equals("/submitReport.ashx")) {
                r = submitReport(new String(body, UTF8));
            } else {
                r = Reply.text(404, "no such resource");
            }
        } catch (Exception e) {
            r = Reply.text(e instanceof IllegalArgumentException ? 400 : 500, String.valueOf(e.getMessage()));
        }
        System.out.println("[stub] " + method + " " + uri + " -> " + r.code + (r.note != null ? " " + r.note : ""));
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(r.body);
            os.close();
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ service.svc/v1/process

    private synchronized Reply process(String body) {
        Element msgs = parseXml(body);
        if (!"msgs".equals(msgs.getTagName())) throw new IllegalArgumentException("root must be <msgs>");
        String sender = msgs.getAttribute("id");
        if (sender.length() == 0) throw new IllegalArgumentException("<msgs> without id");
        String since = null;
        int np = 0, ns = 0, nm = 0;

        for (Node n = msgs.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            String tag = e.getTagName();
            if (tag.equals("p")) {
                Map<String, String> p = attrs(e, "h", "n", "a", "g", "t", "c");
                if (nz(p.get("h")).length() == 0) p.put("h", sender);
                profiles.put(p.get("h"), p); // a <p> is the whole profile; a missing <photo> keeps the stored photo
                NodeList ph = e.getElementsByTagName("photo");
                if (ph.getLength() > 0) {
                    String b64 = ph.item(0).getTextContent().trim();
                    photos.put(p.get("h"), java.util.Base64.getMimeDecoder().decode(b64));
                }
                np++;
            } else if (tag.equals("s")) {
                Map<String, String> s = attrs(e, "h", "w", "l", "n", "c", "d");
                if (s.get("h") == null) throw new IllegalArgumentException("<s> without h");
                s.put("by", sender);
                if (!sightings.contains(s)) sightings.add(s); // a batch resent after a lost reply counts once
                ns++;
            } else if (tag.equals("m")) {
                Map<String, String> m = attrs(e, "i", "h", "t", "w");
                if (m.get("i") == null || m.get("h") == null) throw new IllegalArgumentException("<m> without i or h");
                m.put("f", sender);
                if (findMessage(m.get("i")) == null) messages.add(m); // resent message (same id) is kept once
                nm++;
            } else if (tag.equals("u")) {
                since = e.hasAttribute("w") ? e.getAttribute("w") : null;
            }
        }

        // --- answer ---
        StringBuilder x = new StringBuilder("<msgs");
        if (latestVersion != null) attr(x, "v", latestVersion);
        x.append('>');

        // users the sender has sighted, been sighted by, or exchanged messages with
        Set<String> related = new LinkedHashSet<String>();
        for (Map<String, String> s : sightings) {
            if (sender.equals(s.get("by"))) related.add(s.get("h"));
            if (sender.equals(s.get("h"))) related.add(s.get("by"));
        }
        for (Map<String, String> m : messages) {
            if (sender.equals(m.get("f"))) related.add(m.get("h"));
            if (sender.equals(m.get("h"))) related.add(m.get("f"));
        }
        related.remove(sender);
        int op = 0, os = 0, om = 0;
        for (String h : related) {
            Map<String, String> p = profiles.get(h);
            if (p == null) continue; // not registered
            x.append("<p");
            attr(x, "h", h);
            attr(x, "n", p.get("n"));
            if (photos.containsKey(h)) attr(x, "p", "photo/" + h);
            attr(x, "t", p.get("t"));
            attr(x, "m", p.get("c"));
            attr(x, "z", "0"); // flags: the app reads and ignores them
            x.append("/>");
            op++;
        }

        // the latest sighting of the sender's device by each other reporter
        Map<String, Map<String, String>> byReporter = new LinkedHashMap<String, Map<String, String>>();
        for (Map<String, String> s : sightings) {
            if (!sender.equals(s.get("h")) || sender.equals(s.get("by"))) continue;
            Map<String, String> prev = byReporter.get(s.get("by"));
            if (prev == null || nz(s.get("w")).compareTo(nz(prev.get("w"))) >= 0) byReporter.put(s.get("by"), s);
        }
        for (Map<String, String> s : byReporter.values()) {
            String reporter = s.get("by");
            String name = nameOf(reporter);
            x.append("<s");
            attr(x, "h", reporter);
            attr(x, "n", name);
            attr(x, "d", s.get("d") != null ? s.get("d") : "0");
            attr(x, "l", s.get("l"));
            attr(x, "w", s.get("w"));
            attr(x, "b", name); // the app's own sightings keep the scanner's display name as comment
            x.append("/>");
            os++;
        }

        // messages to the sender newer than <u w>, oldest first
        List<Map<String, String>> inbox = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : messages) {
            if (sender.equals(m.get("h")) && (since == null || nz(m.get("w")).compareTo(since) > 0)) inbox.add(m);
        }
        Collections.sort(inbox, new Comparator<Map<String, String>>() { // stable: arrival order within a second
            public int compare(Map<String, String> a, Map<String, String> b) { return nz(a.get("w")).compareTo(nz(b.get("w"))); }
        });
        for (Map<String, String> m : inbox) {
            x.append("<m");
            attr(x, "i", m.get("i"));
            attr(x, "f", m.get("f"));
            attr(x, "n", nameOf(m.get("f")));
            attr(x, "w", m.get("w"));
            attr(x, "t", m.get("t"));
            x.append("/>");
            om++;
        }
        x.append("</msgs>");
        String note = "from=" + sender + " in(p=" + np + " s=" + ns + " m=" + nm + " u=" + since + ") out(p=" + op
                + " s=" + os + " m=" + om + ")";
        return Reply.xml(x.toString(), note);
    }

    private Map<String, String> findMessage(String id) {
        for (Map<String, String> m : messages) if (id.equals(m.get("i"))) return m;
        return null;
    }

    /** Display name from the user's profile, else the handle. */
    private String nameOf(String handle) {
        Map<String, String> p = profiles.get(handle);
        return p != null && nz(p.get("n")).length() > 0 ? p.get("n") : handle;
    }

    // ------------------------------------------------------------------ table, photo

    /** Users ranked by the number of sightings they reported (the app asks for "total"). */
    private synchronized Reply table() {
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (String h : profiles.keySet()) counts.put(h, 0);
        for (Map<String, String> s : sightings) {
            Integer c = counts.get(s.get("by"));
            counts.put(s.get("by"), c == null ? 1 : c + 1);
        }
        List<String> order = new ArrayList<String>(counts.keySet());
        Collections.sort(order, new Comparator<String>() {
            public int compare(String a, String b) {
                int d = counts.get(b) - counts.get(a);
                return d != 0 ? d : nameOf(a).compareToIgnoreCase(nameOf(b));
            }
        });
        StringBuilder x = new StringBuilder("<table>");
        int rank = 0, prev = -1;
        for (int k = 0; k < order.size(); k++) {
            String h = order.get(k);
            int c = counts.get(h);
            if (c != prev) { rank = k + 1; prev = c; } // ties share a rank (1, 1, 3)
            x.append("<pos");
            attr(x, "i", Integer.toString(rank));
            attr(x, "e", h);
            attr(x, "v", Integer.toString(c));
            Map<String, String> p = profiles.get(h);
            if (p != null) {
                attr(x, "n", nameOf(h));
                if (photos.containsKey(h)) attr(x, "p", "photo/" + h);
            }
            x.append("/>");
        }
        x.append("</table>");
        return Reply.xml(x.toString(), "table: " + order.size() + " entries");
    }

    private synchronized Reply photo(String handle) {
        byte[] b = photos.get(handle);
        if (b == null) return Reply.text(404, "no photo for " + handle);
        return new Reply(200, "image/bmp", b, "photo " + handle + " " + b.length + " bytes");
    }

    // ------------------------------------------------------------------ proxy.example

    private synchronized Reply uploadChunk(Map<String, String> form) {
        String guid = form.get("guid"), data = form.get("data"), offset = form.get("offset");
        if (guid == null || data == null || offset == null) throw new IllegalArgumentException("chunk needs guid, data, offset");
        TreeMap<Integer, String> parts = chunks.get(guid);
        if (parts == null) chunks.put(guid, parts = new TreeMap<Integer, String>());
        parts.put(Integer.valueOf(offset), data);
        return new Reply(200, "text/plain", "OK".getBytes(UTF8), "chunk " + guid + " @" + offset + " (" + data.length() + " chars)");
    }

    private Reply forward(Map<String, String> form) throws IOException {
        String guid = form.get("guid"), url = form.get("url");
        if (guid == null || url == null) throw new IllegalArgumentException("forward needs guid and url");
        TreeMap<Integer, String> parts;
        synchronized (this) { parts = chunks.remove(guid); }
        if (parts == null) return Reply.text(400, "no chunks for " + guid);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<Integer, String> e : parts.entrySet()) {
            if (e.getKey() != body.length()) return Reply.text(400, "chunk gap at " + body.length() + " for " + guid);
            body.append(e.getValue());
        }
        String target = url.substring(url.lastIndexOf('/') + 1);
        Reply r;
        if (target.equals("process")) r = process(body.toString());
        else if (target.equals("submitReport.ashx")) r = submitReport(body.toString());
        else r = Reply.text(404, "cannot forward to " + url);
        String note = "forward " + guid + " (" + parts.size() + " chunks, " + body.length() + " chars) to " + target;
        return new Reply(r.code, r.type, r.body, note + ": " + r.note);
    }

    private synchronized Reply submitReport(String text) throws IOException {
        int eol = text.indexOf('\n');
        String handle = (eol < 0 ? text : text.substring(0, eol)).trim();
        String safe = handle.replaceAll("[^A-Za-z0-9_-]", "_");
        if (safe.length() == 0) safe = "unknown";
        if (!reportDir.isDirectory() && !reportDir.mkdirs()) throw new IOException("cannot create " + reportDir);
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        File f = new File(reportDir, "report-" + stamp + "-" + (reports.size() + 1) + "-" + safe + ".txt");
        FileOutputStream out = new FileOutputStream(f);
        try { out.write(text.getBytes(UTF8)); } finally { out.close(); }
        reports.add(f);
        return new Reply(200, "text/plain", "OK".getBytes(UTF8), "report from " + handle + " saved to " + f.getPath());
    }

    // ------------------------------------------------------------------ helpers

    private static Element parseXml(String body) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(UTF8))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad XML: " + e.getMessage());
        }
    }

    /** The named attributes present on e. */
    private static Map<String, String> attrs(Element e, String... names) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String n : names) if (e.hasAttribute(n)) m.put(n, e.getAttribute(n));
        return m;
    }

    /** Appends name="value" (escaped) when value is not null. */
    private static void attr(StringBuilder x, String name, String value) {
        if (value == null) return;
        x.append(' ').append(name).append("=\"");
        for (int k = 0; k < value.length(); ) {
            int c = value.codePointAt(k);
            k += Character.charCount(c);
            switch (c) {
                case '&': x.append("&amp;"); break;
                case '<': x.append("&lt;"); break;
                case '>': x.append("&gt;"); break;
                case '"': x.append("&quot;"); break;
                case '\'': x.append("&apos;"); break;
                default:
                    if (c < 0x20 || c > 0xFF) x.append("&#").append(c).append(';');
                    else x.append((char) c);
            }
        }
        x.append('"');
    }

    /**
     * Form decoding matching the app's UrlEncoder: each %XX is one char (the encoder writes c &amp; 0xFF),
     * other chars are literal ('+' is never produced by the app; read as space). The trailing CRLF the app
     * appends is dropped (whitespace inside values is always %-encoded, so trimming the raw form is safe).
     */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            form.put(pair.substring(0, eq), percentDecode(pair.substring(eq + 1)));
        }
        return form;
    }

    private static String percentDecode(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '%' && k + 2 < s.length()) {
                b.append((char) Integer.parseInt(s.substring(k + 1, k + 3), 16));
                k += 2;
            } else {
                b.append(c == '+' ? ' ' : c);
            }
        }
        return b.toString();
    }

    private static String nz(String s) { return s == null ? "" : s; }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
