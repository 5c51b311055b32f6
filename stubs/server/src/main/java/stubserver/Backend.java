package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The app's backend (NetworkConfig.BASE_URL): envelope {code, message, data, success}; code 401 for an unknown
 * or logged-out token, 40301 for a withdrawal by a user marked as risky. The rules come from settings.json;
 * the users, bills, feedback and reports live in memory (and in target/state.json for a run started alone).
 */
final class Backend {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static JsonObject S;
    static State st = new State();

    static final class State {
        long nextUid = 10001, nextId = 1;
        Map<String, User> users = new LinkedHashMap<>();
        Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();
        Map<String, Long> qtfmTokens = new HashMap<>();
        Map<String, Integer> adShows = new HashMap<>();
        List<Bill> bills = new ArrayList<>();
        List<Object> feedback = new ArrayList<>(), reports = new ArrayList<>(), appInits = new ArrayList<>(), adReports = new ArrayList<>(), adRequests = new ArrayList<>();
    }

    static final class Flow {
        String desc, opDate, scene;
    }

    static final class Bill {
        String outBillNo, kind, source, status;
        long uid, fen, time;
    }

    static final class User {
        long uid;
        String openId, name, avatar, cheatingMark, created, day, lastWithdrawTime;
        long coins, cash, cash2, cashTotal, todayCoin, lastUpload;
        int listenSec, listenIdx = -1, listenCashIdx = -1, videoDone, bagIdx, bagLastCoins, adCompletes, withdrawCount, ciRound = 1, clIdx;
        boolean extraClaimed, unlocked, withdrawnToday, reminderClaimed, authorized, newWithdrawn, tomorrowDone, ciWithdrawn;
        String bagLast, ciStart, clStart, clLast;
        Set<Integer> drinks = new LinkedHashSet<>();
        Set<String> bubbles = new LinkedHashSet<>(), ciDone = new LinkedHashSet<>(), shelf = new LinkedHashSet<>();
        List<Flow> coinFlow = new ArrayList<>(), cashFlow = new ArrayList<>();

        /** Starts a new day: the daily tasks and counters begin again. */
        void roll() {
            String t = today();
            if (t.equals(day)) return;
            day = t;
            todayCoin = lastUpload = 0;
            listenSec = videoDone = bagIdx = bagLastCoins = adCompletes = 0;
            listenIdx = listenCashIdx = -1;
            extraClaimed = unlocked = withdrawnToday = false;
            bagLast = null;
            drinks.clear();
            bubbles.clear();
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String yuan(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    static long fen(JsonElement yuan) {
        return Math.round(Double.parseDouble(yuan.getAsString()) * 100);
    }

    static int si(String k) {
        return S.get(k).getAsInt();
    }

    static JsonArray sa(String k) {
        return S.getAsJsonArray(k);
    }

    static StubServer.Res ok(Object data) {
        return StubServer.Res.json(m("code", 200, "message", "success", "data", data, "success", true));
    }

    static StubServer.Res err(int code, String message) {
        return StubServer.Res.json(m("code", code, "message", message, "success", false));
    }

    static synchronized void load(Path stateFile) throws Exception {
        S = JsonParser.parseString(Files.readString(StubServer.home().resolve("settings.json"))).getAsJsonObject();
        st = stateFile != null && Files.exists(stateFile) ? StubServer.GSON.fromJson(Files.readString(stateFile), State.class) : new State();
    }

    static synchronized void save(Path stateFile) {
        try {
            if (stateFile != null) Files.writeString(stateFile, StubServer.GSON.toJson(st));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static synchronized boolean qtfmTokenValid(String token) {
        Long exp = token == null ? null : st.qtfmTokens.get(token);
        return exp != null && exp > System.currentTimeMillis();
    }

    static synchronized StubServer.Res handle(StubServer.Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("files/")) return Content.file(p.substring(6));
        if (!signed(r)) return err(403, "签名错误");
        String auth = r.header("Authorization");
        String token = auth == null ? null : auth.replaceFirst("^Bearer\\s+", "").trim();
        User u = token == null ? null : st.users.get(st.tokens.get(token));
        if (u == null && (p.startsWith("api/task/") || p.startsWith("api/asset") || p.startsWith("api/content/collect")
                || p.equals("api/auth/user") || p.equals("api/auth/logOut") || p.equals("api/auth/cancelAccount"))) {
            return err(401, "登录已过期，请重新登录");
        }
        if (u != null) {
            u.roll();
            settle();
        }
        StubServer.Res res = Tasks.handle(r, u);
        if (res != null) return res;
        JsonObject b = r.json();
        switch (p) {
            case "api/auth/callback/wx": {
                String code = b.has("code") ? b.get("code").getAsString() : "";
                if (code.isBlank()) return err(400, "缺少微信授权码");
                boolean isNew = !st.codes.containsKey(code);
                if (isNew) {
                    User n = new User();
                    n.uid = st.nextUid++;
                    n.openId = "o" + hex(code).substring(0, 27);
                    if (S.getAsJsonObject("withdrawnBefore").has(n.openId)) n.withdrawCount = S.getAsJsonObject("withdrawnBefore").get(n.openId).getAsInt();
                    n.name = "微信用户" + n.uid;
                    n.avatar = Content.FILES + "cover-" + (n.uid % 6) + ".png";
                    n.created = today();
                    n.roll();
                    Tasks.addCash(n, S.get("newUserCashFen").getAsLong(), "新人红包", false);
                    st.users.put(String.valueOf(n.uid), n);
                    st.codes.put(code, String.valueOf(n.uid));
                }
                User n = st.users.get(st.codes.get(code));
                String t = UUID.randomUUID().toString().replace("-", "");
                st.tokens.put(t, String.valueOf(n.uid));
                return ok(m("accessToken", t, "uid", n.uid, "userName", n.name, "avatarUrl", n.avatar, "avatar", n.avatar, "cheatingMark", risky(n) ? "1" : "0", "isNew", isNew));
            }
            case "api/auth/user":
                return ok(m("accessToken", token, "avatar", u.avatar, "cheatingMark", risky(u) ? "1" : "0", "displayId", String.valueOf(u.uid), "mail", "",
                        "openId", u.openId, "phoneNumber", "", "phoneNumberPrefix", "", "uid", String.valueOf(u.uid), "userName", u.name));
            case "api/auth/logOut":
                st.tokens.remove(token);
                return ok(null);
            case "api/auth/cancelAccount":
                st.tokens.values().removeIf(v -> v.equals(String.valueOf(u.uid)));
                st.codes.values().removeIf(v -> v.equals(String.valueOf(u.uid)));
                st.users.remove(String.valueOf(u.uid));
                return ok(null);
            case "api/app/init":
                st.appInits.add(m("uid", u == null ? null : u.uid, "deviceId", r.header("device-id"), "time", now(), "request", b));
                return ok(null);
            case "api/app/feedback/submit":
                if (!b.has("description") || b.get("description").getAsString().isBlank()) return err(400, "请填写反馈内容");
                st.feedback.add(m("id", st.nextId++, "uid", u == null ? null : u.uid, "time", now(), "request", b));
                return ok(null);
            case "api/report/reportType": {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : sa("reportTypes")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("createTime", "2024-01-01 00:00:00");
                    o.addProperty("updateTime", "2024-01-01 00:00:00");
                    o.addProperty("isDeleted", false);
                    l.add(o);
                }
                return ok(l);
            }
            case "api/report/submit":
                if (!b.has("type")) return err(400, "请选择举报类型");
                st.reports.add(m("id", st.nextId++, "uid", u == null ? null : u.uid, "time", now(), "request", b));
                return ok(null);
            case "api/app/lastVersion": {
                JsonObject v = S.getAsJsonObject("latestVersion").deepCopy();
                v.addProperty("isDeleted", 0);
                // a client older than the oldest supported version must update
                if (newer(S.get("minSupportedVersion").getAsString(), r.q("currentVersion"))) v.addProperty("forceUpdate", true);
                return ok(newer(v.get("version").getAsString(), r.q("currentVersion")) ? v : null);
            }
            case "api/config/abTestVersion":
                return ok(m("version", S.get("abTestVersion").getAsString()));
            case "api/config/withdrawConfigV1.0.14A":
                return ok(sa("withdrawConfigA"));
            case "api/config/withdrawConfigV1.0.14B":
                return ok(sa("withdrawConfigB"));
            case "api/config/contentType":
                return ok(sa("contentTypes"));
            case "api/config/hotContent":
                return ok(sa("hotContent"));
            case "api/config/statistics": {
                long paid = st.bills.stream().filter(x -> x.status.equals("SUCCESS")).mapToLong(x -> x.fen).sum();
                JsonObject s = S.getAsJsonObject("statistics");
                return ok(m("totalUserCount", s.get("baseUserCount").getAsLong() + st.users.size(), "totalWithdrawAmount", s.get("baseWithdrawAmount").getAsLong() + paid / 100));
            }
            case "api/config/qingting/token": {
                String t = UUID.randomUUID().toString().replace("-", "");
                int secs = si("qingtingTokenSeconds");
                st.qtfmTokens.values().removeIf(exp -> exp < System.currentTimeMillis());
                st.qtfmTokens.put(t, System.currentTimeMillis() + secs * 1000L);
                return ok(m("errcode", 0, "errmsg", "", "data", m("access_token", t, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                        "user_id", u == null ? "" : String.valueOf(u.uid), "expires_in", secs)));
            }
            case "api/content/attribute/list": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> at : Content.attributes(r.qi("categoryId", 0), null)) l.addAll((List<?>) at.get("values"));
                return ok(l);
            }
            case "api/content/search": {
                String k = b.has("content") ? b.get("content").getAsString() : "";
                int pageNo = b.has("pageNo") ? b.get("pageNo").getAsInt() : 1, size = b.has("pageSize") ? Math.max(1, b.get("pageSize").getAsInt()) : 20;
                List<Long> ids = new ArrayList<>();
                for (JsonObject a : Content.albums()) if (Content.matches(a, k)) ids.add(a.get("id").getAsLong());
                return ok(m("list", Content.page(ids, pageNo, size), "total", ids.size(), "pages", (ids.size() + size - 1) / size));
            }
            case "api/content/collect/list": {
                List<String> l = new ArrayList<>(u.shelf);
                java.util.Collections.reverse(l);
                return ok(l);
            }
            case "api/app/oaid/certificate":
                return ok(Files.readString(StubServer.home().resolve("target/server.pem")));
            case "api/upload/file": {
                String key = String.valueOf(r.q("objectKey"));
                StubServer.Res f = Content.file(key.substring(key.lastIndexOf('/') + 1));
                return f.status() == 200 ? f : StubServer.Res.json(404, m("code", 404, "message", "文件不存在", "success", false));
            }
            case "api/log-credentials": {
                JsonObject sls = S.getAsJsonObject("sls");
                String exp = Instant.now().plusSeconds(sls.get("credentialSeconds").getAsLong()).truncatedTo(ChronoUnit.SECONDS).toString();
                return ok(m("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 20), "accessKeySecret", UUID.randomUUID().toString().replace("-", ""),
                        "securityToken", "CAIS" + UUID.randomUUID().toString().replace("-", ""), "expiration", exp,
                        "endpoint", sls.get("endpoint").getAsString(), "project", sls.get("project").getAsString(), "logStore", sls.get("logStore").getAsString()));
            }
            case "api/config/adSlot/list": {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : sa("adSlots")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("scene", o.get("adKey").getAsString());
                    o.addProperty("placementId", o.get("slotId").getAsString());
                    l.add(o);
                }
                return ok(l);
            }
            case "api/config/adSlot/cacheEnabled":
                return ok(S.get("adCacheEnabled").getAsBoolean());
            case "api/config/adSlot/advertisingCoins":
                return ok(sa("advertisingCoins"));
            case "api/config/adPlayback/canShow": {
                Integer n = st.adShows.get(adKey(r, u));
                return ok(n == null || n < si("adPlaybackDailyLimit"));
            }
            case "api/app/adPlayback/report": {
                String ev = b.has("eventType") ? b.get("eventType").getAsString() : "";
                st.adReports.add(m("uid", u == null ? null : u.uid, "time", now(), "request", b));
                if (ev.equals("show")) st.adShows.merge(adKey(r, u), 1, Integer::sum);
                if (ev.equals("complete") && u != null) Tasks.adReward(u, b);
                return ok(null);
            }
            case "api/tracking/adRequestStatus/report": {
                long id = st.nextId++;
                st.adRequests.add(m("id", id, "time", now(), "request", b));
                return ok(id);
            }
        }
        if (p.startsWith("api/content/collect/")) {
            String id = p.substring("api/content/collect/".length());
            switch (r.method) {
                case "POST": u.shelf.remove(id); u.shelf.add(id); return ok(null);
                case "DELETE": u.shelf.remove(id); return ok(null);
                default: return ok(u.shelf.contains(id));
            }
        }
        return StubServer.Res.json(404, m("code", 404, "message", "not found: " + p, "success", false));
    }

    static String adKey(StubServer.Req r, User u) {
        return (u != null ? "u" + u.uid : "d" + r.header("device-id")) + "|" + today();
    }

    static boolean risky(User u) {
        for (JsonElement e : sa("cheatingOpenIds")) if (e.getAsString().equals(u.openId)) return true;
        return u.cheatingMark != null && !u.cheatingMark.isEmpty() && !u.cheatingMark.equals("0");
    }

    /** Is version a newer than b (dotted numbers)? */
    static boolean newer(String a, String b) {
        if (b == null || b.isBlank()) return true;
        String[] x = a.split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    /** Bills the user has not cancelled within withdrawConfirmSeconds count as confirmed in WeChat and paid. */
    static void settle() {
        long cut = System.currentTimeMillis() - si("withdrawConfirmSeconds") * 1000L;
        for (Bill x : st.bills) if (x.status.equals("WAIT_USER_CONFIRM") && x.time <= cut) x.status = "SUCCESS";
    }

    /** The app's request signature: HMAC-SHA1 over url, body, device id, app id, timestamp and nonce. */
    static boolean signed(StubServer.Req r) throws Exception {
        java.net.URI uri = r.ex.getRequestURI();
        String url = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        String text = "url=" + url + "&body=" + new String(r.body, StandardCharsets.UTF_8) + "&deviceId=" + r.header("device-id")
                + "&appId=" + r.header("app-id") + "&timestamp=" + r.header("timestamp") + "&nonce=" + r.header("app-nonce");
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(S.get("signSecret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder sb = new StringBuilder();
        for (byte x : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
        return sb.toString().equals(r.header("sign"));
    }

    static String hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static LocalTime time(String hms) {
        return LocalTime.parse(hms);
    }
}
