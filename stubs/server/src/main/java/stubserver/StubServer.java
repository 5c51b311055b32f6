package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement of the servers the app talks to: its backend (www.service.example, service.example),
 * the content APIs (api.open.qtfm.cn, api.ximalaya.com), the tracker's log service (sls.service.example),
 * the APM gateway ((pre-)apm-gateway.aliyuncs.com) and the clock hosts (www.aliyun.com, www.baidu.com).
 * One HTTPS server on 127.0.0.1:443 tells them apart by the Host header; every answer carries a Date header.
 */
public final class StubServer {
    static final String STOREPASS = "changeit";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpsServer server;
    private static ExecutorService pool;
    private static Path stateFile;

    /** stubs/server: -Dstubserver.home, else two levels above this class's folder or jar (target/classes). */
    static Path home() {
        String p = System.getProperty("stubserver.home");
        if (p != null) return Paths.get(p);
        try {
            return Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent().getParent();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Path target() throws Exception {
        return Files.createDirectories(home().resolve("target"));
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        Backend.load(stateFile);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(home().resolve("target/server.p12"))) {
            ks.load(in, STOREPASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, STOREPASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // JSSE fixes its curves on first use: do it now, before Robolectric puts Conscrypt first among the providers
        ssl.createSSLEngine();
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
        } catch (BindException e) {
            System.err.println("stub server: port busy, another instance of the replacement is taken to be running (" + e.getMessage() + ")");
            return;
        }
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", StubServer::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        Backend.save(stateFile);
    }

    /** Starts it alone for a run of the program; its state is kept in target/state.json between runs. */
    public static void main(String[] args) throws Exception {
        stateFile = target().resolve("state.json");
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        System.out.println("stub server on https://127.0.0.1:443 (hosts: " + home().resolve("hosts") + ")");
        Thread.currentThread().join();
    }

    /** One request as the handlers see it. */
    static final class Req {
        String method, host, path;
        final Map<String, String> query = new LinkedHashMap<>();
        byte[] body, raw;
        HttpExchange ex;

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String q(String name) {
            return query.get(name);
        }

        int qi(String name, int def) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (Exception e) {
                return def;
            }
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }
    }

    /** An answer: status, content type and bytes. */
    record Res(int status, String type, byte[] body) {
        static Res json(Object o) {
            return json(200, o);
        }

        static Res json(int status, Object o) {
            return new Res(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                else if (!kv.isEmpty()) r.query.put(dec(kv), "");
            }
            r.body = r.raw = ex.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))
                    || "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("x-apm-compression"))) {
                r.body = new GZIPInputStream(new ByteArrayInputStream(r.body)).readAllBytes();
            }
            Res res;
            try {
                res = route(r);
            } catch (Exception e) {
                e.printStackTrace();
                res = Res.json(500, Map.of("code", 500, "message", String.valueOf(e), "success", false));
            }
            ex.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
            if (res.type() != null) ex.getResponseHeaders().set("Content-Type", res.type());
            boolean empty = res.body().length == 0 || "HEAD".equals(r.method);
            ex.sendResponseHeaders(res.status(), empty ? -1 : res.body().length);
            if (!empty) try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Res route(Req r) throws Exception {
        switch (r.host) {
            case "www.service.example", "service.example": return Backend.handle(r);
            case "api.open.qtfm.cn": return Content.qtfm(r);
            case "api.ximalaya.com": return Content.ximalaya(r);
            case "sls.service.example", "apm-gateway.aliyuncs.com", "pre-apm-gateway.aliyuncs.com": return Sink.handle(r);
            // The real clock hosts also send a page body with their Date header, but here every
            // method gets status 200 with an empty body.
            default: return new Res(200, null, new byte[0]); // clock hosts: the Date header is the answer
        }
    }
}
