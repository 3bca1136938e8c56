// Stand-in backend for the app's `.example` hosts: accounts (user/precheck, smsvc, login, profile and avatar update).
package club.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Users seeded from seed.json "users" ({id, mobile, passwd, name, avatar, gender}), the SMS codes
 * sent, and the session tokens handed out. A login answers as TokenItem:
 * {token, refresh_token, salt, profile: {id, name, avatar, gender}}.
 */
final class Accounts {

    /** The instance serving each running server, for StubServer.smsCode. */
    private static final Map<StubServer, Accounts> running = new WeakHashMap<>();

    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();     // mobile -> last code sent
    private final Map<String, JsonObject> tokens = new HashMap<>();   // session token -> user
    private final Map<String, byte[]> avatars = new HashMap<>();      // avatar URL -> uploaded image
    private StubServer server;
    private final Random random = new Random();
    private long nextId = 1;

    Accounts(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.add(u);
            nextId = Math.max(nextId, u.get("id").getAsLong() + 1);
        }
    }

    void register(StubServer s) {
        synchronized (running) {
            running.put(s, this);
        }
        server = s;
        s.route("GET", "/user/precheck", this::precheck);
        s.route("GET", "/user/smsvc", this::smsvc);
        s.route("POST", "/user/login", this::login);
        s.route("POST", "/user/profile/update", this::updateProfile);
        s.route("POST", "/user/avatar/update", this::updateAvatar);
    }

    static Accounts of(StubServer s) {
        synchronized (running) {
            return running.get(s);
        }
    }

    /** Read from a test's thread while the server thread writes. */
    String smsCode(String mobile) {
        synchronized (smsCodes) {
            return smsCodes.get(mobile);
        }
    }

    /**
     * GET /user/precheck?mobile=&ifnone=smsvc: data.status 0 = registered (log in with the
     * password), 1 = not registered (sign up); with ifnone=smsvc an unregistered phone is sent a code.
     */
    private Object precheck(StubServer.Req req) throws StubServer.ApiError {
        String mobile = mobile(req.need("mobile"));
        boolean registered = byField("mobile", mobile) != null;
        if (!registered && "smsvc".equals(req.param("ifnone"))) {
            sendCode(mobile);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", registered ? 0 : 1);
        return data;
    }

    /** GET /user/smsvc?mobile=: makes a new 6-digit code for the phone and "sends" it (the server log). */
    private Object smsvc(StubServer.Req req) throws StubServer.ApiError {
        sendCode(mobile(req.need("mobile")));
        return new JsonObject();
    }

    /**
     * POST /user/login, JSON {from, data}. from "mobile": data {mobile, passwd} logs in with the
     * password; data {mobile, passwd, smsvc} with the code last sent signs up a new phone or sets a
     * registered phone's new password. from "qq"/"wechat"/"weibo": data {access_token, oauth_uid}
     * finds or creates that platform's user.
     */
    private Object login(StubServer.Req req) throws StubServer.ApiError {
        JsonObject body = req.json();
        String from = str(body, "from");
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
        JsonObject user;
        if ("mobile".equals(from)) {
            String mobile = mobile(str(data, "mobile"));
            String passwd = str(data, "passwd");
            user = byField("mobile", mobile);
            if (data.has("smsvc")) {
                String code = smsCode(mobile);
                if (code == null || !code.equals(str(data, "smsvc"))) {
                    throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "Wrong SMS code");
                }
                if (passwd.isEmpty()) {
                    throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "Please set a password");
                }
                synchronized (smsCodes) {
                    smsCodes.remove(mobile);
                }
                if (user == null) {
                    user = newUser("User" + mobile.substring(mobile.length() - 4));
                    user.addProperty("mobile", mobile);
                }
                user.addProperty("passwd", passwd);
            } else if (user == null) {
                throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "This phone number is not registered");
            } else if (!passwd.equals(str(user, "passwd"))) {
                throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "Wrong password");
            }
        } else if ("qq".equals(from) || "wechat".equals(from) || "weibo".equals(from)) {
            String uid = str(data, "oauth_uid");
            if (uid.isEmpty() || str(data, "access_token").isEmpty()) {
                throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "Authorization failed, please try again");
            }
            user = byField(from + "_uid", uid);
            if (user == null) {
                user = newUser(from + " user " + uid.substring(Math.max(0, uid.length() - 4)));
                user.addProperty(from + "_uid", uid);
            }
            user.addProperty(from + "_token", str(data, "access_token"));
        } else {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "Unknown login type");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        JsonObject item = new JsonObject();
        item.addProperty("token", token);
        item.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        item.addProperty("salt", Long.toHexString(random.nextLong()));
        item.add("profile", profile(user));
        return item;
    }

    /** POST /user/profile/update, JSON {token, name?, gender?}: data = the profile as it now is. */
    private Object updateProfile(StubServer.Req req) throws StubServer.ApiError {
        JsonObject body = req.json();
        JsonObject user = userOf(str(body, "token"));
        if (body.has("name")) {
            String name = str(body, "name").trim();
            if (name.length() < 4 || name.length() > 32) {
                throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "The nickname must be 4-32 characters");
            }
            user.addProperty("name", name);
        }
        if (body.has("gender")) {
            String gender = str(body, "gender");
            if (!gender.equals("male") && !gender.equals("female") && !gender.equals("unknown")) {
                throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "Unknown gender");
            }
            user.addProperty("gender", gender);
        }
        return profile(user);
    }

    /**
     * POST /user/avatar/update, multipart "token" + "image": keeps the image, serves it at the
     * user's new avatar URL; data = {avatar}.
     */
    private Object updateAvatar(StubServer.Req req) throws StubServer.ApiError {
        String token = req.part("token");
        final byte[] image = req.partBytes("image");
        JsonObject user = userOf(token == null ? "" : token.trim());
        if (image == null || image.length == 0) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "No image uploaded");
        }
        String path = "/avatar/" + user.get("id").getAsLong() + "/" + (avatars.size() + 1) + ".jpg";
        String url = "http://static.club.example" + path;
        avatars.put(url, image);
        server.route("GET", path, r -> image);
        user.addProperty("avatar", url);
        JsonObject data = new JsonObject();
        data.addProperty("avatar", url);
        return data;
    }

    private void sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (smsCodes) {
            smsCodes.put(mobile, code);
        }
        System.err.println("stub: SMS to " + mobile + ": your code is " + code);
    }

    /** The logged-in user of a token; an unknown token is 10005. */
    JsonObject userOf(String token) throws StubServer.ApiError {
        JsonObject user = tokens.get(token);
        if (user == null) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_TOKEN, "Please log in again");
        }
        return user;
    }

    private JsonObject newUser(String name) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId++);
        u.addProperty("name", name);
        u.addProperty("avatar", "");
        u.addProperty("gender", "unknown");
        users.add(u);
        return u;
    }

    private JsonObject byField(String field, String value) {
        for (JsonObject u : users) {
            if (value.equals(str(u, field))) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"id", "name", "avatar", "gender"}) {
            p.add(k, user.get(k));
        }
        return p;
    }

    private static String mobile(String mobile) throws StubServer.ApiError {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new StubServer.ApiError(StubServer.ApiError.BAD_REQUEST, "Please enter a valid phone number");
        }
        return mobile;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
