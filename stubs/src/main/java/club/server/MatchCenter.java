// Stand-in backend for the app's `.example` hosts: the match page (its contents, live events and more data).
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per match (by id), seeded from seed.json: "match_more" (the match page's extra data: bgimage,
 * stats_url, highlight, etype, stream, stream3rd, sharings), "match_events" (live text events,
 * oldest first: {id, key, relative_tm (s from kick-off, negative: phase only), phase, message,
 * team1_score, team2_score}; keys are numbers as strings, rising) and "match_contents" (items about
 * the match, newest first, in the home feed's item shapes; their keys page the list).
 */
final class MatchCenter {

    private final JsonObject more;
    private final Map<String, List<JsonObject>> events = new HashMap<>();
    private final Map<String, List<JsonObject>> contents = new HashMap<>();
    private Backend backend;

    MatchCenter(JsonObject seed) {
        more = seed.getAsJsonObject("match_more").deepCopy();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("match_events").entrySet()) {
            events.put(e.getKey(), copy(e.getValue().getAsJsonArray()));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("match_contents").entrySet()) {
            contents.put(e.getKey(), copy(e.getValue().getAsJsonArray()));
        }
    }

    void register(StubServer s) {
        backend = s.backend;
        s.route("GET", "/base/match/more", this::more);
        s.route("GET", "/base/match/content/list", this::contentList);
        s.route("GET", "/base/match/live/event", this::liveEvents);
        s.route("POST", "/base/match/live/event/new", this::newLiveEvent);
    }

    /** GET /base/match/more?id=: the match's extra data; a match without any gets an empty object. */
    private Object more(StubServer.Req req) throws StubServer.ApiError {
        JsonObject item = more.getAsJsonObject(req.need("id"));
        return item == null ? new JsonObject() : item.deepCopy();
    }

    /**
     * GET /base/match/content/list?id=&limit=[&after=]: data.contents, the items after the one with
     * that key (none: from the newest), at most limit (default 20).
     */
    private Object contentList(StubServer.Req req) throws StubServer.ApiError {
        List<JsonObject> all = contents.getOrDefault(req.need("id"), new ArrayList<JsonObject>());
        int limit = req.param("limit") == null ? 20 : Integer.parseInt(req.param("limit"));
        int from = 0;
        String after = req.param("after");
        if (after != null && !after.isEmpty()) {
            for (int i = 0; i < all.size(); i++) {
                if (after.equals(all.get(i).get("key").getAsString())) {
                    from = i + 1;
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && page.size() < limit; i++) {
            page.add(all.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("contents", page);
        return data;
    }

    /**
     * GET /base/match/live/event?id=[&after=]: data = {status, events}, the events (oldest first)
     * whose key is greater than after (none: all of them); status 1 while the match has a feed.
     */
    private Object liveEvents(StubServer.Req req) throws StubServer.ApiError {
        List<JsonObject> all = events.getOrDefault(req.need("id"), new ArrayList<JsonObject>());
        long after = number(req.param("after") == null || req.param("after").isEmpty() ? "0" : req.param("after"));
        JsonArray list = new JsonArray();
        for (JsonObject e : all) {
            if (number(e.get("key").getAsString()) > after) {
                list.add(e.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", all.isEmpty() ? 0 : 1);
        data.add("events", list);
        return data;
    }

    /**
     * POST form /base/match/live/event/new (id, phase, relative_tm, message, team1_score,
     * team2_score), the live-text desk: a new newest event of the match, whose score becomes the
     * match's live score; data.event.
     */
    private Object newLiveEvent(StubServer.Req req) throws StubServer.ApiError {
        String matchId = req.need("id");
        List<JsonObject> all = events.computeIfAbsent(matchId, k -> new ArrayList<>());
        long key = all.isEmpty() ? Long.parseLong(matchId) * 100 + 1
                : number(all.get(all.size() - 1).get("key").getAsString()) + 1;
        JsonObject e = new JsonObject();
        e.addProperty("id", key);
        e.addProperty("key", String.valueOf(key));
        e.addProperty("relative_tm", number(req.need("relative_tm")));
        e.addProperty("phase", req.param("phase") == null ? "" : req.param("phase"));
        e.addProperty("message", req.need("message"));
        e.addProperty("team1_score", number(req.need("team1_score")));
        e.addProperty("team2_score", number(req.need("team2_score")));
        all.add(e);
        backend.setScore(matchId, e.get("team1_score").getAsLong(), e.get("team2_score").getAsLong());
        JsonObject data = new JsonObject();
        data.add("event", e.deepCopy());
        return data;
    }

    private static long number(String s) throws StubServer.ApiError {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "not a number: " + s);
        }
    }

    private static List<JsonObject> copy(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject().deepCopy());
        }
        return list;
    }
}
