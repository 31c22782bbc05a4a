// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hms.api;

import android.app.Application;

import com.huawei.standin.Device;

public class HuaweiMobileServicesUtil {
    public static void setApplication(Application app) {
        Device.application = app;
    }
}
