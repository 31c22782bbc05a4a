/*
 * Wraps each HMS IAP call. It builds the request entity, starts the task on the given IapClient
 * and, through forward, passes the task's outcome to an IapCallback, so callers get one success
 * and one failure method. Consuming is the exception, because its outcome is only logged.
 * startResolutionForResult opens whatever screen an HMS Status asks for, and the answer comes back
 * through the activity's onActivityResult with the given request code.
 */
package com.uelink.game;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

/** One HMS IAP call each; the task's success and failure go to the callback. */
public class IapRequestHelper {
    private static final String TAG = "IapRequestHelper";

    /**
     * Reports whether IAP can be used now, and any refusal reaches callback.onFail as the task's
     * exception.
     */
    public static void isEnvReady(IapClient iapClient, IapCallback<IsEnvReadyResult> callback) {
        forward(iapClient.isEnvReady(), callback);
    }

    /**
     * Puts all ids into one request, so one callback answers for the whole list.
     */
    public static void obtainProductInfo(IapClient iapClient, List<String> productIds, int priceType,
                                         IapCallback<ProductInfoResult> callback) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIds);
        forward(iapClient.obtainProductInfo(req), callback);
    }

    /**
     * Returns one page of owned purchases. Pass null for the first page and the previous result's
     * continuation token for each next page, until no token comes back.
     */
    public static void obtainOwnedPurchases(IapClient iapClient, int priceType, String continuationToken,
                                            IapCallback<OwnedPurchasesResult> callback) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        req.setContinuationToken(continuationToken);
        forward(iapClient.obtainOwnedPurchases(req), callback);
    }

    /**
     * The developerPayload travels with the order into its purchase data, which lets a later
     * result be matched to the request that opened the cashier.
     */
    public static void createPurchaseIntent(IapClient iapClient, String productId, String developerPayload,
                                            int priceType, IapCallback<PurchaseIntentResult> callback) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload(developerPayload);
        forward(iapClient.createPurchaseIntent(req), callback);
    }

    /**
     * A failed consume is only logged and the purchase stays owned, so it appears again in the
     * next owned-purchases query.
     */
    public static void consumeOwnedPurchase(IapClient iapClient, String purchaseToken) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        forward(iapClient.consumeOwnedPurchase(req), new IapCallback<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                Log.i(TAG, "consumeOwnedPurchase success");
            }

            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "consumeOwnedPurchase fail, " + e.getMessage());
            }
        });
    }

    /**
     * If the intent cannot be sent, the error is only logged and no activity result follows.
     */
    public static void startResolutionForResult(Activity activity, Status status, int requestCode) {
        try {
            status.startResolutionForResult(activity, requestCode);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "startResolutionForResult fail, " + e.getMessage());
        }
    }

    /**
     * Both listeners go on the same task, and addOnSuccessListener returns that task, which allows
     * the chained call. Each task ends in exactly one of the callback's two methods.
     */
    private static <T> void forward(Task<T> task, final IapCallback<T> callback) {
        task.addOnSuccessListener(new OnSuccessListener<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }
}
