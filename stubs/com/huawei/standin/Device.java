// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.standin;

import android.app.Application;
import android.content.Intent;

import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import java.util.ArrayList;
import java.util.List;

/** The stand-in device's state, in one place; tests set it. Defaults are in the field comments. */
public final class Device {
    /** Owned purchases come in pages of this many. */
    public static final int PAGE_SIZE = 2;
    static final String EXTRA_NAME = "standin.account.name";
    static final String EXTRA_ADULT = "standin.account.adult";

    public static Application application;
    /** Times the JosApps client init ran [0]. */
    public static int josInits;
    /** The account that the sign-in screen carries [an adult]. */
    public static AuthAccount account;
    /** The account that signed in before, for silent sign-in [none]. */
    public static AuthAccount signedIn;
    /** A newer version that the update check reports [none]. */
    public static ApkUpgradeInfo newerVersion;
    /** The cashier's next answer [null: unpaid, ORDER_STATE_CANCEL]; only a test sets it. */
    public static PurchaseResultInfo cashierAnswer;
    /** Owned purchases not yet consumed, as {purchase data, signature} [none]. */
    public static final List<String[]> owned = new ArrayList<>();

    static {
        reset();
    }

    public static void reset() {
        application = null;
        josInits = 0;
        account = new AuthAccount("Player", true);
        signedIn = null;
        newerVersion = null;
        cashierAnswer = null;
        owned.clear();
    }

    /** The sign-in screen's answer: the device's account. */
    public static Intent signInIntent() {
        return new Intent("standin.SIGN_IN").putExtra(EXTRA_NAME, account.getDisplayName())
                .putExtra(EXTRA_ADULT, account.isAdult());
    }

    /** Signs in the account that a sign-in result carries; null when it carries none. */
    public static AuthAccount signInFrom(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_NAME)) return null;
        signedIn = new AuthAccount(data.getStringExtra(EXTRA_NAME), data.getBooleanExtra(EXTRA_ADULT, true));
        return signedIn;
    }
}
