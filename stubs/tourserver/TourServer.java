/*
 * Stand-in for the tour server (http://www.tourdata.example/tour/...), written for runs and tests.
 * It serves pack info, pack/voice archives, plain files and uploads from a local data folder.
 * It is reached through the JVM proxy settings: start() binds 127.0.0.1 on a free port and sets
 * http.proxyHost/http.proxyPort, so HttpURLConnection sends absolute URIs here; the host is ignored.
 */
package tourserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TourServer {
    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService pool;

    private TourServer(File dataDir) throws IOException {
        this.dataDir = dataDir.getAbsoluteFile();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.pool = Executors.newFixedThreadPool(4);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static TourServer start(File dataDir) throws IOException {
        TourServer ts = new TourServer(dataDir);
        ts.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ts.getPort()));
        return ts;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int getPort() { return server.getAddress().getPort(); }

    public File getUploadDir() { return new File(dataDir, "uploads"); }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("GET".equals(method) && "/tour/downinfo".equals(path)) {
                downInfo(ex, q.get("id"), q.get("type"));
            } else if ("GET".equals(method) && "/tour/down".equals(path)) {
                String dir = "2".equals(q.get("datatype")) ? "packs" : "1".equals(q.get("datatype")) ? "voice" : null;
                File f = dir == null ? null : new File(dataDir, dir + "/" + new File(q.getOrDefault("id", "")).getName() + ".zip");
                sendFile(ex, f, "application/zip");
            } else if ("POST".equals(method) && "/tour/upload".equals(path)) {
                upload(ex);
            } else if ("GET".equals(method) && path != null && path.startsWith("/tour/")) {
                Path root = dataDir.toPath().normalize();
                Path p = root.resolve(path.substring("/tour/".length())).normalize();
                sendFile(ex, p.startsWith(root) && !p.equals(root) ? p.toFile() : null, "application/octet-stream");
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** packs.txt rows: id|type|name|parentId. */
    private List<String[]> packs() throws IOException {
        List<String[]> rows = new ArrayList<>();
        File f = new File(dataDir, "packs.txt");
        if (!f.isFile()) return rows;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            String[] c = t.split("\\|", -1);
            if (c.length < 4) continue;
            for (int i = 0; i < 4; i++) c[i] = c[i].trim();
            rows.add(c);
        }
        return rows;
    }

    private void downInfo(HttpExchange ex, String id, String type) throws IOException {
        List<String[]> rows = packs();
        for (String[] top : rows) {
            if (!top[0].equals(id) || !top[1].equals(type) || !"0".equals(top[3])) continue;
            StringBuilder sb = new StringBuilder("[");
            packJson(sb, top);
            sb.setLength(sb.length() - 1);
            sb.append(",\"sub\":[");
            String sep = "";
            for (String[] r : rows) {
                if (!r[3].equals(top[0])) continue;
                sb.append(sep);
                packJson(sb, r);
                sep = ",";
            }
            sb.append("]}]");
            send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", "{\"status\":100}".getBytes(StandardCharsets.UTF_8));
    }

    private void packJson(StringBuilder sb, String[] r) {
        String id = new File(r[0]).getName();
        sb.append("{\"name\":").append(json(r[2])).append(",\"id\":").append(json(r[0]))
          .append(",\"type\":").append(json(r[1]))
          .append(",\"audiosize\":").append(json(String.valueOf(new File(dataDir, "packs/" + id + ".zip").length())))
          .append(",\"datasize\":").append(json(String.valueOf(new File(dataDir, "voice/" + id + ".zip").length())))
          .append('}');
    }

    static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private void upload(HttpExchange ex) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
            for (String p : ct.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter may sit at the very start of the body (no leading CRLF).
        int pos = boundary == null || boundary.isEmpty() ? -1 : indexOf(body, delim, 2, 0);
        if (pos < 0) { send(ex, 400, "text/plain", "not multipart".getBytes(StandardCharsets.UTF_8)); return; }
        pos += delim.length - 2;
        File up = getUploadDir();
        int count = 0;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0, pos);
            if (hEnd < 0) break;
            String headers = new String(body, pos, hEnd - pos, StandardCharsets.UTF_8);
            int start = hEnd + 4, end = indexOf(body, delim, 0, start);
            if (end < 0) break;
            String name = fileName(headers);
            if (name != null) {
                up.mkdirs();
                try (OutputStream o = Files.newOutputStream(new File(up, name).toPath())) { o.write(body, start, end - start); }
                count++;
            }
            pos = end + delim.length;
        }
        send(ex, 200, "application/json; charset=utf-8", ("{\"status\":0,\"count\":" + count + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** Base name from a part's filename="..." in Content-Disposition, or null. */
    private static String fileName(String headers) {
        for (String h : headers.split("\r\n")) {
            if (!h.toLowerCase().startsWith("content-disposition:")) continue;
            int i = h.indexOf("filename=");
            if (i < 0) return null;
            String v = h.substring(i + 9).trim();
            v = v.startsWith("\"") ? v.substring(1, Math.max(1, v.indexOf('"', 1))) : v.split(";")[0].trim();
            v = v.substring(Math.max(v.lastIndexOf('/'), v.lastIndexOf('\\')) + 1);
            return v.isEmpty() || v.equals(".") || v.equals("..") ? null : v;
        }
        return null;
    }

    /** Index of needle[skip..] in hay from 'from', or -1. */
    private static int indexOf(byte[] hay, byte[] needle, int skip, int from) {
        int n = needle.length - skip;
        outer:
        for (int i = from; i <= hay.length - n; i++) {
            for (int j = 0; j < n; j++) if (hay[i + j] != needle[skip + j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        if (f == null || !f.isFile()) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        long len = f.length();
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, len == 0 ? -1 : len);
        try (OutputStream o = ex.getResponseBody()) { Files.copy(f.toPath(), o); }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }
}
