// Stand-in for the native P2P engine behind the SDK's MediaCenter: queries a play code on the stand-in server and hands out its media URL.
package club.p2p;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Takes the place of the native library: handles are ints (0 = none), failures are the
 * native return codes (-1 not started, -2 bad param, -3 bad handle, -12 file io), and the
 * results of start-up, media queries and stored downloads come back through the
 * {@link Callback} on the engine's own thread.
 * <p>
 * A query is {@code GET <club.server>/p2p/query?url=&token=}; the server answers with the
 * video name, a live flag, the duration and the streams (definition name, id, gcid). A
 * started stream plays from {@code <club.server>/p2p/media?fid=&stream=}. A stream in store
 * mode 0 (download) fetches that URL into the data folder and then counts as local media.
 */
public final class P2pEngine {

    /** Upcalls from the engine thread. */
    public interface Callback {
        /** 0 when started, else a native error code. */
        void onInit(int result);

        /** error 0 = info ready; else the SDK's query error (2xxx from the server, 1011 when it cannot be reached). */
        void onQueryDone(int mediaHandle, int error, int qfrom);

        /** One of the STREAM_EVENT_* values; arg is the error code of a failure. */
        void onStreamEvent(int streamHandle, int event, int arg);
    }

    public static final int STREAM_EVENT_SIZE_CHANGED = 1;
    public static final int STREAM_EVENT_COMPLETED = 2;
    public static final int STREAM_EVENT_FAILED = 3;

    /** What a query found. */
    public static final class MediaInfo {
        public String url;
        public String name;
        public boolean live;
        public long duration;               // ms, 0 for live
        public int[] streamInfoHandles = new int[0];
    }

    /** One stream of a media. */
    public static final class StreamInfo {
        public int handle;
        public int mediaHandle;
        public String definition;
        public int streamId;
        public String gcid;
        public boolean stored;              // downloaded into the data folder
    }

    private static final class Stream {
        int infoHandle;
        int storeMode;
        String playUrl;
        int startTime;                      // s; live: wall clock of the first played second
    }

    private static final AtomicInteger sNextHandle = new AtomicInteger(1);
    private static final Map<Integer, MediaInfo> sMedias = new ConcurrentHashMap<>();
    private static final Map<Integer, StreamInfo> sInfos = new ConcurrentHashMap<>();
    private static final Map<Integer, Stream> sStreams = new ConcurrentHashMap<>();
    private static final List<Integer> sLocalMedias = new ArrayList<>();

    private static final ExecutorService sThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "P2pEngine");
        t.setDaemon(true);
        return t;
    });

    private static volatile Callback sCallback;
    private static volatile String sDataPath;
    private static volatile boolean sStarted;
    private static volatile boolean sUpload = true;
    private static volatile int sNetState = 2;

    private P2pEngine() {
    }

    static String base() {
        return System.getProperty("club.server", "http://p2p.example");
    }

    public static void startUp(String dataPath, Callback callback) {
        sCallback = callback;
        sDataPath = dataPath;
        sThread.execute(() -> {
            File dir = sDataPath == null ? null : new File(sDataPath);
            int result = dir != null && (dir.isDirectory() || dir.mkdirs()) ? 0 : -12;
            sStarted = result == 0;
            callback.onInit(result);
        });
    }

    public static void setDataPath(String path) {
        sDataPath = path;
    }

    /** There are no peers here; the switch and the net state are only kept (and can be read back). */
    public static void setEnableUpload(boolean enable) {
        sUpload = enable;
    }

    public static boolean isUploadEnabled() {
        return sUpload;
    }

    public static void setNetState(int netMask) {
        sNetState = netMask;
    }

    public static int getNetState() {
        return sNetState;
    }

    /** Registers a media by its url; {@link #queryMedia} fills it in. */
    public static int openMedia(String url) {
        int handle = sNextHandle.getAndIncrement();
        MediaInfo media = new MediaInfo();
        media.url = url;
        sMedias.put(handle, media);
        return handle;
    }

    /** Queries the media on the engine thread; the answer is {@link Callback#onQueryDone}. */
    public static void queryMedia(int mediaHandle, String token) {
        MediaInfo media = sMedias.get(mediaHandle);
        sThread.execute(() -> query(mediaHandle, media, token));
    }

    private static void query(int handle, MediaInfo media, String token) {
        int error;
        try {
            JsonObject env = getJson(base() + "/p2p/query?url=" + enc(media.url) + "&token=" + enc(token));
            int errno = env.get("errno").getAsInt();
            if (errno == 10000) {
                JsonObject data = env.getAsJsonObject("data");
                media.name = data.get("name").getAsString();
                media.live = data.get("live").getAsBoolean();
                media.duration = data.get("duration").getAsLong();
                JsonArray streams = data.getAsJsonArray("streams");
                int[] handles = new int[streams.size()];
                for (int i = 0; i < handles.length; i++) {
                    JsonObject s = streams.get(i).getAsJsonObject();
                    StreamInfo info = new StreamInfo();
                    info.handle = sNextHandle.getAndIncrement();
                    info.mediaHandle = handle;
                    info.definition = s.get("definition").getAsString();
                    info.streamId = s.get("id").getAsInt();
                    info.gcid = s.get("gcid").getAsString();
                    sInfos.put(info.handle, info);
                    handles[i] = info.handle;
                }
                media.streamInfoHandles = handles;
                error = 0;
            } else {
                error = errno >= 2000 && errno <= 3999 ? errno : 1011;
            }
        } catch (IOException | RuntimeException e) {
            error = 1011;
        }
        // a media closed while its query ran gets no answer
        if (sMedias.get(handle) == media && sCallback != null) {
            sCallback.onQueryDone(handle, error, 1);
        }
    }

    public static MediaInfo getMediaInfo(int mediaHandle) {
        return sMedias.get(mediaHandle);
    }

    public static StreamInfo getStreamInfo(int streamInfoHandle) {
        return sInfos.get(streamInfoHandle);
    }

    /** Forgets a media and its stream infos unless something of it is stored. */
    public static void closeMedia(int mediaHandle) {
        synchronized (sLocalMedias) {
            if (sLocalMedias.contains(mediaHandle)) {
                return;
            }
        }
        MediaInfo media = sMedias.remove(mediaHandle);
        if (media != null) {
            for (int h : media.streamInfoHandles) {
                sInfos.remove(h);
            }
        }
    }

    public static int createStream(int streamInfoHandle, int storeMode) {
        if (!sStarted) {
            return -1;
        }
        if (!sInfos.containsKey(streamInfoHandle)) {
            return -3;
        }
        Stream stream = new Stream();
        stream.infoHandle = streamInfoHandle;
        stream.storeMode = storeMode;
        int handle = sNextHandle.getAndIncrement();
        sStreams.put(handle, stream);
        return handle;
    }

    /** Store mode 0 fetches the media into the data folder on the engine thread; memory play has nothing to fetch ahead. */
    public static int startDownload(int streamHandle) {
        Stream stream = sStreams.get(streamHandle);
        if (stream == null) {
            return -3;
        }
        if (stream.storeMode == 0) {
            sThread.execute(() -> download(streamHandle, stream));
        }
        return 0;
    }

    private static void download(int streamHandle, Stream stream) {
        StreamInfo info = sInfos.get(stream.infoHandle);
        if (info == null || sStreams.get(streamHandle) != stream) {
            return;
        }
        if (!info.stored) {
            File file = storedFile(info);
            try (InputStream in = open(mediaUrl(info)); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                file.delete();
                sCallback.onStreamEvent(streamHandle, STREAM_EVENT_FAILED, 1009);
                return;
            }
            info.stored = true;
            synchronized (sLocalMedias) {
                if (!sLocalMedias.contains(info.mediaHandle)) {
                    sLocalMedias.add(info.mediaHandle);
                }
            }
            sCallback.onStreamEvent(streamHandle, STREAM_EVENT_SIZE_CHANGED, 0);
        }
        sCallback.onStreamEvent(streamHandle, STREAM_EVENT_COMPLETED, 0);
    }

    public static int startPlay(int streamHandle, int liveStartTime) {
        Stream stream = sStreams.get(streamHandle);
        StreamInfo info = stream == null ? null : sInfos.get(stream.infoHandle);
        if (info == null) {
            return -3;
        }
        MediaInfo media = sMedias.get(info.mediaHandle);
        if (media == null) {
            return -3;
        }
        if (media.live) {
            stream.startTime = liveStartTime >= 0 ? liveStartTime : (int) (System.currentTimeMillis() / 1000L);
        }
        stream.playUrl = mediaUrl(info);
        return 0;
    }

    public static String getPlayUrl(int streamHandle) {
        Stream stream = sStreams.get(streamHandle);
        return stream == null ? null : stream.playUrl;
    }

    public static int getStartTime(int streamHandle) {
        Stream stream = sStreams.get(streamHandle);
        return stream == null ? 0 : stream.startTime;
    }

    public static int destroyStream(int streamHandle) {
        return sStreams.remove(streamHandle) == null ? -3 : 0;
    }

    public static int getLocalMediaCount() {
        synchronized (sLocalMedias) {
            return sLocalMedias.size();
        }
    }

    public static int getLocalMedia(int index) {
        synchronized (sLocalMedias) {
            return index >= 0 && index < sLocalMedias.size() ? sLocalMedias.get(index) : 0;
        }
    }

    /** Deletes the stored files of a local media; 0 = removed. */
    public static int removeLocalMedia(int mediaHandle) {
        synchronized (sLocalMedias) {
            if (!sLocalMedias.remove(Integer.valueOf(mediaHandle))) {
                return -3;
            }
        }
        MediaInfo media = sMedias.get(mediaHandle);
        for (int h : media.streamInfoHandles) {
            StreamInfo info = sInfos.get(h);
            if (info != null && info.stored) {
                storedFile(info).delete();
                info.stored = false;
            }
        }
        return 0;
    }

    private static String mediaUrl(StreamInfo info) {
        return base() + "/p2p/media?fid=" + enc(fid(sMedias.get(info.mediaHandle).url)) + "&stream=" + info.streamId;
    }

    private static File storedFile(StreamInfo info) {
        return new File(sDataPath, fid(sMedias.get(info.mediaHandle).url) + "_" + info.streamId + ".dat");
    }

    /** The video key of a play code ("servicetype=1&uid=..&fid=..") or list url ("http://..?mid=.."). */
    public static String fid(String url) {
        String q = url.indexOf('?') >= 0 ? url.substring(url.indexOf('?') + 1) : url;
        String mid = "";
        for (String pair : q.split("&")) {
            if (pair.startsWith("fid=")) {
                return pair.substring(4);
            } else if (pair.startsWith("mid=")) {
                mid = pair.substring(4);
            }
        }
        return mid;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static InputStream open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        int code = conn.getResponseCode();
        if (code != 200) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        return conn.getInputStream();
    }

    private static JsonObject getJson(String url) throws IOException {
        try (InputStream in = open(url)) {
            JsonElement e = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            return e.getAsJsonObject();
        }
    }
}
