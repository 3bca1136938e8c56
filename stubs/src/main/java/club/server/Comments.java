// Stand-in backend for the app's `.example` hosts: comments of news items (count, list by key, new comment, picture upload).
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comments of each item ("ref_type"_"ref_id"), newest first, seeded from seed.json "news"
 * ({id, type, title, ..., comments: [...], banned_users: [user ids barred from commenting on it]}).
 * A comment is {id, key, user_id, nickname, icon, content, image, created_at (s), likes_count,
 * subcomments_count, comment_item, ref_id, ref_type, ref_title, ref_orig_url}; its key pages the list.
 */
final class Comments {

    /** The error of a barred user; the app knows it by this code and the word "banned" in the text. */
    static final int BANNED = 20001;

    private final Map<String, List<JsonObject>> comments = new HashMap<>();   // "type_id" -> newest first
    private final Map<String, List<String>> banned = new HashMap<>();         // "type_id" -> user ids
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
            }
            List<String> users = new ArrayList<>();
            if (item.has("banned_users")) {
                for (JsonElement u : item.getAsJsonArray("banned_users")) {
                    users.add(u.getAsString());
                }
            }
            banned.put(ref, users);
        }
    }

    void register(StubServer s) {
        server = s;
        s.route("GET", "/lcomment/count", this::count);
        s.route("GET", "/lcomment/list", this::list);
        s.route("POST", "/lcomment/new", this::newComment);
        s.route("POST", "/lcomment/image/upload", this::upload);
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
        list(ref).add(0, c);
        JsonObject data = new JsonObject();
        data.add("comment", c.deepCopy());
        return data;
    }

    /** POST multipart /lcomment/image/upload (token, image): data.url, where the picture now is. */
    private Object upload(StubServer.Req req) throws StubServer.ApiError {
        Accounts.of(server).userOf(part(req.body, "token") == null ? "" : part(req.body, "token").trim());
        String image = part(req.body, "image");
        if (image == null || image.isEmpty()) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "missing image");
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", "http://static.club.example/comment/" + (++uploads) + ".png");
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

    /** The content of the multipart part with this name (form-data; name="..."), or null. */
    private static String part(String body, String name) {
        int at = body == null ? -1 : body.indexOf("name=\"" + name + "\"");
        if (at < 0) {
            return null;
        }
        int start = body.indexOf("\r\n\r\n", at);
        if (start < 0) {
            return null;
        }
        int end = body.indexOf("\r\n--", start + 4);
        return end < 0 ? body.substring(start + 4) : body.substring(start + 4, end);
    }
}
