// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the authorization a platform holds (token, user id, name, icon).
package cn.sharesdk.framework;

public class PlatformDb {
    private final String platformName;
    private String token;
    private String tokenSecret;
    private String userId;
    private String userName;
    private String userIcon;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    void put(String userId, String token, String userName) {
        this.userId = userId;
        this.token = token;
        this.tokenSecret = "";
        this.userName = userName;
        this.userIcon = "";
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /** The SDK's own spelling. */
    public String getPlatformNname() {
        return platformName;
    }

    /**
     * This checks only that a token is present, since this stub keeps no expiry time; ShareSDK
     * also treats an expired token as invalid.
     */
    public boolean isValid() {
        return token != null && !token.isEmpty();
    }

    public void removeAccount() {
        token = tokenSecret = userId = userName = userIcon = null;
    }
}
