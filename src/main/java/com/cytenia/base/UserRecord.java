/*
 * Holds the user's id, source, login, version, payment and level tallies, and converts them to and
 * from the JSON that AnalyticsStore keeps under a single key. toJson and fromJson use one key per
 * field, named after the field. Adding a field means adding it to both, or its value is lost at
 * the next save and load.
 */
package com.cytenia.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one user record that AnalyticsStore keeps.
 */
public class UserRecord {
    /**
     * Strings start as "" and numbers as 0, the same defaults fromJson uses for missing keys, so a
     * new record matches one read from empty JSON.
     */
    private String userId = "";
    private String sourceNetwork = "";
    private long firstLoginTime;
    private long lastLoginTime;
    private long updateTime;
    private int appVersionCode;
    private String appVersionName = "";
    private int payCount;
    private double payAmount;
    private int levelCount;
    private int loginDayCount;
    private int userLevel;

    /**
     * Marks the record as updated now.
     */
    public void refresh() {
        // Wall-clock milliseconds since the epoch. Setters do not touch updateTime, so callers
        // must call refresh themselves.
        updateTime = System.currentTimeMillis();
    }

    JSONObject toJson() throws JSONException {
        // The only value here that makes toJson throw is a non-finite payAmount, such as NaN;
        // AnalyticsStore then logs it and skips the save.
        return new JSONObject()
                .put("userId", userId).put("sourceNetwork", sourceNetwork)
                .put("firstLoginTime", firstLoginTime).put("lastLoginTime", lastLoginTime)
                .put("updateTime", updateTime).put("appVersionCode", appVersionCode)
                .put("appVersionName", appVersionName).put("payCount", payCount)
                .put("payAmount", payAmount).put("levelCount", levelCount)
                .put("loginDayCount", loginDayCount).put("userLevel", userLevel);
    }

    /**
     * Never fails: each missing or mistyped value falls back to its default.
     */
    static UserRecord fromJson(JSONObject json) {
        UserRecord r = new UserRecord();
        r.userId = json.optString("userId", "");
        r.sourceNetwork = json.optString("sourceNetwork", "");
        r.firstLoginTime = json.optLong("firstLoginTime");
        r.lastLoginTime = json.optLong("lastLoginTime");
        r.updateTime = json.optLong("updateTime");
        r.appVersionCode = json.optInt("appVersionCode");
        r.appVersionName = json.optString("appVersionName", "");
        r.payCount = json.optInt("payCount");
        // optDouble is given 0 explicitly, because without a default it returns NaN for a missing
        // key.
        r.payAmount = json.optDouble("payAmount", 0);
        r.levelCount = json.optInt("levelCount");
        r.loginDayCount = json.optInt("loginDayCount");
        r.userLevel = json.optInt("userLevel");
        return r;
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getSourceNetwork() { return sourceNetwork; }
    public void setSourceNetwork(String sourceNetwork) { this.sourceNetwork = sourceNetwork; }
    public long getFirstLoginTime() { return firstLoginTime; }
    public void setFirstLoginTime(long firstLoginTime) { this.firstLoginTime = firstLoginTime; }
    public long getLastLoginTime() { return lastLoginTime; }
    public void setLastLoginTime(long lastLoginTime) { this.lastLoginTime = lastLoginTime; }
    public int getAppVersionCode() { return appVersionCode; }
    public void setAppVersionCode(int appVersionCode) { this.appVersionCode = appVersionCode; }
    public String getAppVersionName() { return appVersionName; }
    public void setAppVersionName(String appVersionName) { this.appVersionName = appVersionName; }
    public int getPayCount() { return payCount; }
    public void setPayCount(int payCount) { this.payCount = payCount; }
    public double getPayAmount() { return payAmount; }
    public void setPayAmount(double payAmount) { this.payAmount = payAmount; }
    public int getLevelCount() { return levelCount; }
    public void setLevelCount(int levelCount) { this.levelCount = levelCount; }
    public int getLoginDayCount() { return loginDayCount; }
    public void setLoginDayCount(int loginDayCount) { this.loginDayCount = loginDayCount; }
    public int getUserLevel() { return userLevel; }
    public void setUserLevel(int userLevel) { this.userLevel = userLevel; }
}
