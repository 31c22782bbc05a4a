// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String displayName;
    private final boolean adult;

    public AuthAccount(String displayName, boolean adult) {
        this.displayName = displayName;
        this.adult = adult;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAdult() {
        return adult;
    }

    public int getAccountFlag() {
        // Always 0 here, while HMS reports the account's type.
        return 0;
    }

    public String getAgeRange() {
        return adult ? "18+" : "0-17";
    }
}
