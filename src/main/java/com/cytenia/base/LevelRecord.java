/*
 * Holds one level's progress and converts it to and from the JSON that AnalyticsStore saves.
 */
package com.cytenia.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One level's record, keyed in AnalyticsStore by type and id. State: 0 entered, 1 won, -1 failed.
 */
public class LevelRecord {
    private String levelType;
    private String levelId;
    private int state;
    private int winCount;
    private long enterTime;

    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("levelType", levelType == null ? "" : levelType).put("levelId", levelId)
                .put("state", state).put("winCount", winCount).put("enterTime", enterTime);
    }

    static LevelRecord fromJson(JSONObject json) {
        LevelRecord r = new LevelRecord();
        String type = json.optString("levelType", "");
        r.levelType = type.isEmpty() ? null : type;
        // The JSON keys must match toJson's names; renaming one makes saved records read back with
        // defaults.
        r.levelId = json.optString("levelId", "");
        // Missing numeric keys read back as 0, so such a record looks entered, with no wins and an
        // enter time of 0.
        r.state = json.optInt("state");
        r.winCount = json.optInt("winCount");
        r.enterTime = json.optLong("enterTime");
        return r;
    }

    public String getLevelType() { return levelType; }
    public void setLevelType(String levelType) { this.levelType = levelType; }
    public String getLevelId() { return levelId; }
    public void setLevelId(String levelId) { this.levelId = levelId; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getWinCount() { return winCount; }
    public void setWinCount(int winCount) { this.winCount = winCount; }
    public long getEnterTime() { return enterTime; }
    public void setEnterTime(long enterTime) { this.enterTime = enterTime; }
}
