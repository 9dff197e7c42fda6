// Stand-in for the app's backend server, its qiniu file host (form upload + CDN) and the chat relay; all data in memory.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Backend api;

    private StubServer(int port) throws IOException {
        // Binds only the loopback address over plain HTTP, and one context at "/" serves
        // everything. Backend API, qiniu upload and CDN reads therefore all share one local port,
        // whereas the real qiniu upload and CDN hosts are separate from the app's backend.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api = new Backend(this::url);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    /** An error reply: the HTTP code and {"status":"error","message":...}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A non-JSON or non-200 reply. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: path, and the query and form (urlencoded or multipart) fields together. */
    static final class Req {
        final String method, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
            if (ct != null && ct.startsWith("multipart/") && b.find()) multipart(body, b.group(1));
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8));
        }

        String get(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        String need(String k) {
            String v = get(k);
            if (v == null) throw new Fail(400, "missing " + k);
            return v;
        }

        /** The first of the given names that is present. */
        String first(String... keys) {
            for (String k : keys) if (get(k) != null) return get(k);
            return null;
        }

        int num(int def, String... keys) {
            String v = first(keys);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        private void form(String s) throws IOException {
            if (s == null) return;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] b, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(b, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(b, delim, start);
                int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || head < 0 || head > next) break;
                String h = new String(b, start, head - start, StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h);
                byte[] data = java.util.Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
                if (m.find()) {
                    if (h.contains("filename=")) files.put(m.group(1), data);
                    else p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(ex);
            synchronized (api) {
                out = api.handle(r);
            }
        } catch (Fail f) {
            out = new Reply(f.code, "application/json; charset=utf-8", json(Backend.err(f.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            out = new Reply(500, "application/json; charset=utf-8", json(Backend.err(String.valueOf(e))));
        }
        Reply r = out instanceof Reply ? (Reply) out : new Reply(200, "application/json; charset=utf-8", json(out));
        ex.getResponseHeaders().set("Content-Type", r.type);
        // Every reply gets an X-Reqid, backend and error replies included, not just qiniu ones.
        // The value is the hex of System.nanoTime, not a request id issued by qiniu's servers.
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) ex.getResponseBody().write(r.body);
        ex.close();
    }

    static byte[] json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    /** A seed file from the class path (stubs/server/data/...) or, run standalone, from stubs/server/data/. */
    static byte[] resource(String name) {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubs/server/data/" + name)) {
            if (in != null) return read(in);
            return Files.exists(Paths.get("stubs/server/data", name)) ? Files.readAllBytes(Paths.get("stubs/server/data", name)) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JSONArray seed(String name) {
        return JSON.parseArray(new String(resource(name), StandardCharsets.UTF_8));
    }

    static JSONObject obj(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
