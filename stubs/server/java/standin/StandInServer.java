/*
 * Stand-in for the app's own server (update check, signed config and cookies, promotion page) and
 * the video service's API (feed, video detail, profiles, post/like/music/hashtag lists, searches),
 * plus their media (avatars, covers, mp4 files) and short links, on 127.0.0.1. Every answer is
 * computed from standin/data.json and the request.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * One HTTP server on 127.0.0.1 for both roles. Start it with {@link #start(int)} (port 0 picks a
 * free port) or from the command line with the port as the first argument.
 */
public final class StandInServer {

    /** The port of the contract (server.properties app.server). */
    public static final int DEFAULT_PORT = 18931;

    /** Seconds a signed time may differ from the server's clock. */
    private static final long MAX_SKEW = 300;

    /** Run-time switches; tests may change every field while the server runs. */
    public static final class Settings {
        /** Sent as the config's is_ghost. */
        public volatile boolean isGhost;
        /** 0 serves POST /config; any other value is sent instead as its HTTP status (e.g. 403, 500). */
        public volatile int refuseConfig;
        /** 0 answers a list page with as many entries as asked (count); else at most this many, as the real API often does. */
        public volatile int pageLimit;
        /** Package name -> update notice answered by GET /update/<pkg>; no entry means "noupdate". */
        public final Map<String, Notice> updates = new ConcurrentHashMap<>();
        /** When set, GET /update/<pkg> answers this text instead (a body that is not JSON, such as an error page). */
        public volatile String updateBody;
        /** Path and raw query of every request received, in order. */
        public final List<String> requests = new CopyOnWriteArrayList<>();
    }

    public static final class Notice {
        public final String msg;
        public final String url;

        public Notice(String msg, String url) {
            this.msg = msg;
            this.url = url;
        }
    }

    public final Settings settings = new Settings();

    private final Data data;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final AtomicInteger feedPosition = new AtomicInteger();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private StandInServer(int port) throws IOException {
        data = Data.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in server listening on " + server.base());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        settings.requests.add(rawQuery == null ? path : path + "?" + rawQuery);
        try {
            route(ex, path, query(rawQuery));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/aweme/") && !path.endsWith("/")) {
            path += "/";
        }
        switch (path) {
            case "/config":
                config(ex, q);
                return;
            case "/cookies":
                if (signed(ex, q.get("client"))) {
                    // These are fresh random values on each call, so they are not sessions that
                    // any real service issued or would accept.
                    json(ex, map("tiktok_cookies", "sessionid=" + token() + "; sid_tt=" + token(),
                            "musically_cookies", "sessionid=" + token() + "; sid_tt=" + token()));
                }
                return;
            case "/promote":
                send(ex, 200, "text/html; charset=utf-8", promote().getBytes(StandardCharsets.UTF_8));
                return;
            case "/aweme/v1/feed/":
                feed(ex, intOf(q.get("count"), 6));
                return;
            case "/aweme/v1/aweme/detail/":
                Data.Video video = data.video(q.get("aweme_id"));
                json(ex, video == null ? map("status_code", 2053, "status_msg", "This video is unavailable")
                        : map("status_code", 0, "aweme_detail", aweme(video)));
                return;
            case "/aweme/v1/user/":
                Data.User user = data.user(q.get("user_id"));
                json(ex, user == null ? map("status_code", 2061, "status_msg", "User does not exist")
                        : map("status_code", 0, "user", user(user)));
                return;
            case "/aweme/v1/aweme/post/":
                page(ex, q, data.posts(q.get("user_id")), "max_cursor", "aweme_list", this::aweme, false);
                return;
            case "/aweme/v1/aweme/favorite/":
                page(ex, q, data.liked(q.get("user_id")), "max_cursor", "aweme_list", this::aweme, false);
                return;
            case "/aweme/v1/music/aweme/":
                page(ex, q, Data.popular(data.withMusic(q.get("music_id"))), "cursor", "aweme_list", this::aweme, false);
                return;
            case "/aweme/v1/music/fresh/aweme/":
                page(ex, q, Data.latest(data.withMusic(q.get("music_id"))), "cursor", "aweme_list", this::aweme, false);
                return;
            case "/aweme/v1/challenge/aweme/":
                page(ex, q, Data.popular(data.withTag(q.get("ch_id"))), "cursor", "aweme_list", this::aweme, false);
                return;
            case "/aweme/v1/challenge/fresh/aweme/":
                page(ex, q, Data.latest(data.withTag(q.get("ch_id"))), "cursor", "aweme_list", this::aweme, false);
                return;
            case "/aweme/v1/discover/search/":
                page(ex, q, search(data.users, q, u -> u.nickname + "\n" + u.uniqueId), "cursor", "user_list",
                        u -> map("user_info", user(u)), false);
                return;
            case "/aweme/v1/music/search/":
                page(ex, q, search(data.music, q, m -> m.title + "\n" + m.author), "cursor", "music", this::music, true);
                return;
            case "/aweme/v1/challenge/search/":
                page(ex, q, search(data.hashtags, q, t -> t.name), "cursor", "challenge_list",
                        t -> map("challenge_info", tag(t)), false);
                return;
            case "/aweme/v1/play/":
                // Like the real play address: a redirect to the file, keeping the watermark choice.
                Data.Video played = data.video(q.get("video_id"));
                if (played == null) {
                    send(ex, 404, "text/plain", "no such video");
                } else {
                    redirect(ex, file(played) + "?watermark=" + ("1".equals(q.get("watermark")) ? 1 : 0));
                }
                return;
            default:
                other(ex, path, q);
        }
    }

    /** Update check, media files and short links: the paths that carry an id. */
    private void other(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String name = path.substring(path.lastIndexOf('/', path.length() - 2) + 1).replaceAll("/$", "");
        String id = name.replaceAll("\\.[a-z0-9]+$", "");
        if (path.startsWith("/update/")) {
            Notice notice = settings.updates.get(name);
            if (settings.updateBody != null) {
                send(ex, 200, "text/html; charset=utf-8", settings.updateBody);
            } else if (notice == null) {
                send(ex, 200, "text/plain; charset=utf-8", "noupdate");
            } else {
                json(ex, map("msg", notice.msg, "url", notice.url));
            }
        } else if (path.startsWith("/media/avatar/") && data.user(id) != null) {
            send(ex, 200, "image/png", png("avatar " + id));
        } else if (path.startsWith("/media/cover/") && data.video(id) != null) {
            send(ex, 200, "image/png", png("cover " + id));
        } else if (path.startsWith("/media/music/") && data.music(id) != null) {
            send(ex, 200, "image/png", png("music " + id));
        } else if (path.startsWith("/media/video/") && data.video(id) != null) {
            send(ex, 200, "video/mp4", mp4(id, "1".equals(q.get("watermark"))));
        } else if (path.startsWith("/media/text/") && data.video(id) != null) {
            send(ex, 200, "text/plain; charset=utf-8", "Video " + id + " is being processed, try again later.");
        } else if (path.startsWith("/s/") && data.shortLink(name) != null) {
            Data.ShortLink link = data.shortLink(name);
            redirect(ex, link.video != null ? shareUrl(data.video(link.video)) : userShareUrl(link.user));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    // ---- app server ----

    private void config(HttpExchange ex, Map<String, String> q) throws IOException {
        if (settings.refuseConfig != 0) {
            send(ex, settings.refuseConfig, "text/plain", "config refused");
            return;
        }
        if (!signed(ex, q.get("client"))) {
            return;
        }
        JsonObject config = data.config.deepCopy();
        // Both hosts name this server rather than the video service's own hosts, so the app's
        // video-API requests come back here.
        config.addProperty("tiktok_host", base());
        config.addProperty("musically_host", base());
        // The server listens only on loopback, so this is always a loopback address and never the
        // client's own network address.
        config.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
        config.addProperty("is_ghost", settings.isGhost);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(config));
    }

    /**
     * Checks a POST body {signature, time, ...}: the signature must be the lowercase hex SHA-256 of
     * "<client>:<time>" and time (unix seconds) within MAX_SKEW of now. Otherwise answers 403 itself
     * and returns false.
     */
    private boolean signed(HttpExchange ex, String client) throws IOException {
        boolean ok = false;
        if ("POST".equals(ex.getRequestMethod()) && client != null) {
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject post = new JsonParser().parse(body).getAsJsonObject();
                String time = post.get("time").getAsString();
                ok = Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(time)) <= MAX_SKEW
                        && sha256(client + ":" + time).equals(post.get("signature").getAsString());
            } catch (RuntimeException e) {
                ok = false;
            }
        }
        if (!ok) {
            send(ex, 403, "text/plain", "bad signature");
        }
        return ok;
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    /** The creators (users with videos) and the hashtags, as a small HTML page. */
    private String promote() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>Creators</h3><ul>");
        for (Data.User u : data.users) {
            int posts = data.posts(u.uid).size();
            if (posts > 0) {
                html.append("<li><img src=\"").append(avatar(u)).append("\" width=\"32\" height=\"32\"> <a href=\"")
                        .append(userShareUrl(u.uid)).append("\">").append(escape(u.nickname)).append("</a> @")
                        .append(escape(u.uniqueId)).append(" &middot; ").append(posts).append(" videos</li>");
            }
        }
        html.append("</ul><h3>Hashtags</h3><ul>");
        for (Data.Tag t : data.hashtags) {
            html.append("<li>#").append(escape(t.name)).append(" &middot; ").append(data.withTag(t.id).size()).append(" videos</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- video API ----

    /** Endless: each request takes the next count videos, wrapping round the list. */
    private void feed(HttpExchange ex, int count) throws IOException {
        // One counter is shared by every client and there is no per-user choice. With 10 videos
        // and count 6, one call gets indexes 0–5, and the next call from any client gets 6–9 and
        // then 0–1; has_more stays 1 and both cursors stay 0, so the feed never ends.
        int start = feedPosition.getAndAdd(count);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(aweme(data.videos.get(Math.floorMod(start + i, data.videos.size()))));
        }
        json(ex, map("status_code", 0, "aweme_list", list, "has_more", 1, "min_cursor", 0, "max_cursor", 0));
    }

    /**
     * Offset paging: the cursor parameter (max_cursor or cursor) is the offset of the page, count (at most pageLimit) its
     * size; the answer carries the next offset under the same key and has_more as 1/0 (or a JSON
     * boolean when boolMore).
     */
    private <T> void page(HttpExchange ex, Map<String, String> q, List<T> all, String cursorKey, String listKey,
                          Function<T, Object> toJson, boolean boolMore) throws IOException {
        int from = Math.max(0, Math.min(intOf(q.get(cursorKey), 0), all.size()));
        int count = Math.max(0, intOf(q.get("count"), 20));
        int to = Math.min(all.size(), from + (settings.pageLimit > 0 ? Math.min(count, settings.pageLimit) : count));
        List<Object> list = all.subList(from, to).stream().map(toJson).collect(Collectors.toList());
        boolean more = to < all.size();
        json(ex, map("status_code", 0, listKey, list, cursorKey, to, "has_more", boolMore ? (Object) more : (Object) (more ? 1 : 0)));
    }

    /** Entries whose text contains the keyword, ignoring case and a leading '@' or '#'. */
    private static <T> List<T> search(List<T> list, Map<String, String> q, Function<T, String> text) {
        String keyword = q.getOrDefault("keyword", "").toLowerCase().replaceFirst("^[@#]", "");
        Predicate<T> matches = t -> text.apply(t).toLowerCase().contains(keyword);
        return list.stream().filter(matches).collect(Collectors.toList());
    }

    private Map<String, Object> aweme(Data.Video v) {
        Data.User author = data.user(v.author);
        String file = file(v);
        String play = base() + "/aweme/v1/play/?video_id=" + v.id;
        List<Object> extras = new ArrayList<>();
        for (Data.Link l : v.links) {
            extras.add(l.user != null ? map("start", l.start, "end", l.end, "type", 0, "user_id", l.user.uid)
                    : map("start", l.start, "end", l.end, "type", 1, "hashtag_id", l.tag.id, "hashtag_name", l.tag.name));
        }
        List<Object> chas = data.tagsOf(v).stream().map(t -> {
            Map<String, Object> cha = tag(t);
            cha.put("is_challenge", 1);
            return cha;
        }).collect(Collectors.toList());
        Object cover = urls(base() + "/media/cover/" + v.id + ".png");
        // Every video gets the same 540x960 size, 15000 ms duration and bit rates, whatever its
        // file holds, and the served file has no frames at all.
        Map<String, Object> video = map("width", 540, "height", 960, "ratio", "540p", "duration", 15000,
                "has_watermark", true, "is_h265", 0, "cover", cover, "origin_cover", cover, "dynamic_cover", cover,
                // Each address: a plain file URL (picked for playback) and an /aweme/ URL whose
                // trailing &watermark= the app replaces with the user's choice.
                "play_addr", addr(v.id, file, play + "&watermark=0"),
                "play_addr_h264", addr(v.id, file, play + "&watermark=0"),
                "download_addr", addr(v.id, file + "?watermark=1", play + "&watermark=1"),
                // Only a watermarked file here, so this gear offers no watermark-free download.
                "has_download_suffix_logo_addr", true, "download_suffix_logo_addr", addr(v.id, file + "?watermark=1"),
                "bit_rate", Arrays.asList(
                        map("gear_name", "normal_720_0", "quality_type", 10, "bit_rate", 1500000, "is_h265", 0,
                                "play_addr", addr(v.id, file + "?br=720", play + "&ratio=720p&watermark=0")),
                        map("gear_name", "normal_540_0", "quality_type", 20, "bit_rate", 800000, "is_h265", 0,
                                "play_addr", addr(v.id, file + "?br=540", play + "&ratio=540p&watermark=0"))));
        return map("aweme_id", v.id, "desc", v.desc, "create_time", v.time, "author_user_id", Long.parseLong(author.uid),
                "aweme_type", 0, "region", author.region, "author", user(author), "music", music(data.music(v.music)),
                "share_url", shareUrl(v), "share_info", map("share_url", shareUrl(v)), "text_extra", extras, "cha_list", chas,
                "statistics", map("aweme_id", v.id, "digg_count", v.digg, "comment_count", v.comments, "share_count", v.shares),
                "video", video);
    }

    /** Profile fields plus counts computed from the videos and likes; also used as a video's author. */
    private Map<String, Object> user(Data.User u) {
        List<Data.Video> posts = data.posts(u.uid);
        Object avatar = urls(avatar(u));
        return map("uid", u.uid, "short_id", u.shortId, "unique_id", u.uniqueId, "nickname", u.nickname,
                "signature", u.signature, "birthday", u.birthday, "gender", u.gender, "location", u.location,
                "city", u.city, "province", u.province, "country", u.country, "region", u.region, "ins_id", u.insId,
                "youtube_channel_title", u.youtubeChannelTitle, "youtube_channel_id", u.youtubeChannelId,
                "following_count", u.followingCount, "follower_count", u.followerCount, "aweme_count", posts.size(),
                "favoriting_count", data.liked(u.uid).size(), "total_favorited", posts.stream().mapToInt(v -> v.digg).sum(),
                "avatar_thumb", avatar, "avatar_medium", avatar, "avatar_larger", avatar,
                "share_info", map("share_url", userShareUrl(u.uid)));
    }

    private Map<String, Object> music(Data.Music m) {
        Data.User owner = data.user(m.owner);
        return map("id_str", m.id, "title", m.title, "author", m.author, "owner_id", owner.uid,
                "owner_handle", owner.uniqueId, "owner_nickname", owner.nickname, "user_count", data.withMusic(m.id).size(),
                "cover_thumb", urls(base() + "/media/music/" + m.id + ".png"));
    }

    private Map<String, Object> tag(Data.Tag t) {
        List<Data.Video> videos = data.withTag(t.id);
        return map("cid", t.id, "cha_name", t.name, "desc", t.desc, "type", 1,
                "user_count", (int) videos.stream().map(v -> v.author).distinct().count(), "view_count", videos.size());
    }

    private String file(Data.Video v) {
        return base() + (v.file != null ? v.file : "/media/video/" + v.id + ".mp4");
    }

    private String avatar(Data.User u) {
        return base() + "/media/avatar/" + u.uid + ".png";
    }

    private String shareUrl(Data.Video v) {
        return "https://www.tiktok.com/@" + data.user(v.author).uniqueId + "/video/" + v.id;
    }

    private static String userShareUrl(String uid) {
        return "https://www.tiktok.com/user/" + uid;
    }

    private static Map<String, Object> addr(String uri, String... urls) {
        return map("uri", uri, "url_list", Arrays.asList(urls));
    }

    private static Map<String, Object> urls(String url) {
        return map("url_list", Arrays.asList(url));
    }

    // ---- media ----

    /** A 32x32 PNG of one colour chosen by the key. */
    static byte[] png(String key) throws IOException {
        // A plain colour square, not a picture. The hue comes from the low 16 bits of the key's
        // hashCode, so the same avatar, cover or music id always gets the same colour.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * An ftyp box and a free box of bytes seeded by the id: 4096 bytes, or 4608 marked "WATERMARK"
     * for the watermarked file.
     */
    static byte[] mp4(String id, boolean watermark) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Only an ftyp box and a free box are written, with no moov or mdat, so no player can
        // decode this the way it decodes a real mp4. The ftyp box takes 24 bytes: size, 'ftyp',
        // brand 'isom', minor version and two compatible brands. Without a watermark, the free box
        // then takes 4096 − 24 = 4072 bytes: 8 for its own header and the rest for the label and
        // seeded filler.
        out.writeInt(24);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isommp41");
        int free = (watermark ? 4608 : 4096) - 24;
        byte[] label = ("stand-in video " + id + (watermark ? " WATERMARK" : "")).getBytes(StandardCharsets.UTF_8);
        byte[] filler = new byte[free - 8 - label.length];
        new Random(id.hashCode()).nextBytes(filler);
        out.writeInt(free);
        out.writeBytes("free");
        out.write(label);
        out.write(filler);
        return bytes.toByteArray();
    }

    // ---- HTTP helpers ----

    /**
     * Parses a raw query. Keys without "=" map to "". Values are percent-decoded where they can be
     * ('+' stays '+'), and kept as sent where they can't, since some keywords arrive unencoded.
     */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                q.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A map of the key/value pairs in order; null values are left out of the JSON. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the body with Content-Type and Content-Length; HEAD requests get the headers only. */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }
}
