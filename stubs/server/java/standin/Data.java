/*
 * Stand-in data for the app's own server and the video service's API: the contents of the class
 * path resource standin/data.json (users, music, hashtags, videos, likes, short links and the fixed
 * part of the served config), with the lookups and orderings StandInServer answers from.
 */
package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Read once by {@link #load()}; never changed afterwards. JSON keys are the field names in
 * lower_case_with_underscores.
 */
final class Data {

    static final class User {
        String uid, shortId, uniqueId, nickname, signature, birthday, location, city, province, country, region;
        String insId, youtubeChannelTitle, youtubeChannelId;
        int gender, followingCount, followerCount;
    }

    static final class Music {
        String id, title, author, owner;
    }

    static final class Tag {
        String id, name, desc;
    }

    static final class Video {
        String id, author, music, desc;
        /** Media path the video's addresses point at; null means /media/video/<id>.mp4. */
        String file;
        long time;
        int digg, comments, shares;
        /** The @user and #hashtag links found in desc, in order. */
        transient List<Link> links;
    }

    /** One text_extra entry: [start, end) of desc covers "@uniqueId" (user set) or "#name" (tag set). */
    static final class Link {
        final int start, end;
        final User user;
        final Tag tag;

        Link(int start, int end, User user, Tag tag) {
            this.start = start;
            this.end = end;
            this.user = user;
            this.tag = tag;
        }
    }

    static final class ShortLink {
        String code, video, user;
    }

    private static final Pattern TOKEN = Pattern.compile("([@#])([\\w.]*\\w)");

    JsonObject config;
    List<User> users;
    List<Music> music;
    List<Tag> hashtags;
    List<Video> videos;
    /** uid -> ids of the videos that user liked, most recent like first. */
    Map<String, List<String>> likes;
    List<ShortLink> shortLinks;

    static Data load() throws IOException {
        try (Reader reader = new InputStreamReader(Data.class.getResourceAsStream("/standin/data.json"), StandardCharsets.UTF_8)) {
            Data data = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                    .fromJson(reader, Data.class);
            for (Video v : data.videos) {
                v.links = data.linksOf(v.desc);
            }
            return data;
        }
    }

    /**
     * Finds "@uniqueId" and "#name" tokens that name a known user or hashtag; others stay plain text.
     */
    private List<Link> linksOf(String desc) {
        List<Link> links = new ArrayList<>();
        Matcher m = TOKEN.matcher(desc);
        while (m.find()) {
            boolean mention = m.group(1).equals("@");
            User user = mention ? first(users, u -> u.uniqueId.equalsIgnoreCase(m.group(2))) : null;
            Tag tag = mention ? null : first(hashtags, t -> t.name.equalsIgnoreCase(m.group(2)));
            if (user != null || tag != null) {
                links.add(new Link(m.start(), m.end(), user, tag));
            }
        }
        return links;
    }

    private static <T> T first(List<T> list, java.util.function.Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    User user(String uid) {
        return first(users, u -> u.uid.equals(uid));
    }

    Music music(String id) {
        return first(music, m -> m.id.equals(id));
    }

    Tag tag(String id) {
        return first(hashtags, t -> t.id.equals(id));
    }

    Video video(String id) {
        return first(videos, v -> v.id.equals(id));
    }

    ShortLink shortLink(String code) {
        return first(shortLinks, s -> s.code.equals(code));
    }

    /** The distinct hashtags linked from a video's description. */
    Set<Tag> tagsOf(Video v) {
        return v.links.stream().filter(l -> l.tag != null).map(l -> l.tag).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** A user's own videos, newest first. */
    List<Video> posts(String uid) {
        return latest(videos.stream().filter(v -> v.author.equals(uid)).collect(Collectors.toList()));
    }

    /** The videos a user liked, in the order of the likes table. */
    List<Video> liked(String uid) {
        return likes.getOrDefault(uid, new ArrayList<>()).stream().map(this::video).filter(v -> v != null).collect(Collectors.toList());
    }

    List<Video> withMusic(String id) {
        return videos.stream().filter(v -> v.music.equals(id)).collect(Collectors.toList());
    }

    List<Video> withTag(String id) {
        return videos.stream().filter(v -> tagsOf(v).contains(tag(id))).collect(Collectors.toList());
    }

    /** Most liked first. */
    static List<Video> popular(List<Video> list) {
        return list.stream().sorted(Comparator.comparingInt((Video v) -> v.digg).reversed()).collect(Collectors.toList());
    }

    /** Newest first. */
    static List<Video> latest(List<Video> list) {
        return list.stream().sorted(Comparator.comparingLong((Video v) -> v.time).reversed()).collect(Collectors.toList());
    }
}
