// Stand-in backend for the app's `.example` hosts: feedback (what the feedback screen sends, kept).
package club.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Endpoints over data seeded from seed.json; see Backend for the handler shape. */
final class Feedback {

    /** Each server's Feedback, for StubServer.feedbacks(). */
    private static final Map<StubServer, Feedback> BY_SERVER = new WeakHashMap<>();

    private final List<Map<String, String>> kept = new ArrayList<>();   // oldest first

    Feedback(JsonObject seed) {
    }

    void register(StubServer s) {
        s.route("POST", "/base/feedback", this::post);
        synchronized (BY_SERVER) {
            BY_SERVER.put(s, this);
        }
    }

    /** What the server has kept so far, oldest first; read from a test's thread. */
    static List<Map<String, String>> kept(StubServer s) {
        Feedback f;
        synchronized (BY_SERVER) {
            f = BY_SERVER.get(s);
        }
        if (f == null) {
            return new ArrayList<>();
        }
        synchronized (f.kept) {
            return new ArrayList<>(f.kept);
        }
    }

    /** POST form /base/feedback (content, user_id?): keeps it; data = {id}. Empty content is 10001. */
    private Object post(StubServer.Req req) throws StubServer.ApiError {
        Map<String, String> one = new LinkedHashMap<>();
        one.put("content", req.need("content"));
        if (req.param("user_id") != null) {
            one.put("user_id", req.param("user_id"));
        }
        int id;
        synchronized (kept) {
            kept.add(one);
            id = kept.size();
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return data;
    }
}
