// Stands in for the platform's servers (and Twitter's OAuth) on this machine: routing and request parsing.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * One HTTP server for every platform domain. A request path is DOMAIN-less PATH+METHOD followed by
 * "/key/value" pairs; query strings, form, JSON and multipart bodies add more parameters.
 * Failures of a route are answered in the route's shape: 'S' login family
 * {error,msg,status:{error,msg}}, 'T' top level {error,msg}, 'C' charge {err_code,err_msg}.
 */
public class PlatformServer {
    /** The sandbox port the app's k9_sandbox_host names. */
    public static final int PORT = 18325;

    public final State state;
    /** "http://127.0.0.1:port", the value of every domain. */
    public final String base;
    private final HttpServer http;
    private final Map<String, Object[]> routes = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** A route answers a map (sent as JSON) or a Page. */
    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** What a real server refuses: a code and message, answered in the route's shape. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A non-JSON answer. */
    static class Page {
        final int status;
        final String type;
        final byte[] body;

        Page(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Page html(String html) {
            return new Page(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A parsed request. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> oauth = new HashMap<>();

        /** The first parameter present under any of the names, else null. */
        String p(String... names) {
            for (String n : names) {
                if (p.containsKey(n)) {
                    return p.get(n);
                }
            }
            return null;
        }

        /** The parameter, or def when it is missing or empty. */
        String or(String name, String def) {
            String v = p.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(p.get(name));
            } catch (Exception e) {
                return def;
            }
        }
    }

    private PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        state = new State(base, seed());
        AccountApi.register(this);
        ContentApi.register(this);
        PayApi.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server on 127.0.0.1. */
    public static PlatformServer start(int port) {
        try {
            return new PlatformServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Points twitter4j's OAuth and REST URLs at this server. */
    public void pointTwitter4j() {
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
    }

    /** Registers a route in shape 'S', 'T' or 'C' under each PATH+METHOD key. */
    void on(char shape, Route route, String... keys) {
        for (String k : keys) {
            routes.put(k, new Object[] {shape, route});
        }
    }

    /** The seed file, stubs/server/seed.json under the working directory. */
    private static String seed() throws IOException {
        return Files.readString(Path.of("stubs/server/seed.json"));
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        char shape = 'T';
        try {
            String raw = ex.getRequestURI().getRawPath();
            String key = null;
            for (String k : routes.keySet()) {
                if (raw.startsWith(k) && (raw.length() == k.length() || raw.charAt(k.length()) == '/')
                        && (key == null || k.length() > key.length())) {
                    key = k;
                }
            }
            if (state.forcedStatus != 0) {
                out = new Page(state.forcedStatus, "application/json", "{}".getBytes());
            } else if (key == null) {
                out = new Page(404, "text/plain", ("No route " + raw).getBytes());
            } else {
                Object[] route = routes.get(key);
                shape = (Character) route[0];
                Req r = parse(ex, raw.substring(key.length()));
                synchronized (state) {
                    state.requests.add(key);
                    out = ((Route) route[1]).handle(r);
                }
            }
        } catch (Fail f) {
            Map<String, Object> err = Json.map("error", f.code, "msg", f.getMessage());
            out = shape == 'C' ? Json.map("err_code", f.code, "err_msg", f.getMessage())
                    : shape == 'S' ? Json.map("error", f.code, "msg", f.getMessage(), "status", err) : err;
        } catch (Exception e) {
            e.printStackTrace();
            out = new Page(500, "text/plain", String.valueOf(e).getBytes());
        }
        Page page = out instanceof Page ? (Page) out
                : new Page(200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", page.type);
        if (page.status == 302) {
            ex.getResponseHeaders().set("Location", new String(page.body, StandardCharsets.UTF_8));
        }
        ex.sendResponseHeaders(page.status, page.body.length == 0 ? -1 : page.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(page.body);
        }
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or with an empty name are dropped here, so "flag" or "=x" adds no
            // parameter; standard form decoding would keep "flag" as a name with an empty value,
            // and "=x" as an empty name with value x.
            if (eq > 0) {
                into.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        }
    }

    private static Req parse(HttpExchange ex, String rest) throws IOException {
        Req r = new Req();
        String[] seg = rest.isEmpty() ? new String[0] : rest.substring(1).split("/", -1);
        // An odd count means a method name that no route names comes first.
        for (int i = seg.length % 2; i + 1 < seg.length; i += 2) {
            r.p.put(dec(seg[i]), dec(seg[i + 1]));
        }
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : text.split(Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) {
                    continue;
                }
                String head = part.substring(0, end);
                String data = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                if (head.contains("filename=")) {
                    r.files.put(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    r.p.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (text.startsWith("{")) {
            Json.obj(Json.parse(new String(body, StandardCharsets.UTF_8))).forEach((k, v) -> r.p.put(k, String.valueOf(v)));
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
            while (m.find()) {
                r.oauth.put(m.group(1), dec(m.group(2)));
            }
        }
        return r;
    }

    /** A small solid PNG of the colour given as six hex digits. */
    static byte[] png(String hex) throws IOException {
        int rgb = Integer.parseInt(hex, 16);
        int w = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < w; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Minimal JSON: objects are LinkedHashMaps, arrays Lists, numbers Long or Double; null members are left out. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            return new Json(text).value();
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> obj(Object o) {
            return (Map<String, Object>) o;
        }

        @SuppressWarnings("unchecked")
        static List<Map<String, Object>> list(Object o) {
            return (List<Map<String, Object>>) o;
        }

        /** {error:0,msg:""} followed by the given keys and values. */
        static Map<String, Object> ok(Object... kv) {
            Map<String, Object> m = map("error", 0, "msg", "");
            m.putAll(map(kv));
            return m;
        }

        static Map<String, Object> map(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int k = 0; k < kv.length; k += 2) {
                m.put((String) kv[k], kv[k + 1]);
            }
            return m;
        }

        private char next() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (next() != '}') {
                    String k = (String) value();
                    next();
                    i++;
                    m.put(k, value());
                    if (next() == ',') {
                        i++;
                    }
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (next() != ']') {
                    l.add(value());
                    if (next() == ',') {
                        i++;
                    }
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else {
                            // Only \n, \t and \r are translated; \b and \f come out as the letters
                            // b and f, unlike JSON, where they stand for backspace and form feed.
                            // Every other escaped character is kept as written, which matches JSON
                            // for \", \\ and \/.
                            ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch;
                        }
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String w = s.substring(start, i);
            if (w.equals("true") || w.equals("false")) {
                return Boolean.valueOf(w);
            }
            if (w.equals("null")) {
                return null;
            }
            return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (e.getValue() == null) {
                        continue;
                    }
                    if (b.charAt(b.length() - 1) != '{') {
                        b.append(',');
                    }
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                for (Object v : (List<?>) o) {
                    if (b.charAt(b.length() - 1) != '[') {
                        b.append(',');
                    }
                    write(v, b);
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(o);
            }
        }
    }
}
