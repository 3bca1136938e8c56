// Stand-in backend for the app's `.example` hosts: community posts (likes for now).
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The posts' likes. Posts are the {type: "post"} items found anywhere under seed.json "feed"
 * ({id, likes, likes_json: "[{user_id, nickname}]", ...}); their likes and likers start from there.
 */
final class Posts {

    private final Map<String, Long> likes = new HashMap<>();          // post id -> like count
    private final Map<String, Set<String>> likers = new HashMap<>();  // post id -> user ids that liked it

    Posts(JsonObject seed) {
        collect(seed.get("feed"));
    }

    void register(StubServer s) {
        s.route("POST", "/lboard/post/like", this::like);
    }

    /**
     * POST form /lboard/post/like (id, user_id): data = {id, likes}. A user's like counts once (a
     * second one is errno 10001); a guest (empty user_id) is not known again, so each of its likes counts.
     */
    private Object like(StubServer.Req req) throws StubServer.ApiError {
        String id = req.need("id");
        if (!likes.containsKey(id)) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "no such post");
        }
        String userId = req.param("user_id");
        if (userId != null && !userId.isEmpty() && !likers.get(id).add(userId)) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "You already liked this post");
        }
        likes.put(id, likes.get(id) + 1);
        JsonObject data = new JsonObject();
        data.addProperty("id", Long.parseLong(id));
        data.addProperty("likes", likes.get(id));
        return data;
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
                String id = o.get("id").getAsString();
                likes.put(id, o.has("likes") ? o.get("likes").getAsLong() : 0L);
                Set<String> users = new HashSet<>();
                if (o.has("likes_json") && o.get("likes_json").getAsString().startsWith("[")) {
                    JsonArray liked = JsonParser.parseString(o.get("likes_json").getAsString()).getAsJsonArray();
                    for (JsonElement u : liked) {
                        users.add(u.getAsJsonObject().get("user_id").getAsString());
                    }
                }
                likers.put(id, users);
                return;
            }
            for (Map.Entry<String, JsonElement> child : o.entrySet()) {
                collect(child.getValue());
            }
        }
    }
}
