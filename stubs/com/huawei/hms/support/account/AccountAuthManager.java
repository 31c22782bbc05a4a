// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.standin.Device;

public class AccountAuthManager {
    /** Status of a sign-in result that carries no account: the player backed out. */
    public static final int CANCELLED = 2012;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        // Ignores the parameters, which in HMS choose what the sign-in asks for.
        return new AccountAuthService();
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        AuthAccount account = Device.signInFrom(data);
        return account == null ? Task.<AuthAccount>failed(new ApiException(CANCELLED)) : Task.of(account);
    }
}
