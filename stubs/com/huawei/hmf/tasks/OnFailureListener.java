// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
