// Stand-in backend for the app's `.example` hosts: communities and their posts (list by key, add with a picture, likes, talent ranking).
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The owner of the posts. Communities come from seed.json "communities" ([{id, name, data: [teams
 * {id, name, icon}]}]; a team's post_count is counted here), the posts of the teams from "posts"
 * ({id, community_id = the team, user_id, nickname, icon, content, image, likes, likes_json:
 * "[{user_id, nickname}]", created_at in epoch seconds, comment_count}). The {type: "post"} items
 * found anywhere under "feed" are posts too (in no team), so their likes work the same way.
 * Posts go out as the app's GraphicPost: type "post", created_at in ms, key = created_at (paging).
 */
final class Posts {

    /** The instance serving each running server, for the other post endpoints (PostComments). */
    private static final Map<StubServer, Posts> running = new WeakHashMap<>();

    /** A page when the app sends no limit. */
    private static final int PAGE_SIZE = 20;

    private final JsonArray communities;
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();  // post id -> post
    private final Map<String, Long> likes = new HashMap<>();          // post id -> like count
    private final Map<String, Set<String>> likers = new HashMap<>();  // post id -> user ids that liked it
    private final Map<String, byte[]> uploads = new HashMap<>();      // path of an uploaded picture -> its bytes
    private long nextId = 1;
    private long lastCreated;
    private StubServer server;

    Posts(JsonObject seed) {
        collect(seed.get("feed"));
        communities = seed.has("communities") ? seed.getAsJsonArray("communities").deepCopy() : new JsonArray();
        if (seed.has("posts")) {
            for (JsonElement e : seed.getAsJsonArray("posts")) {
                JsonObject p = e.getAsJsonObject();
                if (p.has("id")) {
                    JsonObject post = p.deepCopy();
                    post.addProperty("created_at", post.get("created_at").getAsLong() * 1000L);
                    put(post);
                }
            }
        }
        for (String id : posts.keySet()) {
            nextId = Math.max(nextId, Long.parseLong(id) + 1);
        }
        // The seeded comments (PostComments' "post_comments") give the posts' first previews.
        if (seed.has("post_comments")) {
            for (JsonElement e : seed.getAsJsonArray("post_comments")) {
                JsonObject c = e.getAsJsonObject();
                if (c.has("post_id")) {
                    List<JsonObject> list = new ArrayList<>();
                    for (JsonElement comment : c.getAsJsonArray("comments")) {
                        JsonObject copy = comment.getAsJsonObject().deepCopy();
                        copy.addProperty("created_at", copy.get("created_at").getAsLong() * 1000L);
                        list.add(copy);
                    }
                    list.sort((x, y) -> Long.compare(y.get("id").getAsLong(), x.get("id").getAsLong()));
                    setCommentItems(c.get("post_id").getAsLong(), list);
                }
            }
        }
    }

    void register(StubServer s) {
        synchronized (running) {
            running.put(s, this);
        }
        server = s;
        s.route("POST", "/lboard/post/like", this::like);
        s.route("GET", "/lboard/community/list", this::communityList);
        s.route("GET", "/lboard/post/list", this::postList);
        s.route("GET", "/lboard/post/content/people", this::people);
        s.route("POST", "/lboard/post/add", this::add);
        s.route("POST", "/extra/image/upload", this::upload);
    }

    static Posts of(StubServer s) {
        synchronized (running) {
            return running.get(s);
        }
    }

    /** The post with this id (its likes and comment_count current), or null. */
    JsonObject post(long id) {
        JsonObject p = posts.get(String.valueOf(id));
        if (p != null) {
            p.addProperty("likes", likes.get(String.valueOf(id)));
        }
        return p;
    }

    /** The posts of a user, as they are now (likes current; removed ones gone). */
    List<JsonObject> postsOf(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (p.has("user_id") && userId.equals(p.get("user_id").getAsString())) {
                out.add(post(p.get("id").getAsLong()));
            }
        }
        return out;
    }

    /** Drops a post (from its community's list too); false if there was none. */
    boolean removePost(long id) {
        String key = String.valueOf(id);
        likes.remove(key);
        likers.remove(key);
        return posts.remove(key) != null;
    }

    /** Adds delta to a post's comment_count (never below 0). */
    void addComments(long postId, int delta) {
        JsonObject p = posts.get(String.valueOf(postId));
        if (p != null) {
            int n = p.has("comment_count") ? p.get("comment_count").getAsInt() : 0;
            p.addProperty("comment_count", Math.max(0, n + delta));
        }
    }

    /**
     * The post's comments newest first, after a change: the first two are its comment_item (the
     * previews a list row shows next to comment_count).
     */
    void setCommentItems(long postId, List<JsonObject> newestFirst) {
        JsonObject p = posts.get(String.valueOf(postId));
        if (p != null) {
            JsonArray items = new JsonArray();
            for (JsonObject c : newestFirst.subList(0, Math.min(2, newestFirst.size()))) {
                items.add(c.deepCopy());
            }
            p.add("comment_item", items);
        }
    }

    /** GET /lboard/community/list: data = {body: communities}, each team with its post_count. */
    private Object communityList(StubServer.Req req) {
        JsonArray body = communities.deepCopy();
        for (JsonElement c : body) {
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("data")) {
                JsonObject team = t.getAsJsonObject();
                team.addProperty("post_count", ofTeam(team.get("id").getAsString()).size());
            }
        }
        JsonObject data = new JsonObject();
        data.add("body", body);
        return data;
    }

    /**
     * GET /lboard/post/list?community_id=&limit=&key=: data = {count, list}, the team's posts newest
     * first; with a key only those older than it (the key of the last post shown), at most limit.
     */
    private Object postList(StubServer.Req req) throws StubServer.ApiError {
        List<JsonObject> all = ofTeam(team(req.need("community_id")));
        String key = req.param("key");
        int limit = req.param("limit") == null ? PAGE_SIZE : Integer.parseInt(req.param("limit"));
        JsonArray list = new JsonArray();
        for (JsonObject p : all) {
            if (list.size() < limit && (key == null || key.isEmpty()
                    || p.get("created_at").getAsLong() < Long.parseLong(key))) {
                list.add(out(p));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", all.size());
        data.add("list", list);
        return data;
    }

    /**
     * GET /lboard/post/content/people?community_id=&user_id=: data = {users, mine}. users is the
     * team's talent ranking (authors by the likes of their posts there: avatar, nickname,
     * sum_likes, user_rank from 1); mine is the user's own row (user_rank 0 = not ranked), only
     * when a user_id is sent.
     */
    private Object people(StubServer.Req req) throws StubServer.ApiError {
        Map<String, JsonObject> byUser = new LinkedHashMap<>();
        for (JsonObject p : ofTeam(team(req.need("community_id")))) {
            String uid = str(p, "user_id");
            JsonObject u = byUser.get(uid);
            if (u == null) {
                u = new JsonObject();
                u.addProperty("user_id", uid);
                u.addProperty("nickname", str(p, "nickname"));
                u.addProperty("avatar", str(p, "icon"));
                u.addProperty("sum_likes", 0L);
                byUser.put(uid, u);
            }
            u.addProperty("sum_likes", u.get("sum_likes").getAsLong() + likes.get(str(p, "id")));
        }
        List<JsonObject> ranked = new ArrayList<>(byUser.values());
        ranked.sort((a, b) -> Long.compare(b.get("sum_likes").getAsLong(), a.get("sum_likes").getAsLong()));
        JsonArray users = new JsonArray();
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).addProperty("user_rank", i + 1);
            users.add(ranked.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        String me = req.param("user_id");
        if (me != null && !me.isEmpty()) {
            JsonObject mine = byUser.get(me);
            if (mine == null) {
                mine = new JsonObject();
                mine.addProperty("user_id", me);
                mine.addProperty("sum_likes", 0L);
                mine.addProperty("user_rank", 0);
            }
            data.add("mine", mine);
        }
        return data;
    }

    /**
     * POST form /lboard/post/add (user_id, pid = picture URL from the upload, content, did, token,
     * community_id): the token's user posts to the team; data = {post}. Neither text nor picture
     * is 10001.
     */
    private Object add(StubServer.Req req) throws StubServer.ApiError {
        JsonObject user = Accounts.of(server).userOf(req.need("token"));
        String team = team(req.need("community_id"));
        String content = req.param("content") == null ? "" : req.param("content").trim();
        String pid = req.param("pid") == null ? "" : req.param("pid");
        if (content.isEmpty() && pid.isEmpty()) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "Write something or add a picture");
        }
        JsonObject post = new JsonObject();
        post.addProperty("id", nextId++);
        post.addProperty("community_id", Long.parseLong(team));
        post.addProperty("user_id", str(user, "id"));
        post.addProperty("nickname", str(user, "name"));
        post.addProperty("icon", str(user, "avatar"));
        post.addProperty("content", content);
        post.addProperty("image", pid);
        post.addProperty("likes", 0L);
        post.addProperty("likes_json", "[]");
        post.addProperty("created_at", Math.max(System.currentTimeMillis(), lastCreated + 1));
        post.addProperty("comment_count", 0);
        put(post);
        JsonObject data = new JsonObject();
        data.add("post", out(post));
        return data;
    }

    /**
     * POST multipart /extra/image/upload (token, image): keeps the picture and serves it at the
     * returned URL; data = {pid: that URL}.
     */
    private Object upload(StubServer.Req req) throws StubServer.ApiError {
        Accounts.of(server).userOf(req.part("token") == null ? "" : req.part("token").trim());
        final byte[] bytes = req.partBytes("image");
        if (bytes == null || bytes.length == 0) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "missing image");
        }
        String path = "/upload/post/" + (uploads.size() + 1) + ".png";
        uploads.put(path, bytes);
        server.route("GET", path, r -> bytes);
        JsonObject data = new JsonObject();
        data.addProperty("pid", "http://static.club.example" + path);
        return data;
    }

    /**
     * POST form /lboard/post/like (id, user_id): data = {id, likes}. A user's like counts once (a
     * second one is errno 10001) and puts the user in the post's likes_json; a guest (empty user_id)
     * is not known again, so each of its likes counts.
     */
    private Object like(StubServer.Req req) throws StubServer.ApiError {
        String id = req.need("id");
        if (!likes.containsKey(id)) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "no such post");
        }
        String userId = req.param("user_id");
        if (userId != null && !userId.isEmpty()) {
            if (!likers.get(id).add(userId)) {
                throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "You already liked this post");
            }
            JsonObject post = posts.get(id);
            JsonArray liked = likedOf(post);
            JsonObject u = new JsonObject();
            u.addProperty("user_id", userId);
            liked.add(u);
            post.addProperty("likes_json", liked.toString());
        }
        likes.put(id, likes.get(id) + 1);
        JsonObject data = new JsonObject();
        data.addProperty("id", Long.parseLong(id));
        data.addProperty("likes", likes.get(id));
        return data;
    }

    /** The id of a known team; anything else is 10001. */
    private String team(String id) throws StubServer.ApiError {
        for (JsonElement c : communities) {
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("data")) {
                if (id.equals(t.getAsJsonObject().get("id").getAsString())) {
                    return id;
                }
            }
        }
        throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "no such community");
    }

    /** The team's posts, newest first. */
    private List<JsonObject> ofTeam(String team) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (p.has("community_id") && team.equals(p.get("community_id").getAsString())) {
                list.add(p);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
        return list;
    }

    /** A post as the app reads it (GraphicPost). */
    private JsonObject out(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.addProperty("type", "post");
        o.addProperty("key", String.valueOf(p.get("created_at").getAsLong()));
        o.addProperty("likes", likes.get(str(p, "id")));
        if (!o.has("comment_item")) {
            o.add("comment_item", new JsonArray());
        }
        return o;
    }

    private void put(JsonObject post) {
        String id = str(post, "id");
        posts.put(id, post);
        likes.put(id, post.has("likes") ? post.get("likes").getAsLong() : 0L);
        Set<String> users = new HashSet<>();
        for (JsonElement u : likedOf(post)) {
            users.add(u.getAsJsonObject().get("user_id").getAsString());
        }
        likers.put(id, users);
        if (post.has("created_at")) {
            lastCreated = Math.max(lastCreated, post.get("created_at").getAsLong());
        }
    }

    private static JsonArray likedOf(JsonObject post) {
        String json = str(post, "likes_json");
        return json.startsWith("[") ? JsonParser.parseString(json).getAsJsonArray() : new JsonArray();
    }

    private void collect(JsonElement e) {
        if (e == null) {
            return;
        }
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                collect(child);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("type") && o.get("type").isJsonPrimitive()
                    && "post".equals(o.get("type").getAsString()) && o.has("id")) {
                put(o.deepCopy());
                return;
            }
            for (Map.Entry<String, JsonElement> child : o.entrySet()) {
                collect(child.getValue());
            }
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
