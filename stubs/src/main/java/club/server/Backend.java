// Stand-in backend for the app's `.example` hosts: the in-memory data (seeded from seed.json) and the endpoint handlers.
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Each handler reads and changes the data below; StubServer wraps what it returns in the envelope.
 * To add an endpoint: a method here with the StubServer.Handler shape, and one line in register().
 */
final class Backend {

    private final JsonArray tags;      // home category tabs: {name, tag}
    private final JsonArray matches;   // matches as ItemParser.parseMatch reads them: {id, status, start_tm, team1, team2, ...}
    private final JsonArray p2pVideos; // what a play code leads to (P2P engine stand-in): {fid, name, live, duration, streams}
    private final List<String> statReports = new ArrayList<>();   // "path?query" of each play report, oldest first

    Backend(JsonObject seed) {
        tags = seed.getAsJsonArray("tags").deepCopy();
        matches = seed.getAsJsonArray("matches").deepCopy();
        p2pVideos = seed.getAsJsonArray("p2p_videos").deepCopy();
    }

    void register(StubServer s) {
        s.route("GET", "/base/tags", this::tags);
        s.route("GET", "/base/match/score/list", this::scoreList);
        s.route("GET", "/p2p/query", this::p2pQuery);
        s.route("GET", "/p2p/media", this::p2pMedia);
        for (String report : new String[]{"/xplay.php", "/xplayfeel.php", "/xliveplay.php", "/xliveplayfeel.php"}) {
            s.route("GET", report, this::statReport);
        }
    }

    /** Read from a test's thread while the server thread adds to it. */
    List<String> statReports() {
        synchronized (statReports) {
            return new ArrayList<>(statReports);
        }
    }

    /** The match's live score, as the score list reports it from now on. */
    synchronized void setScore(String matchId, long team1, long team2) {
        for (JsonElement e : matches) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsString().equals(matchId)) {
                m.getAsJsonObject("team1").addProperty("score", team1);
                m.getAsJsonObject("team2").addProperty("score", team2);
            }
        }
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
    private synchronized Object scoreList(StubServer.Req req) {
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

    /**
     * GET /p2p/query?url=&token= (club.p2p.P2pEngine): the seeded video whose fid is the play code's
     * fid (or a list url's mid): data = {name, live, duration (ms), streams: [{definition, id, gcid}]},
     * streams from low to high definition. An unknown video is errno 2005 (movie info not found).
     */
    private Object p2pQuery(StubServer.Req req) throws StubServer.ApiError {
        JsonObject video = p2pVideo(club.p2p.P2pEngine.fid(req.need("url")));
        if (video == null) {
            throw new StubServer.ApiError(2005, "movie info not found");
        }
        JsonObject data = video.deepCopy();
        data.remove("fid");
        return data;
    }

    /** GET /p2p/media?fid=&stream=: the media a started stream plays (a few bytes: an mp4 file type box). */
    private Object p2pMedia(StubServer.Req req) throws StubServer.ApiError {
        JsonObject video = p2pVideo(req.need("fid"));
        if (video == null) {
            throw new StubServer.ApiError(2005, "movie info not found");
        }
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    /** GET /xplay.php, /xplayfeel.php, /xliveplay.php, /xliveplayfeel.php (StatReporter): recorded, answered ok. */
    private Object statReport(StubServer.Req req) {
        synchronized (statReports) {
            statReports.add(req.path + "?" + (req.query == null ? "" : req.query));
        }
        return new JsonObject();
    }

    private JsonObject p2pVideo(String fid) {
        for (JsonElement e : p2pVideos) {
            if (e.getAsJsonObject().get("fid").getAsString().equals(fid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
