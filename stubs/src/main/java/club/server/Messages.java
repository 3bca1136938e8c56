// Stand-in backend for the app's `.example` hosts: the user's messages (broadcast inbox, paged by key, delete).
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The broadcast inbox seeded from seed.json "messages" ({id, user_id, title, content, created_at}).
 * A user sees and deletes only their own messages, newest first; key = created_at.
 */
final class Messages {

    private final List<JsonObject> messages = new ArrayList<>();

    Messages(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("id")) {
                JsonObject copy = m.deepCopy();
                copy.addProperty("key", copy.get("created_at").getAsString());
                messages.add(copy);
            }
        }
        messages.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
    }

    void register(StubServer s) {
        s.route("GET", "/lboard/broadcast/list", req -> list(s, req));
        s.route("POST", "/lboard/broadcast/delete/one", req -> delete(s, req));
    }

    /**
     * GET /lboard/broadcast/list?id=&token=&limit=[&key=]: data = {list}, the user's messages older
     * than key (all when there is none), at most limit (default 20) of them.
     */
    private Object list(StubServer s, StubServer.Req req) throws StubServer.ApiError {
        String userId = userOf(s, req);
        if (!userId.equals(req.need("id"))) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "Not your messages");
        }
        String key = req.param("key");
        long before = key == null || key.isEmpty() ? Long.MAX_VALUE : Long.parseLong(key);
        int limit = req.param("limit") == null ? 20 : Integer.parseInt(req.param("limit"));
        JsonArray list = new JsonArray();
        for (JsonObject m : messages) {
            if (list.size() < limit && userId.equals(m.get("user_id").getAsString())
                    && m.get("created_at").getAsLong() < before) {
                list.add(m);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** POST form /lboard/broadcast/delete/one (id, token): drops one of the user's own messages. */
    private Object delete(StubServer s, StubServer.Req req) throws StubServer.ApiError {
        String userId = userOf(s, req);
        String id = req.need("id");
        for (JsonObject m : messages) {
            if (id.equals(m.get("id").getAsString()) && userId.equals(m.get("user_id").getAsString())) {
                messages.remove(m);
                return new JsonObject();
            }
        }
        throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "No such message");
    }

    private static String userOf(StubServer s, StubServer.Req req) throws StubServer.ApiError {
        String token = req.param("token");
        return Accounts.of(s).userOf(token == null ? "" : token).get("id").getAsString();
    }
}
