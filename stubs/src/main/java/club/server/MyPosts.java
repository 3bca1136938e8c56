// Stand-in backend for the app's `.example` hosts: the user's own posts.
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts a user wrote, newest first, as Posts holds them now (likes, comments; a removed post is
 * gone, a new one listed). They go out as the app's GraphicPost (type "post", created_at in ms,
 * key = created_at).
 */
final class MyPosts {

    MyPosts(JsonObject seed) {
    }

    void register(StubServer s) {
        s.route("GET", "/lboard/my/post/list", req -> list(s, req));
    }

    /**
     * GET /lboard/my/post/list?user_id=[&limit=][&key=]: data = {list}, the user's posts older than
     * key (all when there is none), at most limit (default 20) of them.
     */
    private Object list(StubServer s, StubServer.Req req) throws StubServer.ApiError {
        String userId = req.need("user_id");
        String key = req.param("key");
        long before = key == null || key.isEmpty() ? Long.MAX_VALUE : Long.parseLong(key);
        int limit = req.param("limit") == null ? 20 : Integer.parseInt(req.param("limit"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject p : Posts.of(s).postsOf(userId)) {
            if (p.get("created_at").getAsLong() < before) {
                JsonObject out = p.deepCopy();
                out.addProperty("type", "post");
                out.addProperty("key", p.get("created_at").getAsString());
                mine.add(out);
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject p : mine.subList(0, Math.min(limit, mine.size()))) {
            list.add(p);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }
}
