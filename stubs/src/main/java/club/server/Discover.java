// Stand-in backend for the app's `.example` hosts: the discover list (activities).
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Endpoints over data seeded from seed.json; see Backend for the handler shape. */
final class Discover {

    private final JsonArray activities;   // {type "activity", id, title, key, publish_tm, image, url}, newest first

    Discover(JsonObject seed) {
        activities = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            if (e.getAsJsonObject().has("type")) {   // the list's leading note has none
                activities.add(e.deepCopy());
            }
        }
    }

    void register(StubServer s) {
        s.route("GET", "/base/activity/list", this::activityList);
    }

    /**
     * GET /base/activity/list: data.activities = every activity (ItemParser.parseActivity); the
     * Discover tab asks for the list without paging, so the whole list comes back.
     */
    private Object activityList(StubServer.Req req) {
        JsonObject data = new JsonObject();
        data.add("activities", activities.deepCopy());
        return data;
    }
}
