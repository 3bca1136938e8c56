// Stand-in backend for the app's `.example` hosts: the in-memory data (seeded from seed.json) and the endpoint handlers.
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Each handler reads and changes the data below; StubServer wraps what it returns in the envelope.
 * To add an endpoint: a method here with the StubServer.Handler shape, and one line in register().
 */
final class Backend {

    private final JsonArray tags;      // home category tabs: {name, tag}
    private final JsonArray matches;   // matches as ItemParser.parseMatch reads them: {id, status, start_tm, team1, team2, ...}

    Backend(JsonObject seed) {
        tags = seed.getAsJsonArray("tags").deepCopy();
        matches = seed.getAsJsonArray("matches").deepCopy();
    }

    void register(StubServer s) {
        s.route("GET", "/base/tags", this::tags);
        s.route("GET", "/base/match/score/list", this::scoreList);
    }

    /** GET /base/tags: data.tags = [{name, tag}] (HomeDataParser.parseCategories). */
    private Object tags(StubServer.Req req) {
        JsonObject data = new JsonObject();
        data.add("tags", tags.deepCopy());
        return data;
    }

    /**
     * GET /base/match/score/list: data.score = [{match_id, team1, team2}] for every live match
     * (ScoreRefreshItem / ScoreRefreshInfo). Live as MatchStatusUtils.isMatchLive: "ongoing", or
     * "notstarted" with start_tm (epoch seconds) already passed.
     */
    private Object scoreList(StubServer.Req req) {
        long now = System.currentTimeMillis() / 1000L;
        JsonArray score = new JsonArray();
        for (JsonElement e : matches) {
            JsonObject m = e.getAsJsonObject();
            String status = m.get("status").getAsString();
            if (status.equals("ongoing") || (status.equals("notstarted") && m.get("start_tm").getAsLong() <= now)) {
                JsonObject info = new JsonObject();
                info.add("match_id", m.get("id"));
                info.add("team1", m.get("team1").deepCopy());
                info.add("team2", m.get("team2").deepCopy());
                score.add(info);
            }
        }
        JsonObject data = new JsonObject();
        data.add("score", score);
        return data;
    }
}
