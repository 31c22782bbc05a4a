/*
 * Runs the game's whole path once on Robolectric and prints each observed step. The steps are app
 * and SDK setup, the update check, immersive mode and the buoy, and a scheduled sign-in answered
 * through onActivityResult. Then come the pay manager's setup, a purchase whose cashier returns
 * unpaid, and a checkPay sweep. Each step builds on the one before, because HuaweiSdkHelper keeps
 * static state and HuaweiPayManager is a singleton.
 */
package com.ue.huawei.pay;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.standin.Device;
import com.uelink.game.PayRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The game's part, on the HMS stand-ins: mvn -B test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the library's own log lines appear between
        // the EXAMPLE lines.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A debug build of the game, so that the library logs what it does.
        activity.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        // init reads the application's debuggable flag, which is why the flag is set first.
        HuaweiSdkHelper.init(activity.getApplication());
        HuaweiSdkHelper.initSdk(activity);
        // Prints whether initSdk raised the update dialog, which it does only when Device reports
        // a newer version.
        say("update dialog shown: " + (ShadowAlertDialog.getLatestAlertDialog() != null));
        HuaweiSdkHelper.hideSystemUi(activity);
        HuaweiSdkHelper.showFloat(activity);
        // The buoy is found as a view tagged BuoyClient.TAG under the decor view.
        say("buoy shown: " + (activity.getWindow().getDecorView().findViewWithTag(BuoyClient.TAG) != null));

        HuaweiSdkHelper.scheduleLogin(1000);
        // Moves the main looper's clock forward by the same 1000 ms, so the delayed login runs and
        // starts the sign-in activity.
        idle(1000);
        // Robolectric records the started intent instead of opening a screen, and taking it here
        // lets the test answer it.
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        say("sign-in screen opened for " + signIn.requestCode + "; the player signs in");
        // Passing RESULT_OK with the recorded intent plays the player finishing sign-in.
        HuaweiSdkHelper.onActivityResult(activity, signIn.requestCode, Activity.RESULT_OK, signIn.intent);
        say("logged in: " + HuaweiSdkHelper.loggedIn);

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Only the public half goes to the manager, Base64-encoded as SignatureUtil decodes it.
        String publicKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        HuaweiPayManager.getInstance().init(activity, publicKey, Collections.singletonList("coin_100"), true, 500);
        // Idling the same 500 ms lets the manager's delayed setup run before paying.
        idle(500);

        PayCallback callback = new PayCallback() {
            @Override
            public boolean onPayResult(PayRequest request, payResult result) {
                say("callback: deliver " + request.productId + " (" + result + ")");
                // Returning true tells the manager the product was delivered.
                return true;
            }
        };
        PayRequest request = new PayRequest(activity, "{\"productId\":\"coin_100\"}");
        request.setCallback(callback);
        // pay gives the request an id, stores it, and starts the cashier for result with that id
        // as developerPayload.
        HuaweiPayManager.getInstance().pay(activity, request);
        IntentForResult cashier = shadowOf(activity).getNextStartedActivityForResult();
        say("cashier opened for " + cashier.requestCode + " with payload "
                + cashier.intent.getStringExtra("developerPayload") + "; the stand-in answers unpaid");
        // A cancelled cashier brings no paid purchase, so nothing is delivered and the request
        // stays stored.
        HuaweiPayManager.getInstance().onActivityResult(activity, cashier.requestCode, Activity.RESULT_CANCELED, cashier.intent);
        say("stored requests: " + activity.getSharedPreferences("pay_request_ids", Activity.MODE_PRIVATE).getAll().keySet());

        // checkPay matches stored requests against owned purchases, and after an unpaid order
        // nothing is owned, so the prints show what is left.
        HuaweiPayManager.getInstance().checkPay(activity, callback);
        say("owned purchases left: " + Device.owned.size() + "; latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void idle(long ms) {
        // idleFor moves Robolectric's main-looper clock forward and runs every task that falls
        // due, with no real waiting.
        shadowOf(getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static void say(String line) {
        System.out.println("EXAMPLE " + line);
    }
}
