// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hms.jos.games.player;

public class PlayerExtraInfo {
    private final String openId;
    private final boolean adult;

    public PlayerExtraInfo(String openId, boolean adult) {
        this.openId = openId;
        this.adult = adult;
    }

    public boolean getIsRealName() {
        // Fixed true here, while HMS reports the player's real-name status.
        return true;
    }

    public boolean getIsAdult() {
        return adult;
    }

    public String getOpenId() {
        return openId;
    }

    public int getPlayerDuration() {
        return 0;
    }
}
