// Stand-in backend for the app's `.example` hosts: the match calendar (a month's matches).
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;

/** Endpoints over data seeded from seed.json; see Backend for the handler shape. */
final class MatchCalendar {

    private final JsonArray matches;   // seed "matches": {id, status, start_tm (epoch s), team1, team2, ...}

    MatchCalendar(JsonObject seed) {
        matches = seed.getAsJsonArray("matches").deepCopy();
    }

    void register(StubServer s) {
        s.route("GET", "/base/match/calendar", this::calendar);
        // The teams' badge images (http://static.example/badge/<team>.png): one colour a team.
        int[] palette = {0x2E8B57, 0xC8102E, 0x1E5AA8, 0xEEEEEE, 0xF2A900};
        for (JsonElement e : matches) {
            for (String side : new String[]{"team1", "team2"}) {
                JsonObject team = e.getAsJsonObject().getAsJsonObject(side);
                String path = URI.create(team.get("badge").getAsString()).getPath();
                byte[] png = Galleries.png(48, 48, palette[team.get("id").getAsInt() % palette.length]);
                s.route("GET", path, req -> png);
            }
        }
    }

    /**
     * GET /base/match/calendar?month=<Base64 of year + month, e.g. "20251" or "202412">: data.calendar
     * = {"<day of month>": match} for the matches starting in that month (local time), the first
     * match of a day only (CalendarItem keeps one a day). A month that does not parse is 10001.
     */
    private Object calendar(StubServer.Req req) throws StubServer.ApiError {
        int year, month;
        try {
            String ym = new String(Base64.getDecoder().decode(req.need("month")), StandardCharsets.UTF_8);
            year = Integer.parseInt(ym.substring(0, 4));
            month = Integer.parseInt(ym.substring(4));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "bad month");
        }
        if (month < 1 || month > 12) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "bad month");
        }
        JsonObject days = new JsonObject();
        Calendar start = Calendar.getInstance();
        for (JsonElement e : matches) {
            JsonObject m = e.getAsJsonObject();
            start.setTimeInMillis(m.get("start_tm").getAsLong() * 1000L);
            String day = String.valueOf(start.get(Calendar.DAY_OF_MONTH));
            if (start.get(Calendar.YEAR) == year && start.get(Calendar.MONTH) + 1 == month && !days.has(day)) {
                days.add(day, m.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("calendar", days);
        return data;
    }
}
