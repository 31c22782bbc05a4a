// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.standin.Device;

public class AccountAuthService {
    /** Status of a silent sign-in with no account signed in before. */
    public static final int SIGN_IN_REQUIRED = 2001;

    public Task<AuthAccount> silentSignIn() {
        if (Device.signedIn == null) return Task.failed(new ApiException(SIGN_IN_REQUIRED));
        return Task.of(Device.signedIn);
    }

    public Intent getSignInIntent() {
        return Device.signInIntent();
    }
}
