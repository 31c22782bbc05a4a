/*
 * Tests HuaweiSdkHelper's static flow on Robolectric. It covers init and debug logging, SDK init
 * with the update check, scheduled and silent sign-in, sign-in results and the retry-or-exit
 * dialog, the minors' play-time check, the buoy and immersive mode. Device supplies the HMS
 * answers, such as the signed-in account and a newer version, and AntiAddiction.clock fixes the
 * moment. Because the helper keeps its state in static fields, setUp resets them and Device before
 * every test.
 */
package com.ue.huawei.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.standin.Device;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.ue.dialog.lib.ConfirmDialog;
import com.uelink.game.AntiAddiction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HuaweiSdkHelperTest {
    /**
     * Every flag hideSystemUi is expected to set on the decor view, both at first and again after
     * the flags are cleared.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * The exact toast a minor gets outside play time, compared character for character.
     */
    private static final String CLOSING = "非未成年人游戏时间，游戏将在3秒内退出。";
    // 2026-12-17 is a Thursday; the 18th to the 20th are Friday to Sunday.
    private static final String THURSDAY_NOON = "2026-12-17T12:00";

    private Activity activity;

    @Before
    public void setUp() {
        Device.reset();
        // Static fields survive from one test to the next, so each is set back to its starting
        // value here.
        HuaweiSdkHelper.debugEnabled = false;
        HuaweiSdkHelper.loggedIn = false;
        HuaweiSdkHelper.loginRetryCount = 1;
        HuaweiSdkHelper.initialized = false;
        HuaweiSdkHelper.loginDialogShowing = false;
        // A weekday noon falls outside play time, so any minor is refused unless a test moves the
        // clock.
        AntiAddiction.clock = chinaTime(THURSDAY_NOON);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A clock at the given China time, itself in UTC so the rule must convert. */
    private static Clock chinaTime(String localDateTime) {
        // Converts the China wall time to an instant and returns a UTC clock: 20:30 China is 12:30
        // UTC, which the rule must turn back into 20:30.
        return Clock.fixed(LocalDateTime.parse(localDateTime).atZone(ZoneId.of("Asia/Shanghai")).toInstant(), ZoneOffset.UTC);
    }

    private static void idle() {
        // Runs the main-looper tasks due now without moving the clock, so delayed tasks stay
        // pending.
        shadowOf(getMainLooper()).idle();
    }

    private IntentForResult nextStarted() {
        // Takes the next activity started for result, or null when none was started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void j1_initHandsAppToHmsAndLogsOnlyForDebuggableApps() {
        Application app = RuntimeEnvironment.getApplication();
        // Without FLAG_DEBUGGABLE debug logging stays off, and the application is handed on to HMS
        // as Device.application.
        HuaweiSdkHelper.init(app);
        assertSame(app, Device.application);
        assertFalse(HuaweiSdkHelper.debugEnabled);

        // Setting the flag and calling init again shows the flag is read on every init.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        HuaweiSdkHelper.init(app);
        assertTrue(HuaweiSdkHelper.debugEnabled);
    }

    @Test
    public void j2_initSdkShowsUpdateDialogOnlyForNewerVersion() {
        HuaweiSdkHelper.initSdk(activity);
        // Each initSdk makes one JOS init, and with no newer version no alert dialog appears.
        assertEquals(1, Device.josInits);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Device.newerVersion = new ApkUpgradeInfo("2.0");
        HuaweiSdkHelper.initSdk(activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void j3_scheduledLoginOpensSignInScreenAfterDelayOnlyOnce() {
        HuaweiSdkHelper.initSdk(activity);
        HuaweiSdkHelper.scheduleLogin(1000);
        // Nothing starts just before 1000 ms, and at 1000 ms the sign-in screen opens with request
        // code 1128888.
        shadowOf(getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
        assertNull(nextStarted());
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals(1128888, nextStarted().requestCode);

        // A second schedule starts nothing and does not sign in, so login is scheduled only once.
        HuaweiSdkHelper.scheduleLogin(0);
        idle();
        assertNull(nextStarted());
        assertFalse(HuaweiSdkHelper.loggedIn);
    }

    @Test
    public void j3_silentSignInOfKnownAccountSignsInWithoutScreen() {
        // Device.signedIn makes silent sign-in succeed, so no screen opens. The account is a minor
        // at weekday noon, so the closing toast follows.
        Device.signedIn = new AuthAccount("Kid", false);
        HuaweiSdkHelper.initSdk(activity);
        HuaweiSdkHelper.scheduleLogin(0);
        idle();
        assertTrue(HuaweiSdkHelper.loggedIn);
        assertNull(nextStarted());
        assertEquals(CLOSING, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j4_signInResultSignsInAndChecksPlayerForEachRequestCode() {
        Device.account = new AuthAccount("Kid", false);
        HuaweiSdkHelper.initSdk(activity);
        int toasts = 0;
        // Each of the three codes is accepted as a sign-in result. Login state and the silent
        // account are reset before each pass, so every pass signs in from scratch and its minor
        // check adds one toast.
        for (int requestCode : new int[] {1118888, 1118889, 1128888}) {
            HuaweiSdkHelper.loggedIn = false;
            Device.signedIn = null;
            HuaweiSdkHelper.onActivityResult(activity, requestCode, Activity.RESULT_OK, Device.signInIntent());
            idle();
            assertTrue(HuaweiSdkHelper.loggedIn);
            assertEquals(++toasts, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void j4_backingOutOfSignInShowsRetryOrExitDialog() {
        HuaweiSdkHelper.initSdk(activity);
        // Backing out with 1118888 shows no dialog, while backing out with 1128888 shows the
        // retry-or-exit ConfirmDialog and leaves the player logged out.
        HuaweiSdkHelper.onActivityResult(activity, 1118888, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        HuaweiSdkHelper.onActivityResult(activity, 1128888, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(HuaweiSdkHelper.loggedIn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    @Test
    public void j5_retryOrExitDialogShowsOnceStaysAndRetrySignsInAgain() {
        HuaweiSdkHelper.initSdk(activity);
        HuaweiSdkHelper.showLoginConfirm(activity, "登陆失败");
        // A second call while the dialog is showing must not stack another dialog.
        HuaweiSdkHelper.showLoginConfirm(activity, "登陆失败");
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("登陆失败", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button retry = dialog.findViewById(android.R.id.button1);
        assertEquals("重新登陆", retry.getText().toString());
        assertEquals("退出游戏", ((Button) dialog.findViewById(android.R.id.button2)).getText().toString());

        // Neither back nor a touch outside closes the dialog, so the player must choose a button.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        // Retry dismisses the dialog, clears the showing flag and opens sign-in again.
        retry.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(HuaweiSdkHelper.loginDialogShowing);
        assertEquals(1128888, nextStarted().requestCode);
    }

    @Test
    public void j6_minorOutsidePlayTimeIsToldAndClosedAfter2800ms() {
        HuaweiSdkHelper.initSdk(activity);
        Device.signedIn = new AuthAccount("Kid", false);
        // checkPlayerInfo reads the signed-in account, and a minor at weekday noon gets the toast
        // plus a close scheduled 2800 ms later.
        HuaweiSdkHelper.checkPlayerInfo();
        idle();
        assertEquals(CLOSING, ShadowToast.getTextOfLatestToast());
        // The close (finish and System.exit) is left pending: running it would end the test JVM.
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 2800),
                shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void j6_adultsMinorsInPlayTimeAndFailedChecksPlayOn() {
        HuaweiSdkHelper.initSdk(activity);
        // An adult, a minor on Friday at 20:30 and no signed-in account all leave play alone, so
        // no toast is shown and nothing is scheduled.
        Device.signedIn = new AuthAccount("Grown", true);
        HuaweiSdkHelper.checkPlayerInfo();
        AntiAddiction.clock = chinaTime("2026-12-18T20:30");
        Device.signedIn = new AuthAccount("Kid", false);
        HuaweiSdkHelper.checkPlayerInfo();
        AntiAddiction.clock = chinaTime(THURSDAY_NOON);
        Device.signedIn = null;
        HuaweiSdkHelper.checkPlayerInfo();
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // Duration.ZERO means no task is pending, so no close was scheduled.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void antiAddictionAllowsMinorsFridayToSundayFrom20To21ChinaTime() {
        // Window edges: hour 20 passes at its start, middle and last minute from Friday to Sunday,
        // while the minute before, the hour after and hour 20 on Thursday or Monday fail.
        String[] allowed = {"2026-12-18T20:00", "2026-12-19T20:30", "2026-12-20T20:59"};
        String[] refused = {"2026-12-18T19:59", "2026-12-18T21:00", "2026-12-17T20:30", "2026-12-21T20:30"};
        for (String time : allowed) {
            AntiAddiction.clock = chinaTime(time);
            // The time is the assertion message, so a failure names the moment.
            assertTrue(time, AntiAddiction.isPlayTimeAllowed());
        }
        for (String time : refused) {
            AntiAddiction.clock = chinaTime(time);
            assertFalse(time, AntiAddiction.isPlayTimeAllowed());
        }
    }

    @Test
    public void j7_showFloatInitsOnceAndHideFloatRemovesBuoy() {
        View decor = activity.getWindow().getDecorView();
        HuaweiSdkHelper.showFloat(activity);
        // A second showFloat must not init JOS again.
        HuaweiSdkHelper.showFloat(activity);
        assertEquals(1, Device.josInits);
        assertNotNull(decor.findViewWithTag(BuoyClient.TAG));

        HuaweiSdkHelper.hideFloat(activity);
        assertNull(decor.findViewWithTag(BuoyClient.TAG));
    }

    @Test
    public void j8_hideSystemUiSetsImmersiveFlagsAgainAndCutoutMode() {
        View decor = activity.getWindow().getDecorView();
        HuaweiSdkHelper.hideSystemUi(activity);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        // Clearing the flags and dispatching the change mimics the system showing its bars, and
        // the helper's listener sets the flags again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
        // The window also extends into the display cutout on the short edges.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
