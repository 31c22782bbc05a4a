/*
 * Wraps HMS account, game and update services in static methods that share one activity holder and
 * a set of static flags. init(Application) runs first to register the application, read the
 * debuggable flag and start anti-addiction tracking; initSdk then stores the activity, starts the
 * game services client and checks for an app update. Sign-in goes from scheduleLogin to
 * silentSignIn and falls back to the sign-in screen, whose result returns through
 * onActivityResult. A successful sign-in sets loggedIn and runs the minor play-time check in
 * checkPlayerInfo. Methods that read activityHolder need initSdk to have run first.
 */
package com.ue.huawei.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.ue.dialog.lib.ConfirmDialog;
import com.uelink.game.ActivityHolder;
import com.uelink.game.AntiAddiction;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class HuaweiSdkHelper {
    /**
     * Set true by every successful sign-in path. scheduleLogin and startSignInIntent read it to
     * stop early, and HuaweiPayManager logs it.
     */
    public static boolean loggedIn;
    public static ActivityHolder activityHolder;
    public static boolean initialized;
    /**
     * Budget for scheduleLogin. With the default of 1, the first call schedules a sign-in and
     * drops the count to 0, and every later call returns at once.
     */
    public static int loginRetryCount = 1;
    public static int loginMode = 1;
    public static boolean realNameChecked;

    /**
     * Delayed work and UI work are posted here so they run on the main thread whatever thread the
     * caller is on.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 是否debug
     */
    public static boolean debugEnabled;

    /**
     * Must run before HuaweiPayManager.init, which copies debugEnabled from here.
     */
    public static void init(Application app) {
        HuaweiMobileServicesUtil.setApplication(app);
        debugEnabled = isDebuggable(app);
        AntiAddiction.init(app);
    }

    /**
     * initialized is set first, so showFloat calls made after this do not start the SDK again.
     */
    public static void initSdk(Activity activity) {
        initialized = true;
        log("huaweiInit: begin");
        activityHolder = new ActivityHolder(activity);
        JosApps.getJosAppsClient(activity).init();
        log("init success");
        HuaweiSdkHelper.checkAppUpdate(activity);
    }

    private static void checkAppUpdate(Activity activity) {
        UpdateCallback callback = new UpdateCallback(activity);
        JosApps.getAppUpdateClient(activity).checkAppUpdate(activity, callback);
    }

    /**
     * Holds the activity through a weak reference so a pending update check does not keep a
     * finished activity alive.
     */
    public static class UpdateCallback implements CheckUpdateCallBack {

        private final WeakReference<Activity> activityRef;

        private UpdateCallback(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            // A dialog is shown only when the extra is an ApkUpgradeInfo and the activity still
            // exists; the status and failure values are only logged.
            if (intent != null) {
                Activity activity = activityRef.get();
                int status = intent.getIntExtra("status", -1);
                int failCause = intent.getIntExtra("failcause", -1);
                String rtnMessage = intent.getStringExtra("failreason");
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo && activity != null) {
                    log("There is a new update");
                    showUpdateDialog(activity, false, (ApkUpgradeInfo) info);
                }
                log("onUpdateInfo status: " + status + ", rtnCode: " + failCause + ", rtnMessage: " + rtnMessage);
            }
        }

        public void showUpdateDialog(Activity activity, boolean isMarket, ApkUpgradeInfo info) {
            JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, info, isMarket);
            log("checkUpdatePop success");
        }

        /**
         * The market and store-error callbacks are empty, so those outcomes produce no dialog and
         * no log.
         */
        @Override
        public void onMarketInstallInfo(Intent intent) {

        }

        @Override
        public void onMarketStoreError(int i) {

        }

        @Override
        public void onUpdateStoreError(int i) {

        }
    }

    // 延迟静默登录，重试次数用完后不再尝试
    public static void scheduleLogin(int delayMs) {
        // No-op once signed in or when the retry budget is used up; the count drops when the
        // attempt is scheduled, not when it runs.
        if (loggedIn || loginRetryCount <= 0) {
            return;
        }
        --loginRetryCount;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                log("huawei Login");
                silentSignIn();
            }
        }, delayMs);
    }

    // 静默登录
    private static void silentSignIn() {
        // Tries sign-in without any UI. On success the account is logged and the play-time check
        // runs; on an ApiException it falls back to the sign-in screen. Other exceptions leave the
        // state unchanged and open nothing.
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams();
        AccountAuthService authService = AccountAuthManager.getService(activityHolder.getActivity(), authParams);
        Task<AuthAccount> signInTask = authService.silentSignIn();
        signInTask.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                handleAccount(authAccount);
            }

            public void handleAccount(AuthAccount authAccount) {
                loggedIn = true;
                log("displayName:" + authAccount.getDisplayName());
                log("accountFlag:" + authAccount.getAccountFlag());
                log("ageRangeSilent:" + authAccount.getAgeRange());

                checkPlayerInfo();
            }
        });
        signInTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    loggedIn = false;
                    ApiException apiException = (ApiException) e;
                    log("sign failed status:" + apiException.getStatusCode());
                    startSignInIntent();
                }
            }
        });
    }

    // 由静默登录转为显式调界面登录
    private static void startSignInIntent() {
        // Skips the sign-in screen if a sign-in already succeeded in the meantime.
        if (loggedIn) return;

        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setAuthorizationCode()
                .createParams();
        AccountAuthService authService = AccountAuthManager.getService(activityHolder.getActivity(), authParams);
        // Request code 1128888 is the one the last branch of onActivityResult handles.
        activityHolder.getActivity().startActivityForResult(authService.getSignInIntent(), 1128888);
    }

    // 登录失败时显示确认框：重新登录或退出游戏
    public static boolean loginDialogShowing = false;

    public static void showLoginConfirm(Activity activity, String message) {
        // This flag stops repeated failures from stacking dialogs; the confirm button clears it
        // after restarting sign-in.
        if (loginDialogShowing) return;
        Log.v("ueLog", "loginConfirm");
        loginDialogShowing = true;

        // Posted to the main thread because the dialog is UI and the caller's thread is not known.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog alertDialog = new ConfirmDialog(activity, message, "重新登陆", "退出游戏", new ConfirmDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        startSignInIntent();
                        loginDialogShowing = false;
                    }

                    @Override
                    public void onCancel() {
                        // Quitting finishes the activity and then ends the whole process.
                        activity.finish();
                        System.exit(0);
                        loginDialogShowing = false;
                    }
                });
                // Neither the back key nor a touch outside closes the dialog, so the player has to
                // pick one of the two buttons.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                Log.v("ueLog", "alertDialog show");
            }
        });
    }

    /**
     * Each request code is parsed with its matching auth API. Every success sets loggedIn and runs
     * checkPlayerInfo. Only a failure under 1128888 opens the retry-or-quit dialog; failures under
     * the other two codes are only logged.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("handleActivityResult requestCode: " + requestCode);
        if (requestCode == 1118888) {
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                log(huaweiAccount.getDisplayName() + " signIn success ");
                log("AccessToken obtained");

                loggedIn = true;
                checkPlayerInfo();
            } else {
                log("signIn failed: " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
            }
        }

        if (requestCode == 1118889) {
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                log("signIn get code success.");
                log("ServerAuthCode obtained");

                loggedIn = true;
                checkPlayerInfo();
            } else {
                log("signIn get code failed: " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
            }
        }

        if (requestCode == 1128888) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                loggedIn = true;
                // The sign-in is successful, and the user's ID information and authorization code are obtained.
                AuthAccount authAccount = authAccountTask.getResult();
                log("idToken obtained");
                log("accountFlag:" + authAccount.getAccountFlag());
                log("ageRange:" + authAccount.getAgeRange());

                checkPlayerInfo();
            } else {
                // The sign-in failed. Find the failure cause from the status code.
                log("sign in failed : " + ((ApiException) authAccountTask.getException()).getStatusCode());
                // Uses the stored holder's activity, not the activity passed in, for the dialog.
                showLoginConfirm(activityHolder.getActivity(), "登陆失败，登陆成功后可正常游戏，请重新登陆");
            }
        }
    }

    // 防沉迷检测
    public static void checkPlayerInfo() {
        // Runs the anti-addiction check for the signed-in player, and every successful sign-in
        // path calls it.
        Task<PlayerExtraInfo> task = Games.getPlayersClient(activityHolder.getActivity()).getPlayerExtraInfo(null);
        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                handleInfo(playerExtraInfo);
            }

            public void handleInfo(PlayerExtraInfo playerExtraInfo) {
                if (playerExtraInfo != null) {
                    log("IsRealName: " + playerExtraInfo.getIsRealName() + ", IsAdult: " + playerExtraInfo.getIsAdult()
                            + ", PlayerId: " + playerExtraInfo.getOpenId() + ", PlayerDuration: "
                            + playerExtraInfo.getPlayerDuration());

                    // The player is not an adult.
                    if (!playerExtraInfo.getIsAdult()) {
                        // Adults pass straight through; underage players are stopped only when
                        // AntiAddiction.isPlayTimeAllowed returns false.
                        log("The player is underage");
                        // Limit the game hours for minors.
                        if (!AntiAddiction.isPlayTimeAllowed()) {
                            // Notify the player and quit the game.
                            showToast("非未成年人游戏时间，游戏将在3秒内退出。");
                            // Close the game screen.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs 2800 ms after the toast is posted, just before the 3
                                    // seconds it announces, finishing the activity and ending the
                                    // process.
                                    activityHolder.getActivity().finish();
                                    System.exit(0);
                                }
                            }, 2800);
                        }
                    }
                } else {
                    log("Player extra info is empty.");
                }
             }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Every failure branch only logs, so a failed check never limits play. Exceptions
                // that are not ApiException are ignored.
                if (e instanceof ApiException) {
                    int rtnCode = ((ApiException) e).getStatusCode();
                    log("rtnCode:" + rtnCode);
                    if (rtnCode == 7022) {
                        // The player is an adult or has not been authenticated by real name
                        log("The player is an adult or has not been authenticated by real name");
                    } else if ((rtnCode == 7002 && NetworkUtil.isNetworkAvailable(activityHolder.getActivity())) || rtnCode == 7006) {
                        // A check failure occurred. You are advised to relax the restrictions and allow players to enter the game with no time limitation.
                        log("Allow the player to enter the game without checking the remaining time");
                    }
                }
            }
        });
    }

    // 显示浮动控件
    public static void showFloat(Activity activity) {
        log("game showFloat");
        // Starts the SDK lazily, so the float window can be shown even when initSdk was never
        // called directly.
        if (!initialized) {
            HuaweiSdkHelper.initSdk(activity);
        }
        Games.getBuoyClient(activity).showFloatWindow();
    }

    // 隐藏浮动控件
    public static void hideFloat(Activity activity) {
        log("game hideFloat");
        Games.getBuoyClient(activity).hideFloatWindow();
    }

    // 刘海屏适配
    public static void hideSystemUi(Activity activity) {
        // On API 12 to 18 this only hides navigation and the status bar. From KitKat on, it uses
        // sticky immersive flags plus a listener that puts them back whenever visibility differs
        // from that exact set. On Android P and later, it also lets the window draw into the
        // display cutout.
        if (null != activity) {
            // 隐藏非安全区域
            final View decorView = activity.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                decorView
                        .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                // The comparison is with the whole flag set, so any change made by
                                // the system, even a partial one, triggers the reset.
                                if (visibility != (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) {
                                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                                }
                            }
                        });
            }
            // 设置控件到非安全区域
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // The short-edges mode is OR-ed in, so other cutout settings already on the window
                // are kept.
                lp.layoutInDisplayCutoutMode |= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
            }
        }
    }

    // 输出日志
    private static void log(String message) {
        if (debugEnabled) {
            Log.v("huaweiLog", message);
        }
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit of the app's ApplicationInfo, and any exception leaves the
     * result false.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception ex) {
        }
        return debuggable;
    }

    private static void showToast(final String message) {
        // Returns quietly when there is no activity; the activity is read again when the posted
        // toast runs.
        if (activityHolder == null || activityHolder.getActivity() == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activityHolder.getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
