/*
 * Takes log uploads for two stores, an SLS logstore and the APM gateway, and keeps each store's
 * bodies in an in-memory list that is locked while it is read or appended. Each accepted body is
 * also appended as one line to a .jsonl file, and a GET answers the kept bodies as a JSON array.
 * An APM upload must carry an HMAC signature that matches the secret for its app key, checked
 * against the raw bytes as sent, or it gets 403. A body that does not parse as JSON gets 400.
 */
package stubserver;

import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tracker's log service (sls.service.example: POST /logstores/{logstore}/logs, a JSON log batch) and the
 * APM gateway (POST /log/upload, gzip JSON). Each upload is kept in memory and appended as one line to
 * target/logs/{sls-<logstore>|apm}.jsonl; a GET on the same path answers the kept uploads as a JSON array.
 */
final class Sink {
    static final Map<String, List<String>> KEPT = new ConcurrentHashMap<>();

    static StubServer.Res handle(StubServer.Req r) throws Exception {
        String store;
        if (r.host.equals("sls.service.example") && r.path.matches("logstores/[^/]+/(logs|shards/lb)")) {
            store = "sls-" + r.path.split("/")[1];
        } else if (r.host.endsWith("apm-gateway.aliyuncs.com") && r.path.startsWith("log/")) {
            store = "apm";
        } else {
            return StubServer.Res.json(404, Map.of("errorCode", "NotFound", "errorMessage", r.path));
        }
        List<String> kept = KEPT.computeIfAbsent(store, k -> new ArrayList<>());
        if (r.method.equals("GET")) {
            synchronized (kept) {
                return new StubServer.Res(200, "application/json; charset=utf-8", ("[" + String.join(",", kept) + "]").getBytes(StandardCharsets.UTF_8));
            }
        }
        if (store.equals("apm") && !apmSigned(r)) {
            return StubServer.Res.json(403, Map.of("errorCode", "SignatureDoesNotMatch", "errorMessage", "x-apm-signature"));
        }
        String body = new String(r.body, StandardCharsets.UTF_8);
        try {
            body = JsonParser.parseString(body).toString(); // one line
        } catch (Exception e) {
            return StubServer.Res.json(400, Map.of("errorCode", "PostBodyInvalid", "errorMessage", "not JSON"));
        }
        synchronized (kept) {
            kept.add(body);
            Path dir = Files.createDirectories(StubServer.target().resolve("logs"));
            Files.writeString(dir.resolve(store + ".jsonl"), body + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return StubServer.Res.json(Map.of("success", true, "count", kept.size()));
    }

    /** EMAS-HMAC-V1: HMAC-SHA1 (hex) of app key + MD5 (hex) of the sent (compressed) body, keyed with the app's secret. */
    static boolean apmSigned(StubServer.Req r) throws Exception {
        String appKey = r.header("x-apm-app-key");
        com.google.gson.JsonElement secret = Backend.S.getAsJsonObject("apmAppSecrets").get(String.valueOf(appKey));
        if (secret == null) return false;
        StringBuilder md5 = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("MD5").digest(r.raw)) md5.append(String.format("%02x", x));
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(secret.getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder sign = new StringBuilder();
        for (byte x : mac.doFinal((appKey + md5).getBytes(StandardCharsets.UTF_8))) sign.append(String.format("%02x", x));
        return sign.toString().equals(r.header("x-apm-signature"));
    }
}
