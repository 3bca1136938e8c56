// Stand-in backend for the app's `.example` hosts: the home feed (headline page, contents by tag paged by key).
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Endpoints over data seeded from seed.json; see Backend for the handler shape. */
final class Feed {

    private final JsonArray slides;          // focus carousel: items as ItemParser reads them (news, video, gallery, activity)
    private final JsonObject selectedMatch;  // the headline's match card, as it stood when the headline was made
    private final JsonArray contents;        // feed items, newest first: {type, id, key, tags: [..], ...}; key = publish time
    private final int pageSize;              // page length when the app sends no limit

    Feed(JsonObject seed) {
        JsonObject feed = seed.getAsJsonObject("feed");
        slides = feed.getAsJsonArray("slides").deepCopy();
        selectedMatch = feed.getAsJsonObject("selected_match").deepCopy();
        contents = feed.getAsJsonArray("contents").deepCopy();
        pageSize = feed.get("page_size").getAsInt();
    }

    void register(StubServer s) {
        s.route("GET", "/base/headline", this::headline);
        s.route("GET", "/base/content/list", this::contentList);
        s.route("GET", "/feed/image", this::image);
    }

    /**
     * GET /base/headline: data = {slides, selected_match, contents} (HomeDataParser.parseHomeData);
     * contents is the first page of all categories.
     */
    private Object headline(StubServer.Req req) {
        JsonObject data = new JsonObject();
        data.add("slides", slides.deepCopy());
        data.add("selected_match", selectedMatch.deepCopy());
        data.add("contents", page(-1, null, pageSize));
        return data;
    }

    /**
     * GET /base/content/list?tags=&limit=&after=: data.contents = the items of the tag (tags is the
     * Base64 of the tag's decimal text; absent or 0 = every tag) whose key comes after `after` (keys
     * fall item by item), at most limit of them; past the last item the list is empty.
     */
    private Object contentList(StubServer.Req req) throws StubServer.ApiError {
        long tag = -1;
        String limit = req.param("limit");
        try {
            if (req.param("tags") != null) {
                tag = Long.parseLong(new String(Base64.getDecoder().decode(req.param("tags")), StandardCharsets.UTF_8).trim());
            }
            JsonObject data = new JsonObject();
            data.add("contents", page(tag, req.param("after"), limit == null ? pageSize : Integer.parseInt(limit)));
            return data;
        } catch (IllegalArgumentException e) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "bad tags, limit or after");
        }
    }

    /** GET /feed/image?id=: an item's picture, a small PNG of one colour per item. */
    private Object image(StubServer.Req req) throws StubServer.ApiError {
        String id = req.need("id").replaceAll("\\D.*", "");   // the app may append "/size/N" to an image URL
        if (id.isEmpty()) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "bad id");
        }
        int[] palette = {0x00695C, 0x283593, 0xAD1457, 0xEF6C00, 0x4E342E, 0x558B2F};
        return Galleries.png(96, 54, palette[Integer.parseInt(id) % palette.length]);
    }

    private JsonArray page(long tag, String after, int limit) {
        long afterKey = after == null || after.isEmpty() ? Long.MAX_VALUE : Long.parseLong(after);
        JsonArray out = new JsonArray();
        for (JsonElement e : contents) {
            JsonObject item = e.getAsJsonObject();
            if (out.size() >= limit) {
                break;
            }
            if (Long.parseLong(item.get("key").getAsString()) < afterKey
                    && (tag <= 0 || item.getAsJsonArray("tags").contains(new JsonPrimitive(tag)))) {
                JsonObject copy = item.deepCopy();
                copy.remove("tags");
                out.add(copy);
            }
        }
        return out;
    }
}
