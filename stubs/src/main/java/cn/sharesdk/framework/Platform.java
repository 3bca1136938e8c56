// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: authorization answers as if the platform's app were not installed, unless a test gave the platform an account (ShareSDK.giveAccount).
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean sso = true;

    protected Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void SSOSetting(boolean disabled) {
        this.sso = !disabled;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here; ShareSDK also clears the stored web login cookies when it
        // is true.
        db.removeAccount();
    }

    /**
     * Authorizes (if needed) and fetches the user's info; the answer goes to the listener at once:
     * onComplete(ACTION_USER_INFOR) with the account a test gave, otherwise onError as when the
     * platform's app is missing.
     */
    public void showUser(String account) {
        // The account argument is ignored; ShareSDK fetches that named user's info when it is not
        // null.
        String[] given = ShareSDK.givenAccount(name);
        if (given == null) {
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + " client is not installed"));
            }
            return;
        }
        db.put(given[0], given[1], given[2]);
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", given[0]);
        res.put("nickname", given[2]);
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }
}
