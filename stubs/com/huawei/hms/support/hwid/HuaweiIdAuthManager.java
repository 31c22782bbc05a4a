// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hms.support.hwid;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthManager {
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        Task<AuthAccount> task = AccountAuthManager.parseAuthResultFromIntent(data);
        if (!task.isSuccessful()) return Task.failed(task.getException());
        return Task.of(new AuthHuaweiId(task.getResult().getDisplayName()));
    }
}
