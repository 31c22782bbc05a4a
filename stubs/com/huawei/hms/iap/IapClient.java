// Stand-in for the HMS SDK, which no registry here serves: a plain replacement that lets the project run (see README).
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.standin.Device;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class IapClient {
    public Task<IsEnvReadyResult> isEnvReady() {
        // Always succeeds here, unlike HMS, whose check fails when no account is signed in.
        return Task.of(new IsEnvReadyResult());
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> products = new ArrayList<>();
        // Every requested id gives a product with no price, unlike HMS, which returns only the
        // products configured for the app.
        for (String id : req.getProductIds()) products.add(new ProductInfo(id));
        return Task.of(new ProductInfoResult(products));
    }

    /** The cashier's intent carries the product id and payload; an owned, unconsumed product fails. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        for (String[] purchase : Device.owned) {
            if (read(purchase[0]).getProductId().equals(req.getProductId())) {
                return Task.failed(new ApiException(OrderStatusCode.ORDER_PRODUCT_OWNED));
            }
        }
        Intent cashier = new Intent("standin.CASHIER").putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.of(new PurchaseIntentResult(new Status(cashier)));
    }

    /** Unpaid unless a test set the answer; a paid purchase is owned until consumed. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        // The intent is ignored, unlike HMS, which parses the cashier's reply from it.
        PurchaseResultInfo answer = Device.cashierAnswer;
        Device.cashierAnswer = null;
        if (answer == null) return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, null, null);
        if (answer.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS) {
            Device.owned.add(new String[] {answer.getInAppPurchaseData(), answer.getInAppDataSignature()});
        }
        return answer;
    }

    /**
     * One page of owned purchases. The token is the purchase token that starts the next page, so
     * consuming the purchases of one page does not move the next.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        // The price type is ignored, so every owned purchase is listed, unlike HMS, which returns
        // only purchases of the requested type.
        String token = req.getContinuationToken();
        int start = 0;
        if (token != null && !token.isEmpty()) {
            start = indexOfToken(token);
            if (start < 0) start = Device.owned.size();
        }
        int end = Math.min(start + Device.PAGE_SIZE, Device.owned.size());
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (String[] purchase : Device.owned.subList(start, end)) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        String next = end < Device.owned.size() ? read(Device.owned.get(end)[0]).getPurchaseToken() : null;
        return Task.of(new OwnedPurchasesResult(data, signatures, next));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        int index = indexOfToken(req.getPurchaseToken());
        if (index < 0) return Task.failed(new ApiException(OrderStatusCode.ORDER_STATE_FAILED));
        Device.owned.remove(index);
        return Task.of(new ConsumeOwnedPurchaseResult());
    }

    /** Index of the owned purchase with this purchase token, or -1. */
    private static int indexOfToken(String purchaseToken) {
        for (int i = 0; i < Device.owned.size(); i++) {
            if (read(Device.owned.get(i)[0]).getPurchaseToken().equals(purchaseToken)) return i;
        }
        return -1;
    }

    private static InAppPurchaseData read(String purchaseData) {
        try {
            return new InAppPurchaseData(purchaseData);
        } catch (JSONException e) {
            throw new IllegalStateException("owned purchase data is not JSON", e);
        }
    }
}
