// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.huawei.standin.Device;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    public static final int STATUS_NO_UPGRADE = 3;
    public static final int STATUS_HAS_UPGRADE = 7;

    /** Reports the device's newer version, when one is set, under the extras that the real reply uses. */
    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        Intent reply = new Intent();
        reply.putExtra("status", Device.newerVersion == null ? STATUS_NO_UPGRADE : STATUS_HAS_UPGRADE);
        if (Device.newerVersion != null) reply.putExtra("updatesdk_update_info", Device.newerVersion);
        // Calls back at once, before returning.
        callback.onUpdateInfo(reply);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean isMarket) {
        // Both buttons only close the dialog, unlike HMS, whose update button starts the update.
        new AlertDialog.Builder(context)
                .setTitle("Update")
                .setMessage("Version " + info.getVersion() + " is available.")
                .setPositiveButton("Update", null)
                .setNegativeButton("Later", null)
                .show();
    }
}
