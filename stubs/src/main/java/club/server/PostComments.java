// Stand-in backend for the app's `.example` hosts: the comments of community posts (list by key, add, delete own, replies).
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The post page's endpoints: a post's detail, its comments and the owner's delete and the report
 * of a post (the posts themselves are Posts'). Comments are seeded from seed.json "post_comments"
 * ([{post_id, banned_users: [user ids barred from commenting on it], comments: [{id, owner_id,
 * owner_name, owner_avatar, content, created_at in epoch seconds, reply_id?, reply_name?}]}]).
 * A comment goes out as the app's PostCommentItem: created_at in ms, key = its id (ids grow with
 * time, so the list is newest first by id and pages by key).
 */
final class PostComments {

    /** The error of a barred user; the app knows it by this code and the word "banned" in the text. */
    static final int BANNED = 20001;

    /** A page when the app sends no limit. */
    private static final int PAGE_SIZE = 20;

    private final Map<Long, List<JsonObject>> comments = new HashMap<>();  // post id -> comments, newest first
    private final Map<Long, List<String>> banned = new HashMap<>();        // post id -> user ids
    private long nextId = 1;
    private StubServer server;

    PostComments(JsonObject seed) {
        if (seed.has("post_comments")) {
            for (JsonElement e : seed.getAsJsonArray("post_comments")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.has("post_id")) {
                    continue;
                }
                long postId = p.get("post_id").getAsLong();
                List<JsonObject> list = of(postId);
                for (JsonElement c : p.getAsJsonArray("comments")) {
                    JsonObject comment = c.getAsJsonObject().deepCopy();
                    comment.addProperty("created_at", comment.get("created_at").getAsLong() * 1000L);
                    comment.addProperty("key", comment.get("id").getAsString());
                    list.add(comment);
                    nextId = Math.max(nextId, comment.get("id").getAsLong() + 1);
                }
                list.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
                List<String> users = new ArrayList<>();
                if (p.has("banned_users")) {
                    for (JsonElement u : p.getAsJsonArray("banned_users")) {
                        users.add(u.getAsString());
                    }
                }
                banned.put(postId, users);
            }
        }
    }

    void register(StubServer s) {
        server = s;
        // the posts' comment counts include the seeded comments
        for (Map.Entry<Long, List<JsonObject>> e : comments.entrySet()) {
            Posts.of(s).addComments(e.getKey(), e.getValue().size());
        }
        s.route("GET", "/lboard/post/detail", this::detail);
        s.route("GET", "/lboard/post/comment/list", this::list);
        s.route("POST", "/lboard/comment/add", this::add);
        s.route("POST", "/lboard/comment/delete", this::delete);
        s.route("POST", "/lboard/post/delete", this::deletePost);
        s.route("POST", "/lboard/post/report", this::report);
    }

    /** GET /lboard/post/detail?id=: data = {body: the post}; an unknown post is 10001. */
    private Object detail(StubServer.Req req) throws StubServer.ApiError {
        JsonObject data = new JsonObject();
        data.add("body", post(req.need("id")).deepCopy());
        return data;
    }

    /**
     * GET /lboard/post/comment/list?post_id=&limit=&key=: data = {body: comments}, newest first;
     * with a key only those older than it (the key of the last comment shown), at most limit.
     */
    private Object list(StubServer.Req req) throws StubServer.ApiError {
        long postId = Long.parseLong(req.need("post_id"));
        String key = req.param("key");
        int limit = req.param("limit") == null ? PAGE_SIZE : Integer.parseInt(req.param("limit"));
        JsonArray body = new JsonArray();
        for (JsonObject c : of(postId)) {
            if (body.size() < limit && (key == null || key.isEmpty()
                    || c.get("id").getAsLong() < Long.parseLong(key))) {
                body.add(c.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("body", body);
        return data;
    }

    /**
     * POST form /lboard/comment/add (post_id, owner_id, reply_id?, content, token): the token's user
     * comments on the post, or replies to the user reply_id; data = {comment}. Empty text is 10001,
     * a user barred from the post 20001.
     */
    private Object add(StubServer.Req req) throws StubServer.ApiError {
        JsonObject user = Accounts.of(server).userOf(req.need("token"));
        String postIdText = req.need("post_id");
        post(postIdText);
        long postId = Long.parseLong(postIdText);
        String userId = user.get("id").getAsString();
        String content = req.param("content") == null ? "" : req.param("content");
        if (content.trim().isEmpty()) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "The comment is empty");
        }
        if (banned.getOrDefault(postId, new ArrayList<String>()).contains(userId)) {
            throw new StubServer.ApiError(BANNED, "You are banned from commenting on this post");
        }
        JsonObject c = new JsonObject();
        long id = nextId++;
        c.addProperty("id", id);
        c.addProperty("key", String.valueOf(id));
        c.addProperty("owner_id", userId);
        c.addProperty("owner_name", user.get("name").getAsString());
        c.addProperty("owner_avatar", user.get("avatar").getAsString());
        c.addProperty("content", content);
        c.addProperty("created_at", System.currentTimeMillis());
        String replyId = req.param("reply_id");
        if (replyId != null && !replyId.isEmpty()) {
            c.addProperty("reply_id", replyId);
            c.addProperty("reply_name", nameOf(postId, replyId));
        }
        of(postId).add(0, c);
        Posts.of(server).addComments(postId, 1);
        Posts.of(server).setCommentItems(postId, of(postId));
        JsonObject data = new JsonObject();
        data.add("comment", c.deepCopy());
        return data;
    }

    /**
     * POST form /lboard/comment/delete (id, user_id, token): the token's user deletes a comment of
     * theirs, a post's or else a news comment's or reply's (Comments'); anyone else's is 10001.
     */
    private Object delete(StubServer.Req req) throws StubServer.ApiError {
        String userId = Accounts.of(server).userOf(req.need("token")).get("id").getAsString();
        long id = Long.parseLong(req.need("id"));
        for (Map.Entry<Long, List<JsonObject>> e : comments.entrySet()) {
            for (JsonObject c : e.getValue()) {
                if (c.get("id").getAsLong() == id) {
                    if (!userId.equals(c.get("owner_id").getAsString())) {
                        throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "You can only delete your own comments");
                    }
                    e.getValue().remove(c);
                    Posts.of(server).addComments(e.getKey(), -1);
                    Posts.of(server).setCommentItems(e.getKey(), e.getValue());
                    return new JsonObject();
                }
            }
        }
        server.comments.deleteById(userId, id);
        return new JsonObject();
    }

    /** POST form /lboard/post/delete (id, token): the token's user deletes a post of theirs; anyone else's is 10001. */
    private Object deletePost(StubServer.Req req) throws StubServer.ApiError {
        String userId = Accounts.of(server).userOf(req.need("token")).get("id").getAsString();
        String id = req.need("id");
        JsonObject p = post(id);
        if (!userId.equals(p.get("user_id").getAsString())) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "You can only delete your own posts");
        }
        Posts.of(server).removePost(Long.parseLong(id));
        comments.remove(Long.parseLong(id));
        return new JsonObject();
    }

    /**
     * POST form /lboard/post/report (id): counts a report in the post's "reports", or else in the
     * news comment's or reply's of that id (Comments').
     */
    private Object report(StubServer.Req req) throws StubServer.ApiError {
        String id = req.need("id");
        JsonObject p = Posts.of(server).post(Long.parseLong(id));
        if (p == null) {
            p = server.comments.byId(Long.parseLong(id));
        }
        p.addProperty("reports", p.has("reports") ? p.get("reports").getAsInt() + 1 : 1);
        return new JsonObject();
    }

    /** The post with this id (Posts' own object); an unknown one is 10001. */
    private JsonObject post(String id) throws StubServer.ApiError {
        JsonObject p = Posts.of(server).post(Long.parseLong(id));
        if (p == null) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "This post no longer exists");
        }
        return p;
    }

    /** The name of a user who commented on the post (or wrote it), "" if none did. */
    private String nameOf(long postId, String userId) throws StubServer.ApiError {
        for (JsonObject c : of(postId)) {
            if (userId.equals(c.get("owner_id").getAsString())) {
                return c.get("owner_name").getAsString();
            }
        }
        JsonObject p = post(String.valueOf(postId));
        return userId.equals(p.get("user_id").getAsString()) ? p.get("nickname").getAsString() : "";
    }

    private List<JsonObject> of(long postId) {
        return comments.computeIfAbsent(postId, k -> new ArrayList<>());
    }
}
