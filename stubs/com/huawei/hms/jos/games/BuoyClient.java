// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hms.jos.games;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class BuoyClient {
    /** Tag of the buoy's view on the activity's window. */
    public static final String TAG = "standin.buoy";

    private final Activity activity;

    BuoyClient(Activity activity) {
        this.activity = activity;
    }

    public void showFloatWindow() {
        if (activity.getWindow().getDecorView().findViewWithTag(TAG) != null) return;
        // A plain square with no menu, unlike the HMS buoy, which opens a floating game menu.
        View buoy = new View(activity);
        buoy.setTag(TAG);
        buoy.setBackgroundColor(Color.rgb(207, 10, 44));
        activity.addContentView(buoy, new ViewGroup.LayoutParams(96, 96));
    }

    public void hideFloatWindow() {
        View buoy = activity.getWindow().getDecorView().findViewWithTag(TAG);
        if (buoy != null) ((ViewGroup) buoy.getParent()).removeView(buoy);
    }
}
