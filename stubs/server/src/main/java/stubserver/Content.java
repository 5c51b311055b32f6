/*
 * Answers two content APIs from one content.json, which is read on the first call and then cached
 * in a static field until the process ends. The qtfm dispatcher checks the access token, splits
 * the path after media/v7/ and builds envelope replies {data, errcode, errmsg}. The ximalaya
 * dispatcher matches on the path ending and answers bare JSON with that provider's field names.
 * Both draw on the same helpers for albums, programs, category attributes, keyword matching,
 * ordering and 1-based paging, and both hand every media URL to file(). file() reads covers and
 * audio only from the media folder and returns 404 for any path that resolves outside it.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The content API (api.open.qtfm.cn, envelope {data, errcode, errmsg}) and the second content provider
 * (api.ximalaya.com, bare JSON), both answered from content.json; /files/ serves the covers and the audio.
 */
final class Content {
    static final String FILES = "https://api.open.qtfm.cn/files/";
    static JsonObject data;

    static synchronized JsonObject data() throws Exception {
        if (data == null) data = JsonParser.parseString(Files.readString(StubServer.home().resolve("content.json"))).getAsJsonObject();
        return data;
    }

    static List<JsonObject> albums() throws Exception {
        List<JsonObject> l = new ArrayList<>();
        data().getAsJsonArray("albums").forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static JsonObject album(long id) throws Exception {
        return albums().stream().filter(a -> a.get("id").getAsLong() == id).findFirst().orElse(null);
    }

    static JsonObject category(int id) throws Exception {
        for (JsonElement c : data().getAsJsonArray("categories")) if (c.getAsJsonObject().get("id").getAsInt() == id) return c.getAsJsonObject();
        return null;
    }

    static JsonObject podcaster(String id) throws Exception {
        for (JsonElement p : data().getAsJsonArray("podcasters")) if (p.getAsJsonObject().get("podcaster_id").getAsString().equals(id)) return p.getAsJsonObject();
        return new JsonObject();
    }

    static List<JsonObject> programs(JsonObject a) {
        List<JsonObject> l = new ArrayList<>();
        a.getAsJsonArray("programs").forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static List<Integer> attrIds(JsonObject a) {
        List<Integer> l = new ArrayList<>();
        a.getAsJsonArray("attr_ids").forEach(e -> l.add(e.getAsInt()));
        return l;
    }

    /** The category's attributes, each narrowed to the values in ids (all values when ids is null). */
    static List<Map<String, Object>> attributes(int categoryId, List<Integer> ids) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        JsonObject c = category(categoryId);
        if (c != null) for (JsonElement at : c.getAsJsonArray("attributes")) {
            List<JsonElement> vs = new ArrayList<>();
            at.getAsJsonObject().getAsJsonArray("values").forEach(v -> {
                if (ids == null || ids.contains(v.getAsJsonObject().get("id").getAsInt())) vs.add(v);
            });
            if (!vs.isEmpty()) out.add(Backend.m("name", at.getAsJsonObject().get("name").getAsString(), "values", vs));
        }
        return out;
    }

    /** Does the keyword occur in the album's title, description, podcaster, category, attributes or programs? */
    static boolean matches(JsonObject a, String keyword) throws Exception {
        if (keyword == null || keyword.isBlank()) return false;
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder(a.get("title").getAsString()).append(' ').append(a.get("description").getAsString())
                .append(' ').append(podcaster(a.get("podcaster_id").getAsString()).get("nickname").getAsString())
                .append(' ').append(category(a.get("category_id").getAsInt()).get("name").getAsString());
        for (Map<String, Object> at : attributes(a.get("category_id").getAsInt(), attrIds(a)))
            for (Object v : (List<?>) at.get("values")) sb.append(' ').append(((JsonObject) v).get("name").getAsString());
        for (JsonObject p : programs(a)) sb.append(' ').append(p.get("title").getAsString());
        return sb.toString().toLowerCase(Locale.ROOT).contains(k);
    }

    static String cover(JsonObject a) {
        return FILES + "cover-" + a.get("cover").getAsInt() + ".png";
    }

    static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
    }

    // ---- api.open.qtfm.cn ----

    static Map<String, Object> channel(JsonObject a) throws Exception {
        JsonObject p = podcaster(a.get("podcaster_id").getAsString());
        List<JsonObject> progs = programs(a);
        JsonObject last = progs.get(progs.size() - 1);
        JsonObject c = category(a.get("category_id").getAsInt());
        String cover = cover(a);
        return Backend.m("id", a.get("id").getAsLong(), "title", a.get("title").getAsString(), "description", a.get("description").getAsString(),
                "is_finished", a.get("is_finished").getAsInt(),
                "podcasters", List.of(Backend.m("avatar", cover, "nickname", p.get("nickname").getAsString(), "podcaster_id", p.get("podcaster_id").getAsString())),
                "latest_program", Backend.m("id", last.get("id").getAsLong(), "title", last.get("title").getAsString()),
                "program_count", progs.size(), "free_vips", List.of(), "purchase_items", List.of(),
                "star", a.get("star").getAsInt(), "popularity", a.get("popularity").getAsInt(),
                "thumbs", Backend.m("large_thumb", cover, "medium_thumb", cover, "small_thumb", cover),
                "playcount", a.get("playcount").getAsString(), "update_time", a.get("update_time").getAsString(),
                "attributes", attributes(a.get("category_id").getAsInt(), attrIds(a)),
                "categories", List.of(Backend.m("id", c.get("id").getAsInt(), "name", c.get("name").getAsString())),
                "authors", a.get("authors"), "broadcasters", List.of(p.get("nickname").getAsString()));
    }

    static Map<String, Object> program(JsonObject p) {
        return Backend.m("id", p.get("id").getAsLong(), "title", p.get("title").getAsString(), "duration", p.get("duration").getAsInt(),
                "is_free", true, "playcount", p.get("playcount").getAsString(), "update_time", p.get("update_time").getAsString(),
                "popularity", Integer.parseInt(p.get("playcount").getAsString()));
    }

    static List<Map<String, Object>> channels(List<JsonObject> l) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject a : l) out.add(channel(a));
        return out;
    }

    static Comparator<JsonObject> order(String order) {
        if (order != null && (order.contains("new") || order.contains("update"))) return Comparator.comparing((JsonObject a) -> a.get("update_time").getAsString()).reversed();
        if (order != null && (order.contains("hot") || order.contains("popular") || order.contains("play"))) return Comparator.comparingInt((JsonObject a) -> -a.get("popularity").getAsInt());
        return Comparator.comparingLong(a -> a.get("id").getAsLong());
    }

    static StubServer.Res ok(Object data) {
        return StubServer.Res.json(Backend.m("data", data, "errcode", 0, "errmsg", ""));
    }

    static StubServer.Res err(int code, String msg) {
        return StubServer.Res.json(Backend.m("errcode", code, "errmsg", msg));
    }

    static StubServer.Res qtfm(StubServer.Req r) throws Exception {
        if (r.path.startsWith("files/")) return file(r.path.substring(6));
        String token = r.header("QT-Access-Token");
        if (token == null || token.isEmpty()) token = r.q("access_token");
        if (!Backend.qtfmTokenValid(token)) return err(10004, "access_token invalid or expired");
        String[] s = r.path.replaceFirst("^media/v7/", "").split("/");
        switch (s[0]) {
            case "categories": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (JsonElement c : data().getAsJsonArray("categories"))
                    l.add(Backend.m("id", c.getAsJsonObject().get("id").getAsInt(), "name", c.getAsJsonObject().get("name").getAsString()));
                return ok(l);
            }
            case "attributes": return ok(attributes(r.qi("category_id", 0), null));
            case "search": {
                if (s.length > 1) return ok(data().get("hotwords")); // search/hotwords
                String type = r.q("type") == null ? "channel_ondemand" : r.q("type");
                List<Object> l = new ArrayList<>();
                for (JsonObject a : albums()) {
                    if (r.q("category_id") != null && !r.q("category_id").equals(a.get("category_id").getAsString())) continue;
                    if (type.equals("channel_ondemand") && matches(a, r.q("keyword"))) l.add(channel(a));
                    if (type.equals("program_ondemand")) for (JsonObject p : programs(a))
                        if (matches(a, r.q("keyword")) || p.get("title").getAsString().contains(r.q("keyword"))) {
                            Map<String, Object> m = program(p);
                            m.put("channel_id", a.get("id").getAsLong());
                            m.put("channel_title", a.get("title").getAsString());
                            m.put("thumbs", channel(a).get("thumbs"));
                            l.add(m);
                        }
                }
                if (type.equals("podcaster")) for (JsonElement p : data().getAsJsonArray("podcasters"))
                    if (p.getAsJsonObject().get("nickname").getAsString().contains(r.q("keyword"))) {
                        Map<String, Object> m = Backend.m("podcaster_id", p.getAsJsonObject().get("podcaster_id").getAsString(),
                                "nickname", p.getAsJsonObject().get("nickname").getAsString(), "avatar", FILES + "cover-0.png");
                        l.add(m);
                    }
                Map<String, Object> res = Backend.m("data", page(l, r.qi("page", 1), 20), "total", l.size(), "page", r.qi("page", 1), "errcode", 0, "errmsg", "");
                return StubServer.Res.json(res);
            }
            case "ranking": {
                String key = data().getAsJsonObject("rankings").has(String.valueOf(r.q("type"))) ? r.q("type") : "hot";
                String field = data().getAsJsonObject("rankings").get(key).getAsString();
                List<JsonObject> l = albums().stream().filter(a -> r.q("category_id") == null || r.q("category_id").equals(a.get("category_id").getAsString()))
                        .sorted(Comparator.comparing((JsonObject a) -> a.get(field).getAsString(), field.equals("popularity")
                                ? Comparator.comparingLong(Long::parseLong) : Comparator.naturalOrder()).reversed())
                        .collect(Collectors.toList());
                return ok(channels(page(l, r.qi("page", 1), r.qi("pagesize", 30))));
            }
            case "batch_channelondemands": {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String id : String.valueOf(r.q("channel_ids")).split(",")) {
                    JsonObject a = id.matches("\\d+") ? album(Long.parseLong(id)) : null;
                    if (a != null) m.put(id, channel(a));
                }
                return ok(m);
            }
            case "audiostream": { // audiostream/channelondemands/{c}/programs/{p}
                JsonObject a = s.length == 5 && s[2].matches("\\d+") ? album(Long.parseLong(s[2])) : null;
                if (a == null || programs(a).stream().noneMatch(p -> p.get("id").getAsString().equals(s[4]))) return err(404, "program not found");
                return ok(Backend.m("editions", List.of(Backend.m("bitrate", 128, "urls", List.of(FILES + "audio.wav?program=" + s[4]))), "expire", 3600));
            }
            case "channelondemands": {
                if (s.length == 1) {
                    String attrs = r.q("attr_ids");
                    Predicate<JsonObject> f = a -> (r.q("category_id") == null || r.q("category_id").equals(a.get("category_id").getAsString()))
                            && (r.q("podcaster_id") == null || r.q("podcaster_id").equals(a.get("podcaster_id").getAsString()))
                            && (attrs == null || attrs.isBlank() || Arrays.stream(attrs.split(",")).allMatch(x -> attrIds(a).contains(Integer.parseInt(x.trim()))));
                    List<JsonObject> l = albums().stream().filter(f).sorted(order(r.q("order"))).collect(Collectors.toList());
                    return ok(channels(page(l, r.qi("page", 1), r.qi("pagesize", 30))));
                }
                JsonObject a = s[1].matches("\\d+") ? album(Long.parseLong(s[1])) : null;
                if (a == null) return err(404, "channel not found");
                if (s.length == 2) return ok(channel(a));
                if (s[2].equals("recommends")) {
                    List<JsonObject> l = albums().stream().filter(o -> o != a)
                            .sorted(Comparator.comparing((JsonObject o) -> !o.get("category_id").equals(a.get("category_id"))).thenComparing(order("hot")))
                            .collect(Collectors.toList());
                    return ok(channels(page(l, r.qi("page", 1), 10)));
                }
                if (s[2].equals("programs")) {
                    List<JsonObject> l = programs(a);
                    if ("desc".equalsIgnoreCase(r.q("order")) || "1".equals(r.q("order"))) java.util.Collections.reverse(l);
                    int size = r.qi("pagesize", 30), pg = r.qi("page", 1);
                    for (int i = 0; r.q("program_id") != null && i < l.size(); i++)
                        if (l.get(i).get("id").getAsString().equals(r.q("program_id"))) pg = i / size + 1; // the page holding that program
                    List<Map<String, Object>> out = new ArrayList<>();
                    for (JsonObject p : page(l, pg, size)) out.add(program(p));
                    return ok(out);
                }
        }
        }
        return StubServer.Res.json(404, Backend.m("errcode", 404, "errmsg", "not found: " + r.path));
    }

    static StubServer.Res file(String name) throws Exception {
        Path f = StubServer.home().resolve("media").resolve(name).normalize();
        if (!f.startsWith(StubServer.home().resolve("media")) || !Files.isRegularFile(f)) return new StubServer.Res(404, "text/plain", "not found".getBytes());
        return new StubServer.Res(200, name.endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(f));
    }

    // ---- api.ximalaya.com (same content, the provider's own field names) ----

    static Map<String, Object> xAlbum(JsonObject a) throws Exception {
        JsonObject p = podcaster(a.get("podcaster_id").getAsString());
        JsonObject c = category(a.get("category_id").getAsInt());
        String cover = cover(a);
        long updated = java.time.LocalDateTime.parse(a.get("update_time").getAsString().replace(' ', 'T')).toEpochSecond(java.time.ZoneOffset.ofHours(8)) * 1000;
        List<String> tags = new ArrayList<>();
        for (Map<String, Object> at : attributes(a.get("category_id").getAsInt(), attrIds(a)))
            for (Object v : (List<?>) at.get("values")) tags.add(((JsonObject) v).get("name").getAsString());
        return Backend.m("id", a.get("id").getAsLong(), "album_title", a.get("title").getAsString(), "album_intro", a.get("description").getAsString(),
                "cover_url", cover, "cover_url_small", cover, "cover_url_large", cover, "play_count", (long) a.get("popularity").getAsInt(),
                "include_track_count", programs(a).size(), "update_time", updated, "category_id", c.get("id").getAsLong(), "category_title", c.get("name").getAsString(),
                "announcer_id", (long) p.get("podcaster_id").getAsString().hashCode(), "announcer_name", p.get("nickname").getAsString(),
                "album_tags", String.join(",", tags), "is_free", true, "is_finished", a.get("is_finished").getAsInt() == 1 ? 2 : 1,
                "announcer", Backend.m("id", (long) p.get("podcaster_id").getAsString().hashCode(), "kind", "user", "nickname", p.get("nickname").getAsString(), "avatar_url", cover));
    }

    static List<Map<String, Object>> xAlbums(List<JsonObject> l) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject a : l) out.add(xAlbum(a));
        return out;
    }

    static Map<String, Object> xPaged(List<JsonObject> l, int page, int count) throws Exception {
        return Backend.m("total_page", (l.size() + count - 1) / Math.max(1, count), "total_count", l.size(), "current_page", page, "albums", xAlbums(page(l, page, count)));
    }

    static StubServer.Res ximalaya(StubServer.Req r) throws Exception {
        String p = r.path;
        int page = r.qi("page", 1), count = r.qi("count", 20);
        if (p.endsWith("albums/get_batch")) {
            List<JsonObject> l = new ArrayList<>();
            for (String id : String.valueOf(r.q("ids")).split(",")) if (id.matches("\\d+") && album(Long.parseLong(id)) != null) l.add(album(Long.parseLong(id)));
            return StubServer.Res.json(xAlbums(l));
        }
        if (p.endsWith("categories/list")) {
            List<Object> l = new ArrayList<>();
            int i = 0;
            for (JsonElement c : data().getAsJsonArray("categories")) {
                String cover = FILES + "cover-" + (i++ % 6) + ".png";
                l.add(Backend.m("id", c.getAsJsonObject().get("id").getAsInt(), "kind", "category", "category_name", c.getAsJsonObject().get("name").getAsString(),
                        "cover_url_small", cover, "cover_url_middle", cover, "cover_url_large", cover));
            }
            return StubServer.Res.json(l);
        }
        if (p.endsWith("tags/list")) {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> at : attributes(r.qi("category_id", 0), null))
                for (Object v : (List<?>) at.get("values")) l.add(Backend.m("tag_name", ((JsonObject) v).get("name").getAsString(), "kind", "album"));
            return StubServer.Res.json(l);
        }
        if (p.endsWith("albums/list")) {
            String tag = r.q("tag_name");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : albums())
                if (r.q("category_id") != null && r.q("category_id").equals(a.get("category_id").getAsString()) && (tag == null || tag.isEmpty() || xAlbum(a).get("album_tags").toString().contains(tag))) l.add(a);
            l.sort(order("2".equals(r.q("calc_dimension")) ? "new" : "hot"));
            Map<String, Object> m = xPaged(l, page, count);
            m.put("category_id", r.qi("category_id", 0));
            m.put("tag_name", tag);
            return StubServer.Res.json(m);
        }
        if (p.endsWith("albums/browse")) {
            JsonObject a = album(r.qi("album_id", 0));
            if (a == null) return StubServer.Res.json(404, Backend.m("error_no", 604, "error_desc", "album not found"));
            List<JsonObject> progs = programs(a);
            if ("desc".equals(r.q("sort"))) java.util.Collections.reverse(progs);
            List<Object> tracks = new ArrayList<>();
            String cover = cover(a);
            for (JsonObject t : page(progs, page, count))
                tracks.add(Backend.m("id", t.get("id").getAsLong(), "track_title", t.get("title").getAsString(), "track_intro", a.get("title").getAsString() + " " + t.get("title").getAsString(),
                        "cover_url_small", cover, "cover_url_middle", cover, "cover_url_large", cover, "duration", t.get("duration").getAsLong(),
                        "play_count", Long.parseLong(t.get("playcount").getAsString()), "favorite_count", 0, "comment_count", 0,
                        "play_url_64", FILES + "audio.wav?track=" + t.get("id").getAsLong(), "play_url_32", FILES + "audio.wav?track=" + t.get("id").getAsLong(),
                        "album_id", a.get("id").getAsLong(), "album_title", a.get("title").getAsString(), "is_free", true, "order_num", progs.indexOf(t)));
            return StubServer.Res.json(Backend.m("total_page", (progs.size() + count - 1) / Math.max(1, count), "total_count", progs.size(), "current_page", page,
                    "album_id", a.get("id").getAsInt(), "album_title", a.get("title").getAsString(), "album_intro", a.get("description").getAsString(),
                    "category_id", a.get("category_id").getAsInt(), "cover_url", cover, "cover_url_small", cover, "cover_url_middle", cover, "cover_url_large", cover,
                    "can_download", false, "tracks", tracks));
        }
        if (p.endsWith("search/albums")) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject a : albums()) {
                Map<String, Object> x = xAlbum(a);
                if ((r.q("id") == null || r.q("id").equals(a.get("id").getAsString()))
                        && (r.q("title") == null || matches(a, r.q("title")))
                        && (r.q("nickname") == null || x.get("announcer_name").toString().contains(r.q("nickname")))
                        && (r.q("tags") == null || x.get("album_tags").toString().contains(r.q("tags")))
                        && (r.q("category_id") == null || r.q("category_id").equals(a.get("category_id").getAsString()))
                        && (r.q("category_name") == null || x.get("category_title").equals(r.q("category_name")))) l.add(a);
            }
            if (r.q("sort_by") != null) {
                l.sort(order(r.q("sort_by").contains("time") ? "new" : "hot"));
                if ("false".equals(r.q("desc"))) java.util.Collections.reverse(l);
            }
            return StubServer.Res.json(xPaged(l, page, count));
        }
        if (p.endsWith("albums/guess_like")) {
            List<JsonObject> l = albums().stream().filter(a -> r.q("category_id") == null || r.q("category_id").equals(a.get("category_id").getAsString()))
                    .sorted(order("hot")).limit(r.qi("like_count", 3)).collect(Collectors.toList());
            return StubServer.Res.json(xAlbums(l));
        }
        if (p.endsWith("tracks/batch_get_play_info")) {
            List<Object> l = new ArrayList<>();
            long size = Files.size(StubServer.home().resolve("media/audio.wav"));
            for (String id : String.valueOf(r.q("ids")).split(","))
                for (JsonObject a : albums()) for (JsonObject t : programs(a))
                    if (t.get("id").getAsString().equals(id.trim()))
                        l.add(Backend.m("track_id", t.get("id").getAsLong(), "album_id", a.get("id").getAsLong(), "play_size_64", size,
                                "duration", t.get("duration").getAsInt(), "play_url_64", FILES + "audio.wav?track=" + id.trim()));
            return StubServer.Res.json(l);
        }
        return StubServer.Res.json(404, Backend.m("error_no", 404, "error_desc", "not found: " + p));
    }
}
