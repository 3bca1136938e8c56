/*
 * Joins a live chat room: it looks up a UDP server over HTTP, then exchanges chat datagrams with
 * it and hands each incoming message to a listener. start() launches a background HandlerThread
 * whose first message runs an HTTP GET. A 200 body is parsed into an ip and UDP port, which
 * triggers message 1002 to bind a local socket, spawn a receive thread and begin a ping loop that
 * repeats every 45 seconds. Received packets of type 0x3e are decoded into a hex sender id and
 * text, then posted to a Handler on the constructing thread, which calls the listener. The working
 * flag, socket and server are shared by the caller, the control thread, the receive thread and
 * sendMsg threads; stop() clears working, closes the socket and queues a quit.
 */
package bf.cloud.android.mxlbarrage;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import bf.cloud.android.utils.Utils;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file 弹幕二次封装
 */
public class MxlBarrage {
    static final String TAG = MxlBarrage.class.getSimpleName();
    private BarrageListener barrageListener = null;
    private ControlThread workerThread = null;
    private LiveFetcher fetcher = null;
    private ServerAddress server = null;
    private String host = "http://livechat.example";
    private int port = 81;
    private String roomId = null;
    /**
     * Created on the control thread, read by the receive thread and sendMsg, and closed by stop();
     * closing it makes a blocked receive() throw, which ends the receive loop.
     */
    DatagramSocket socket = null;
    /**
     * Gates the receive loop, ping rescheduling and sendMsg; only start() and stop() change it.
     */
    boolean working = false;

    /**
     * 委托
     */
    private interface ResponseCallback {
        void onResponse(int key, String value);
    }

    /**
     * Runs on the control thread from fetch(), inside a handled message, so ControlThread.ready is
     * already true and the 1002 message goes straight to its handler.
     */
    private ResponseCallback responseCallback = new ResponseCallback() {

        @Override
        public void onResponse(int key, String value) {
            switch (key) {
            case 200:
                // Stored in the outer field because both the ping step and sendMsg read the
                // address from here; it is null when parseServer fails.
                server = parseServer(value);
                Message msg = new Message();
                msg.what = 1002;
                msg.obj = server;
                workerThread.enqueue(msg);
                break;
            default:
                break;
            }
        }
    };

    private final class ServerAddress {
        String ip = null;
        int port = 0;

        public ServerAddress(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }
    }

    final class BarrageMessage {
        String sender = null;
        String content = null;

        public BarrageMessage(String sender, String content) {
            this.sender = sender;
            this.content = content;
        }
    }

    /**
     * Only stores the room id and starts nothing. Ping and sendMsg pass the id through decodeHex,
     * so it is expected as an uppercase hex string.
     */
    public MxlBarrage(String roomId) {
        this.roomId = roomId;

    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * 相当于onCreate
     */
    public void start() {
        Utils.LOGD(TAG, "start");
        // Repeated start() calls do nothing while running.
        if (!working) {
            working = true;
            fetcher = new LiveFetcher(host, port, roomId);
            // stop() nulls workerThread, so a restart builds a fresh thread; a Thread can be
            // started only once.
            if (workerThread == null) {
                workerThread = new ControlThread(this.toString());
            }
            // 开启工作线程
            workerThread.start();
            // This may run before the looper exists; enqueue then holds the message in
            // pendingMessages until onLooperPrepared flushes it.
            workerThread.sendWhat(1000);
        }
    }

    /**
     * 停止工作线程
     */
    public void stop() {
        if (working) {
            // Cleared first so the receive loop and the ping rescheduling see it and stop.
            working = false;
            if (socket != null) {
                socket.close();
                socket.disconnect();
                socket = null;
            }
            if (workerThread != null) {
                // The quit is queued as a message rather than called here, so it runs on the
                // control thread after work already queued there.
                workerThread.sendWhat(1001);
                workerThread = null;
            }
        }
    };

    public interface BarrageListener {
        void onMessage(String sender, String content);
    }

    /**
     * 线程间通信
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1000:
                // The receive thread posts only what=1000 with a BarrageMessage payload here.
                BarrageMessage bulletMsg = (BarrageMessage) msg.obj;
                if (null != barrageListener) {
                    barrageListener.onMessage(bulletMsg.sender, bulletMsg.content);
                }
                break;
            default:
                break;
            }
            return false;
        }
    });

    public void release() {

    }

    /**
     * Runs fetch, socket setup, pings and quit one at a time on a single background looper.
     */
    private final class ControlThread extends HandlerThread {
        private Handler handler = null;
        private List<Message> pendingMessages = new ArrayList<Message>();
        private boolean ready = false;

        public ControlThread(String name) {
            super(name, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        @Override
        protected final void onLooperPrepared() {
            // callback is a field initialised with the object, so it already exists when the
            // looper becomes ready.
            handler = new Handler(getLooper(), callback);
            // 发送排队的消息
            for (Message msg : pendingMessages) {
                handler.sendMessage(msg);
            }
            pendingMessages.clear();
            // Set only after the flush, so messages enqueued meanwhile are still queued in the
            // list rather than sent ahead of older ones.
            ready = true;
            super.onLooperPrepared();
        }

        final void sendWhat(int what) {
            Message msgWhat = new Message();
            msgWhat.what = what;
            enqueue(msgWhat);
        }

        final void enqueue(Message msg) {
            if (ready) {
                handler.sendMessage(msg);
            } else {
                pendingMessages.add(msg);
            }
        }

        private Handler.Callback callback = new Handler.Callback() {
            @SuppressLint("NewApi")
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case 1000:
                    // Blocks this thread for the whole HTTP request.
                    if (fetcher != null) {
                        fetcher.fetch();
                    }
                    break;
                case 1001:
                    // quitSafely on API 18+ lets messages already due run but drops delayed ones
                    // such as the next ping.
                    if (Build.VERSION.SDK_INT >= 18) {
                        quitSafely();
                    } else {
                        quit();
                    }
                    break;
                case 1002:
                    try {
                        // Binds the fixed local port 8001; if it is taken this throws, the catch
                        // logs it, and the ping below is still sent.
                        socket = new DatagramSocket(8001);
                        // stop() may have run while fetch was in progress; without this check a
                        // socket would stay open after stop.
                        if (!working) {
                            socket.close();
                            socket = null;
                            break;
                        }
                        new Thread() {
                            public void run() {
                                while (working) {
                                    // Datagrams longer than 1024 bytes are cut to that size by
                                    // receive().
                                    byte[] byAttr = new byte[1024];
                                    DatagramPacket packet = new DatagramPacket(byAttr, byAttr.length);
                                    try {
                                        socket.receive(packet);
                                    } catch (Exception err) {
                                        Utils.LOGD(TAG, err.toString());
                                        break;
                                    }
                                    // More than 6 bytes are needed: a 4-byte header int and a type
                                    // byte come first.
                                    if (packet.getLength() > 6) {
                                        // Copies exactly the received length, so remaining()
                                        // reflects the real payload; ByteBuffer reads big-endian.
                                        ByteBuffer buffer = ByteBuffer.allocate(packet.getLength());
                                        buffer.put(packet.getData(), 0, packet.getLength());
                                        ((Buffer) buffer).rewind();
                                        // Read only to advance to the type byte; the value is
                                        // overwritten by the next length field.
                                        int len = buffer.getInt();
                                        switch (buffer.get()) {
                                        case 0x3e: // receive 0x3e
                                            // Each length field is checked against the bytes left,
                                            // so a malformed packet is dropped instead of throwing
                                            // BufferUnderflowException, which would end the
                                            // thread.
                                            if (buffer.remaining() < 4) {
                                                break;
                                            }
                                            len = buffer.getInt();
                                            if (len < 0 || len > buffer.remaining()) {
                                                break;
                                            }
                                            byte[] gcid1;
                                            gcid1 = new byte[len];
                                            buffer.get(gcid1, 0, len);

                                            // Splits each sender byte into two nibbles. For
                                            // example 0xAB is -85, plus 256 gives 171, so 10 and
                                            // 11; 0x3F gives 3 and 15.
                                            byte[] gcid = new byte[gcid1.length * 2];
                                            for (int i = 0; i < gcid1.length; i++) {
                                                if (gcid1[i] < 0) {
                                                    int temp = gcid1[i] + 256;
                                                    gcid[i * 2] = (byte) (temp >> 4);
                                                    gcid[i * 2 + 1] = (byte) (temp & 0xf);
                                                } else {
                                                    byte high = (byte) ((gcid1[i] & 0xf0) >> 4);
                                                    byte low = (byte) (gcid1[i] & 0x0f);
                                                    gcid[i * 2] = high;
                                                    gcid[i * 2 + 1] = low;
                                                }
                                            }
                                            // Turns nibbles into uppercase hex characters: 10
                                            // becomes 'A' (10 + 65 - 10 = 65) and 3 becomes '3',
                                            // so 0xAB yields "AB".
                                            for (int i = 0; i < gcid.length; i++) {
                                                if (gcid[i] >= 10) {
                                                    gcid[i] = (byte) (gcid[i] + 'A' - 10);
                                                } else {
                                                    gcid[i] += '0';
                                                }
                                            }

                                            if (buffer.remaining() < 4) {
                                                break;
                                            }
                                            len = buffer.getInt();
                                            if (len < 0 || len > buffer.remaining()) {
                                                break;
                                            }
                                            byte[] contentBytes = new byte[len];
                                            buffer.get(contentBytes, 0, len);

                                            // Both strings use the platform default charset.
                                            String sender = new String(gcid);
                                            String content = new String(contentBytes);
                                            Message bulletMsg = new Message();
                                            bulletMsg.what = 1000;
                                            bulletMsg.obj = new BarrageMessage(sender, content);
                                            // Hands the message to the outer handler so the
                                            // listener never runs on this receive thread.
                                            MxlBarrage.this.handler.sendMessage(bulletMsg);
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                }
                            };
                        }.start();
                    } catch (Exception err) {
                        Utils.LOGE(TAG, err.toString());
                    }
                    // 发送ping包
                    handler.sendEmptyMessage(1003);
                    break;
                case 1003:
                    Utils.LOGD(TAG, "doPing");
                    // Turns the hex room id into raw bytes.
                    byte[] roomIdBytes = MxlBarrage.this.decodeHex(roomId.getBytes());
                    // 9 bytes are a zero int, the type byte and a length int. For room id "ABCD"
                    // (2 bytes) the packet is 11 bytes.
                    int pkglen = 9 + roomIdBytes.length;
                    ByteBuffer pingbuff = ByteBuffer.allocate(pkglen);
                    pingbuff.putInt(0);
                    byte pkgType = 0x40;
                    pingbuff.put(pkgType);
                    pingbuff.putInt(roomIdBytes.length);
                    pingbuff.put(roomIdBytes);
                    ((Buffer) pingbuff).rewind();
                    byte[] tmp = new byte[pingbuff.capacity()];
                    pingbuff.get(tmp, 0, pingbuff.capacity());
                    try {
                        // Resolves the host on every ping, on the control thread; any failure is
                        // only printed.
                        InetAddress address = InetAddress.getByName(server.ip);
                        DatagramPacket paket2 = new DatagramPacket(tmp, tmp.length, address, server.port);
                        socket.send(paket2);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    if (working) {
                        // Reschedules every 45000 ms only while working; stop's quit discards the
                        // pending one.
                        handler.sendEmptyMessageDelayed(1003, 45000);
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        };
    }

    /**
     * 获取服务器IP
     */
    private ServerAddress parseServer(String msg) {
        // Stays null when the JSON is malformed or lacks "ip" or "udpport".
        ServerAddress serverAddress = null;
        try {
            JSONObject json = new JSONObject(msg);
            String ip = json.getString("ip");
            int port = json.getInt("udpport");
            serverAddress = new ServerAddress(ip, port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serverAddress;
    }

    /**
     * 注册弹幕监听
     */
    public void registBarrageListener(BarrageListener barrageListener) {
        // Read later on the outer handler's thread when a message arrives.
        this.barrageListener = barrageListener;
    }

    /**
     * 取消弹幕监听
     */
    public void unregistBarrageListener() {
        this.barrageListener = null;
    }

    private final class LiveFetcher {
        private String host = null;
        private int port = 0;
        private String roomId = null;
        private int responseCode = 0;

        public LiveFetcher(String host, int port, String roomId) {
            super();
            this.host = host;
            this.port = port;
            this.roomId = roomId;
        }

        public final void fetch() {
            // host already carries the scheme, so the URL becomes
            // host:port/livebulletscreen?gcid=<roomId>, with roomId appended unencoded.
            String urlString = host + ":" + port + "/livebulletscreen?";
            // 拼接参数
            String gcid = "gcid=" + roomId;
            urlString += gcid;
            InputStream is = null;
            try {
                URL address = new URL(urlString);
                HttpURLConnection httpURLConnection = (HttpURLConnection) address.openConnection();
                httpURLConnection.setDoInput(true);
                // getResponseCode sends the request; any code other than 200 skips the callback,
                // so no UDP setup follows and nothing retries.
                responseCode = httpURLConnection.getResponseCode();
                if (responseCode == 200) {
                    is = httpURLConnection.getInputStream();
                    String str = null;
                    StringBuilder sb = new StringBuilder();
                    byte[] buff = new byte[1024];
                    int count = 0;
                    while ((count = is.read(buff)) != -1) {
                        str = new String(buff, 0, count);
                        sb.append(str);
                    }
                    if (null != responseCallback) {
                        responseCallback.onResponse(responseCode, sb.toString());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps '0'-'9' and 'A'-'F' to nibble values and packs pairs into bytes, so "3F" gives 3 and
     * 15, which becomes 0x3F. With an odd length the last character is dropped, because the loop
     * runs length / 2 times.
     */
    private static byte[] decodeHex(byte[] ss) {
        byte[] gcid = new byte[ss.length];
        for (int i = 0; i < ss.length; i++) {
            if (ss[i] >= '0' && ss[i] <= '9') {
                gcid[i] = (byte) (ss[i] - '0');
            } else {
                gcid[i] = (byte) (ss[i] - 'A' + 10);
            }
        }
        byte[] temp = new byte[gcid.length / 2];
        for (int i = 0; i < gcid.length / 2; i++) {
            // Masking each nibble with 0xf keeps only the low four bits before shifting and
            // joining them.
            temp[i] = (byte) ((byte) (gcid[i * 2] & 0xf) << 4 | (byte) (gcid[i * 2 + 1] & 0xf));
        }
        return temp;
    }

    public boolean getIsWorking() {
        return working;
    };
    
    /**
     * Starts a new thread for each call; it does nothing when not working, when there is no socket
     * yet, or when the server is still unknown.
     */
    public void sendMsg(final String msg) {
        new Thread() {
            public void run() {
                if (working && socket != null && server != null) {
                    try {
                        byte[] roomIdBytes = MxlBarrage.this.decodeHex(roomId.getBytes());
                        // This adds a second 4-byte length int for the text. Room id "ABCD" and
                        // message "hi" give 9 + 4 + 2 + 2 = 17 bytes.
                        int pkglen = 9 + 4 + roomIdBytes.length + msg.getBytes().length;
                        ByteBuffer buffer = ByteBuffer.allocate(pkglen);
                        buffer.putInt(0);
                        byte pkgType = 0x3C;
                        buffer.put(pkgType);
                        buffer.putInt(roomIdBytes.length);
                        buffer.put(roomIdBytes);
                        buffer.putInt(msg.getBytes().length);
                        // The length field and the payload both come from getBytes with the
                        // default charset, so they agree.
                        buffer.put(msg.getBytes());
                        ((Buffer) buffer).rewind();
                        
                        byte[] tmp = new byte[buffer.capacity()];
                        buffer.get(tmp, 0, buffer.capacity());

                        InetAddress address = InetAddress.getByName(server.ip);
                        DatagramPacket paket = new DatagramPacket(tmp, 0, tmp.length, address, server.port);
                        socket.send(paket);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
