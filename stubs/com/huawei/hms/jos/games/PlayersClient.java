// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.standin.Device;

public class PlayersClient {
    /** Status of a player check with nobody signed in. */
    public static final int NOT_SIGNED_IN = 7018;

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        if (Device.signedIn == null) return Task.failed(new ApiException(NOT_SIGNED_IN));
        // Fills the open id with the display name, not an account identifier as in HMS.
        return Task.of(new PlayerExtraInfo(Device.signedIn.getDisplayName(), Device.signedIn.isAdult()));
    }
}
