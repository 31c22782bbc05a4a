package com.ue.huawei.pay;

import com.uelink.game.PayRequest;

/** The game's delivery callback. */
public interface PayCallback {
    /** Delivers the product of the request; returns true when delivered. */
    boolean onPayResult(PayRequest request, payResult result);
}
