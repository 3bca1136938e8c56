// Stand-in backend for the app's `.example` hosts: galleries (gallery image lists and the image files).
package club.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Endpoints over data seeded from seed.json; see Backend for the handler shape. */
final class Galleries {

    private final JsonArray galleries;   // {id, title, images: [{title, brief, image}]}; image URLs point at /base/gallery/image/file

    Galleries(JsonObject seed) {
        galleries = seed.getAsJsonArray("galleries").deepCopy();
    }

    void register(StubServer s) {
        s.route("GET", "/base/gallery/image/list", this::imageList);
        s.route("GET", "/base/gallery/image/file", this::imageFile);
    }

    /**
     * GET /base/gallery/image/list?id=: data = {status, images: [{title, brief, image, ...}]}
     * (GalleryFragment.loadImages). An unknown gallery is errno 10001.
     */
    private Object imageList(StubServer.Req req) throws StubServer.ApiError {
        JsonObject gallery = find(req.need("id"));
        JsonObject data = new JsonObject();
        data.addProperty("status", 1);
        data.add("images", gallery.getAsJsonArray("images").deepCopy());
        return data;
    }

    /**
     * GET /base/gallery/image/file?id=&n=: image n of the gallery as a small PNG, one solid colour
     * per image so pages tell apart. Sent raw (byte[]).
     */
    private Object imageFile(StubServer.Req req) throws StubServer.ApiError {
        JsonObject gallery = find(req.need("id"));
        int n = Integer.parseInt(req.need("n"));
        if (n < 0 || n >= gallery.getAsJsonArray("images").size()) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "no such image");
        }
        int[] palette = {0x2E7D32, 0x1565C0, 0xC62828, 0xF9A825, 0x6A1B9A, 0x00838F};
        return png(64, 48, palette[(n + gallery.get("id").getAsInt()) % palette.length]);
    }

    private JsonObject find(String id) throws StubServer.ApiError {
        for (JsonElement e : galleries) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "no such gallery");
    }

    /** A w x h RGB PNG of one colour (rows with filter byte 0, zlib-deflated). */
    static byte[] png(int w, int h, int rgb) {
        byte[] rows = new byte[h * (1 + 3 * w)];
        for (int y = 0, p = 0; y < h; y++) {
            rows[p++] = 0;
            for (int x = 0; x < w; x++) {
                rows[p++] = (byte) (rgb >> 16);
                rows[p++] = (byte) (rgb >> 8);
                rows[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
