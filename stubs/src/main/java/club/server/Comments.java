// Stand-in backend for the app's `.example` hosts: comments of news items (count, list by key, new comment, picture upload) and a comment's replies, likes and deletion.
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The comments of each item ("ref_type"_"ref_id"), newest first, seeded from seed.json "news"
 * ({id, type, title, ..., comments: [...], banned_users: [user ids barred from commenting on it]}).
 * A comment is {id, key, user_id, nickname, icon, content, image, created_at (s), likes_count,
 * subcomments_count, comment_item, ref_id, ref_type, ref_title, ref_orig_url}; its key pages the list.
 * A seeded comment's comment_item holds all its replies ({id, key, content, owner_id, owner_name,
 * owner_avatar, created_at (ms), reply_id (the user replied to), reply_name}, newest first); the
 * comment then carries the first two as comment_item, their number as subcomments_count and its
 * likers as comment_likes (a JSON string: [{user_id, nickname, avatar}]).
 */
final class Comments {

    /** The error of a barred user; the app knows it by this code and the word "banned" in the text. */
    static final int BANNED = 20001;

    private final Map<String, List<JsonObject>> comments = new HashMap<>();   // "type_id" -> newest first
    private final Map<String, List<String>> banned = new HashMap<>();         // "type_id" -> user ids
    private final Map<Long, List<JsonObject>> replies = new HashMap<>();      // comment id -> replies, newest first
    private final Map<Long, Set<String>> likers = new HashMap<>();            // comment id -> user ids that liked it
    private final Map<String, JsonObject> users = new HashMap<>();            // seeded user id -> user
    private long nextId = 1;
    private int uploads = 0;
    private StubServer server;

    Comments(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject item = e.getAsJsonObject();
            String ref = item.get("type").getAsString() + "_" + item.get("id").getAsLong();
            List<JsonObject> list = list(ref);
            for (JsonElement c : item.getAsJsonArray("comments")) {
                JsonObject comment = c.getAsJsonObject().deepCopy();
                list.add(comment);
                nextId = Math.max(nextId, comment.get("id").getAsLong() + 1);
                seedThread(item, comment);
            }
            List<String> users = new ArrayList<>();
            if (item.has("banned_users")) {
                for (JsonElement u : item.getAsJsonArray("banned_users")) {
                    users.add(u.getAsString());
                }
            }
            banned.put(ref, users);
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("id").getAsString(), u.getAsJsonObject());
        }
    }

    /** Fills a seeded comment's item fields when left out and takes its replies out of comment_item. */
    private void seedThread(JsonObject item, JsonObject comment) {
        if (!comment.has("ref_id")) {
            comment.addProperty("ref_id", item.get("id").getAsLong());
            comment.addProperty("ref_type", item.get("type").getAsString());
            comment.addProperty("ref_title", item.get("title").getAsString());
        }
        List<JsonObject> rs = new ArrayList<>();
        if (comment.has("comment_item")) {
            for (JsonElement r : comment.getAsJsonArray("comment_item")) {
                rs.add(r.getAsJsonObject());
                nextId = Math.max(nextId, r.getAsJsonObject().get("id").getAsLong() + 1);
            }
        }
        long id = comment.get("id").getAsLong();
        replies.put(id, rs);
        likers.put(id, new LinkedHashSet<String>());
        refresh(comment);
    }

    void register(StubServer s) {
        server = s;
        s.route("GET", "/lcomment/count", this::count);
        s.route("GET", "/lcomment/list", this::list);
        s.route("POST", "/lcomment/new", this::newComment);
        s.route("POST", "/lcomment/image/upload", this::upload);
        s.route("GET", "/lcomment/detail", this::detail);
        s.route("GET", "/lcomment/detail/list", this::replyList);
        s.route("POST", "/lcomment/like", this::like);
        s.route("POST", "/lcomment/delete", this::delete);
        s.route("POST", "/lcomment/subcomment/new", this::newReply);
    }

    /** GET /lcomment/count?ref_id=&ref_type=: data.count. */
    private Object count(StubServer.Req req) throws StubServer.ApiError {
        JsonObject data = new JsonObject();
        data.addProperty("count", list(ref(req)).size());
        return data;
    }

    /**
     * GET /lcomment/list?ref_id=&ref_type=&limit=[&key=]: data = {count, has_more, comments}, the
     * comments after the one with that key (none: from the newest), at most limit (default 20).
     */
    private Object list(StubServer.Req req) throws StubServer.ApiError {
        List<JsonObject> all = list(ref(req));
        int limit = req.param("limit") == null ? 20 : Integer.parseInt(req.param("limit"));
        int from = 0;
        String key = req.param("key");
        if (key != null && !key.isEmpty()) {
            for (int i = 0; i < all.size(); i++) {
                if (key.equals(all.get(i).get("key").getAsString())) {
                    from = i + 1;
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && page.size() < limit; i++) {
            page.add(all.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", all.size());
        data.addProperty("has_more", from + page.size() < all.size());
        data.add("comments", page);
        return data;
    }

    /**
     * POST form /lcomment/new (user_id, pid, content, ref_id, ref_type, ref_title, ref_orig_url,
     * token): a comment with text or a picture (pid = its URL), listed first from then on. A user
     * barred from the item gets errno 20001.
     */
    private Object newComment(StubServer.Req req) throws StubServer.ApiError {
        JsonObject user = user(req);
        String userId = user.get("id").getAsString();
        String ref = ref(req);
        String content = req.param("content") == null ? "" : req.param("content");
        String pid = req.param("pid") == null ? "" : req.param("pid");
        if (content.trim().isEmpty() && pid.isEmpty()) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "The comment is empty");
        }
        if (banned.getOrDefault(ref, new ArrayList<String>()).contains(userId)) {
            throw new StubServer.ApiError(BANNED, "You are banned from commenting on this page");
        }
        long id = nextId++;
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("key", String.valueOf(id));
        c.addProperty("user_id", userId);
        c.addProperty("nickname", user.get("name").getAsString());
        c.addProperty("icon", user.get("avatar").getAsString());
        c.addProperty("content", content);
        c.addProperty("image", pid);
        c.addProperty("created_at", System.currentTimeMillis() / 1000L);
        c.addProperty("likes_count", 0);
        c.addProperty("subcomments_count", 0);
        c.add("comment_item", new JsonArray());
        c.addProperty("ref_id", Long.parseLong(req.need("ref_id")));
        c.addProperty("ref_type", req.need("ref_type"));
        c.addProperty("ref_title", req.param("ref_title"));
        c.addProperty("ref_orig_url", req.param("ref_orig_url"));
        replies.put(id, new ArrayList<JsonObject>());
        likers.put(id, new LinkedHashSet<String>());
        refresh(c);
        list(ref).add(0, c);
        JsonObject data = new JsonObject();
        data.add("comment", c.deepCopy());
        return data;
    }

    /** GET /lcomment/detail?comment_id=: data.body = {comment, comments_count (of its item)}. */
    private Object detail(StubServer.Req req) throws StubServer.ApiError {
        JsonObject c = comment(req);
        JsonObject body = new JsonObject();
        body.add("comment", c.deepCopy());
        body.addProperty("comments_count", list(c.get("ref_type").getAsString() + "_" + c.get("ref_id").getAsLong()).size());
        return body(body);
    }

    /**
     * GET /lcomment/detail/list?comment_id=&limit=[&key=]: data.body.subcomments, the comment's
     * replies after the one with that key (none: from the newest), at most limit (default 20).
     */
    private Object replyList(StubServer.Req req) throws StubServer.ApiError {
        List<JsonObject> all = replies.get(comment(req).get("id").getAsLong());
        int limit = req.param("limit") == null ? 20 : Integer.parseInt(req.param("limit"));
        int from = 0;
        String key = req.param("key");
        for (int i = 0; key != null && i < all.size(); i++) {
            if (key.equals(all.get(i).get("key").getAsString())) {
                from = i + 1;
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && page.size() < limit; i++) {
            page.add(all.get(i).deepCopy());
        }
        JsonObject body = new JsonObject();
        body.add("subcomments", page);
        return body(body);
    }

    /**
     * POST form /lcomment/like (user_id, comment_id): data = {id, likes_count}. A user's like counts
     * once (again: errno 10001 with the app's "already liked" text); a guest (no user_id) is not
     * known again, so each of its likes counts.
     */
    private Object like(StubServer.Req req) throws StubServer.ApiError {
        JsonObject c = comment(req);
        String userId = req.param("user_id");
        if (userId != null && !userId.isEmpty() && !likers.get(c.get("id").getAsLong()).add(userId)) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "You already liked this");
        }
        c.addProperty("likes_count", (c.has("likes_count") ? c.get("likes_count").getAsInt() : 0) + 1);
        refresh(c);
        JsonObject data = new JsonObject();
        data.addProperty("id", c.get("id").getAsLong());
        data.addProperty("likes_count", c.get("likes_count").getAsInt());
        return data;
    }

    /** POST form /lcomment/delete (comment_id, user_id, token): the token's own comment only, with its replies. */
    private Object delete(StubServer.Req req) throws StubServer.ApiError {
        JsonObject user = user(req);
        JsonObject c = comment(req);
        if (!user.get("id").getAsString().equals(c.get("user_id").getAsString())) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "You can only delete your own comment");
        }
        remove(c);
        JsonObject data = new JsonObject();
        data.addProperty("id", c.get("id").getAsLong());
        return data;
    }

    private void remove(JsonObject c) {
        long id = c.get("id").getAsLong();
        list(c.get("ref_type").getAsString() + "_" + c.get("ref_id").getAsLong()).remove(c);
        replies.remove(id);
        likers.remove(id);
    }

    /**
     * POST form /lcomment/subcomment/new (comment_id, user_id, reply_id?, content, did, token): a
     * reply to the comment, or to one of its repliers (reply_id = that user's id), listed first.
     * A user barred from the comment's item gets errno 20001.
     */
    private Object newReply(StubServer.Req req) throws StubServer.ApiError {
        JsonObject user = user(req);
        String userId = user.get("id").getAsString();
        JsonObject c = comment(req);
        String content = req.param("content") == null ? "" : req.param("content").trim();
        if (banned.getOrDefault(c.get("ref_type").getAsString() + "_" + c.get("ref_id").getAsLong(), new ArrayList<String>())
                .contains(userId)) {
            throw new StubServer.ApiError(BANNED, "You are banned from commenting on this page");
        }
        if (content.isEmpty()) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "The reply is empty");
        }
        List<JsonObject> thread = replies.get(c.get("id").getAsLong());
        String replyId = req.param("reply_id") == null ? "" : req.param("reply_id");
        String replyName = "";
        if (!replyId.isEmpty()) {
            replyName = replyId.equals(c.get("user_id").getAsString()) ? c.get("nickname").getAsString() : replyId;
            for (JsonObject r : thread) {
                if (replyId.equals(r.get("owner_id").getAsString())) {
                    replyName = r.get("owner_name").getAsString();
                }
            }
        }
        long id = nextId++;
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("key", String.valueOf(id));
        r.addProperty("content", content);
        r.addProperty("owner_id", userId);
        r.addProperty("owner_name", user.get("name").getAsString());
        r.addProperty("owner_avatar", user.get("avatar").getAsString());
        r.addProperty("created_at", System.currentTimeMillis());
        r.addProperty("reply_id", replyId);
        r.addProperty("reply_name", replyName);
        thread.add(0, r);
        refresh(c);
        JsonObject data = new JsonObject();
        data.add("subcomment", r.deepCopy());
        return data;
    }

    /** The comment of comment_id; one that is not (or no longer) there is 10001. */
    private JsonObject comment(StubServer.Req req) throws StubServer.ApiError {
        JsonObject c = topLevel(Long.parseLong(req.need("comment_id")));
        if (c == null) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "This comment no longer exists");
        }
        return c;
    }

    /** The news comment with this id, or null. */
    private JsonObject topLevel(long id) {
        for (List<JsonObject> list : comments.values()) {
            for (JsonObject c : list) {
                if (c.get("id").getAsLong() == id) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The news comment or reply with this id; neither is 10001. */
    JsonObject byId(long id) throws StubServer.ApiError {
        JsonObject c = topLevel(id);
        for (List<JsonObject> thread : replies.values()) {
            for (JsonObject r : thread) {
                if (c == null && r.get("id").getAsLong() == id) {
                    c = r;
                }
            }
        }
        if (c == null) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "This comment no longer exists");
        }
        return c;
    }

    /**
     * The user deletes a news comment of theirs (with its replies), or a reply of theirs, which then
     * leaves its thread; anyone else's is 10001.
     */
    void deleteById(String userId, long id) throws StubServer.ApiError {
        JsonObject c = byId(id);
        boolean reply = !c.has("user_id");
        if (!userId.equals(c.get(reply ? "owner_id" : "user_id").getAsString())) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "You can only delete your own comments");
        }
        if (!reply) {
            remove(c);
            return;
        }
        for (Map.Entry<Long, List<JsonObject>> e : replies.entrySet()) {
            if (e.getValue().remove(c)) {
                refresh(topLevel(e.getKey()));
                return;
            }
        }
    }

    /** Sets what a comment shows of its thread: the first two replies, their number and its likers. */
    private void refresh(JsonObject c) {
        long id = c.get("id").getAsLong();
        List<JsonObject> thread = replies.get(id);
        JsonArray preview = new JsonArray();
        for (int i = 0; i < thread.size() && i < 2; i++) {
            preview.add(thread.get(i).deepCopy());
        }
        c.add("comment_item", preview);
        c.addProperty("subcomments_count", thread.size());
        JsonArray liked = new JsonArray();
        for (String userId : likers.get(id)) {
            JsonObject u = new JsonObject();
            u.addProperty("user_id", userId);
            JsonObject known = users.get(userId);
            u.addProperty("nickname", known == null ? "" : known.get("name").getAsString());
            u.addProperty("avatar", known == null ? "" : known.get("avatar").getAsString());
            liked.add(u);
        }
        c.addProperty("comment_likes", liked.toString());
    }

    private static JsonObject body(JsonObject body) {
        JsonObject data = new JsonObject();
        data.add("body", body);
        return data;
    }

    /** POST multipart /lcomment/image/upload (token, image): data.url, where the picture is now served. */
    private Object upload(StubServer.Req req) throws StubServer.ApiError {
        Accounts.of(server).userOf(req.part("token") == null ? "" : req.part("token").trim());
        final byte[] image = req.partBytes("image");
        if (image == null || image.length == 0) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "missing image");
        }
        String path = "/comment/" + (++uploads) + ".png";
        server.route("GET", path, r -> image);
        JsonObject data = new JsonObject();
        data.addProperty("url", "http://static.club.example" + path);
        return data;
    }

    /** The commenting user (id, name, avatar) of the token sent; no or an unknown token is 10005. */
    private JsonObject user(StubServer.Req req) throws StubServer.ApiError {
        return Accounts.of(server).userOf(req.param("token") == null ? "" : req.param("token"));
    }

    private static String ref(StubServer.Req req) throws StubServer.ApiError {
        return req.need("ref_type") + "_" + Long.parseLong(req.need("ref_id"));
    }

    private List<JsonObject> list(String ref) {
        return comments.computeIfAbsent(ref, k -> new ArrayList<>());
    }
}
