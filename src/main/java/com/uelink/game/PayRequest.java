/*
 * Parses the game's JSON purchase request and exposes its requestId and productId as fields. It
 * keeps the whole parsed object, so toString can write it back with the current ids plus every
 * other field. The callback the game sets receives the outcome through notifyResult.
 */
package com.uelink.game;

import android.app.Activity;

import com.ue.huawei.pay.PayCallback;
import com.ue.huawei.pay.payResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the game asks for it, e.g. {"productId":"coin_100"}. toString writes the JSON
 * that the constructor reads back, every field the game gave kept.
 */
public class PayRequest {
    public String requestId;
    public String productId;
    public PayCallback callback;
    private final JSONObject json;

    public PayRequest(Activity activity, String json) {
        try {
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON fails at construction, so no request exists without a parsed object
            // behind it.
            throw new IllegalArgumentException("pay request is not JSON: " + json, e);
        }
        // A missing key leaves the field null, so {"productId":"coin_100"} gives requestId null
        // until setRequestId assigns one.
        requestId = this.json.optString("requestId", null);
        productId = this.json.optString("productId", null);
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /** Hands the result to the game; true when the game delivered the product. */
    public boolean notifyResult(payResult result) {
        // With no callback set the product counts as not delivered, and the result is false.
        return callback != null && callback.onPayResult(this, result);
    }

    @Override
    public String toString() {
        try {
            // Writes the current fields into the kept object, so an id set later replaces the
            // parsed one. Under org.json's put rule, a null field removes its key.
            return json.put("requestId", requestId).put("productId", productId).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
