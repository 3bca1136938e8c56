// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: the five platforms the app names, plus a test hook that gives a platform an account.
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();
    private static final Map<String, String[]> accounts = new HashMap<String, String[]>();

    private static synchronized Map<String, Platform> all() {
        if (platforms.isEmpty()) {
            // These five are always built together on first use; ShareSDK's list holds the
            // platforms configured for the app.
            for (Platform p : new Platform[]{new Wechat(), new WechatMoments(), new QZone(), new QQ(), new SinaWeibo()}) {
                platforms.put(p.getName(), p);
            }
        }
        return platforms;
    }

    /** The platform of that NAME, or null for a name the SDK does not know. */
    public static Platform getPlatform(String name) {
        return all().get(name);
    }

    public static Platform[] getPlatformList() {
        return all().values().toArray(new Platform[0]);
    }

    /**
     * Test hook: from now on the platform's authorization succeeds with this account (as if its app
     * were installed and the user agreed); a null userId takes the account away again.
     */
    public static synchronized void giveAccount(String platformName, String userId, String token, String userName) {
        if (userId == null) {
            accounts.remove(platformName);
        } else {
            accounts.put(platformName, new String[]{userId, token, userName});
        }
    }

    static synchronized String[] givenAccount(String platformName) {
        return accounts.get(platformName);
    }
}
