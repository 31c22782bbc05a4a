/*
 * Runs in-app purchases through the HMS IAP client and hands each purchase to a game callback.
 * init stores the activity and public key, and after a delay setup creates the IapClient, checks
 * the purchase environment and loads product info. pay gives each request a generated id, saves it
 * in the "pay_request_ids" preferences, registers its callback in pendingCallbacks and opens the
 * purchase screen with request code 190002. That screen's result comes back through
 * onActivityResult; both it and the owned-purchase queries end in deliverPurchase, which verifies,
 * notifies, consumes and removes the stored request. checkPay refills pendingCallbacks from the
 * saved ids and then queries owned purchases again.
 */
package com.ue.huawei.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.uelink.game.ActivityHolder;
import com.uelink.game.IapCallback;
import com.uelink.game.IapExceptionHandler;
import com.uelink.game.IapRequestHelper;
import com.uelink.game.PayRequest;
import com.uelink.game.SignatureUtil;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class HuaweiPayManager {
    /**
     * Created eagerly as the one shared instance, so every caller of getInstance sees the same
     * client, callbacks and product list.
     */
    private static final HuaweiPayManager INSTANCE = new HuaweiPayManager();
    /**
     * Stays null until the delayed setup runs, and pay, queryOwnedPurchases and onActivityResult
     * all call through it, so they depend on init's delay having passed.
     */
    private IapClient iapClient;
    // 服务端支付key
    private static String privateKey = "xxx very long pay private key xxx";
    // 内购公钥
    private static String publicKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIL/7zgG9KCjm5IeGFzq8oVaxCqFJ9+m/3rGMXU2p9K+bHLPR1m3c9TMZRGjkZbTZ0G/VLPO6BxiP+w+VM+Z3fECAwEAAQ==";
    // 应用id
    private static String appId = "YOUR_APP_ID";
    private static String merchantId = "YOUR_MERCHANT_ID";
    private static String merchantIdFallback = "YOUR_MERCHANT_ID";

    private ActivityHolder activityHolder;
    /**
     * Becomes true only when a product query returns a non-null list, and an empty list still
     * counts as loaded.
     */
    private boolean productsLoaded;
    private List<ProductInfo> productInfoList = new ArrayList<>();
    /**
     * Static and copied from HuaweiSdkHelper.debugEnabled in init, so HuaweiSdkHelper.init must
     * run first for log to print anything.
     */
    private static boolean debugEnabled = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps a request id to the callback that should hear about its delivery. It lives only in
     * memory, and checkPay refills it from the saved ids, giving each of them the one callback
     * passed there.
     */
    private HashMap<String, PayCallback> pendingCallbacks = new HashMap<>();

    private HuaweiPayManager() {}

    public static HuaweiPayManager getInstance() {
        return INSTANCE;
    }

    /**
     * The IAP work waits queryDelay milliseconds on the main looper, and the activity passed here
     * is the one setup later binds the client to.
     */
    public void init(Activity activity, String pubKey, List<String> itemIds, boolean useConsumable, long queryDelay) {
        activityHolder = new ActivityHolder(activity);
        debugEnabled = HuaweiSdkHelper.debugEnabled;
        SignatureUtil.setPublicKey(pubKey);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setup(activity, itemIds);
            }
        }, queryDelay);
    }

    /**
     * The environment check and the product query start back to back, so the product query does
     * not wait for envReady, which is set only when the check succeeds.
     */
    private void setup(Activity activity, List<String> itemIds) {
        iapClient = Iap.getIapClient(activity);
        IapRequestHelper.isEnvReady(iapClient, new IapCallback<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                envReady = true;
            }

            @Override
            public void onFail(Exception e) {
                log("isEnvReady fail, " + e.getMessage());
                IapExceptionHandler.handle(activity, e);
            }
        });
        queryProducts(activity, itemIds);
    }

    private void queryProducts(Activity activity, List<String> productIds) {
        // A null or empty id list skips the query entirely and leaves productsLoaded false.
        if (productIds == null || productIds.size() <= 0) return;
        IapCallback<ProductInfoResult> callback = new IapCallback<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                log("obtainProductInfo, success");
                if (result == null) {
                    return;
                }
                if (result.getProductInfoList() != null) {
                    productInfoList = result.getProductInfoList();
                    productsLoaded = true;
                }
            }
            @Override
            public void onFail(Exception e) {
                log("obtainProductInfo: " + e.getMessage());
                IapExceptionHandler.handle(activity, e);
            }
        };
        IapRequestHelper.obtainProductInfo(iapClient, productIds, 0, callback);
    }

    boolean ready = false;
    boolean envReady = false;

    /**
     * Walks owned purchases page by page. The data and signature lists of each page are paired by
     * index and delivered one at a time, and a non-empty continuation token starts the next page
     * the same way, so all pages are visited recursively.
     */
    private void queryOwnedPurchases(Activity activity, String continuationToken) {
        IapCallback<OwnedPurchasesResult> callback = new IapCallback<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    log("obtainOwnedPurchases result is null");
                    return;
                }
                log("obtainOwnedPurchases, success");

                if (result.getInAppPurchaseDataList() != null) {
                    List<String> purchaseDataList = result.getInAppPurchaseDataList();
                    List<String> signatureList = result.getInAppSignature();
                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        deliverPurchase(activity, purchaseData, signature);
                    }
                }

                if (!TextUtils.isEmpty(result.getContinuationToken())) {
                    queryOwnedPurchases(activity, result.getContinuationToken());
                }
            }

            @Override
            public void onFail(Exception e) {
                log("obtainOwnedPurchases, type=0, " + e.getMessage());
                IapExceptionHandler.handle(activity, e);
            }
        };
        IapRequestHelper.obtainOwnedPurchases(iapClient, 0, continuationToken, callback);
    }

    /**
     * The signature is checked against the public key set in init before the JSON is parsed, and
     * only PURCHASED items go further. Delivery needs three things: the developer payload is a key
     * in pendingCallbacks, a saved request loads under that key, and notifyResult reports success.
     * Only then is the purchase consumed and the saved request removed. Any other outcome only
     * logs a delivery failure and leaves both the purchase and the saved request as they were.
     */
    private void deliverPurchase(Activity activity, String purchaseData, String signature) {
        boolean isSignatureValid = SignatureUtil.verify(purchaseData, signature, SignatureUtil.getPublicKey());
        if (isSignatureValid) {
            try {
                InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);
                if (InAppPurchaseData.PurchaseState.PURCHASED != inAppPurchaseData.getPurchaseState()) {
                    return;
                }
                String purchaseToken = inAppPurchaseData.getPurchaseToken();
                String productId = inAppPurchaseData.getProductId();
                String developerPayload = inAppPurchaseData.getDeveloperPayload();
                if (pendingCallbacks.containsKey(developerPayload)) {
                    PayCallback callback = pendingCallbacks.get(developerPayload);
                    // The saved string is rebuilt into a new PayRequest, and the callback from
                    // pendingCallbacks is attached so the rebuilt request reports to the live
                    // callback.
                    PayRequest request = loadPayRequest(activity, developerPayload);
                    if (request != null && callback != null) {
                        request.setCallback(callback);
                        boolean deliverSuccess = request.notifyResult(payResult.SUCCESS);
                        if (deliverSuccess) {
                            log("delivery success");
                            // Consuming comes after a successful notification, so a purchase the
                            // game did not accept is never consumed.
                            IapRequestHelper.consumeOwnedPurchase(iapClient, purchaseToken);
                            Toast.makeText(activity, productId + " delivery success", Toast.LENGTH_SHORT).show();
                            removePayRequest(developerPayload);
                            return;
                        }
                    }
                }

                String notice = productId + " delivery fail";
                log(notice);

            } catch (JSONException e) {
                log("delivery:" + e.getMessage());
            }

        } else {
            log("delivery:verify signature fail");
            Toast.makeText(activity, "verify signature fail", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only handles 190002, the code pay passes to startResolutionForResult, and ignores a null
     * Intent. Return codes other than the four listed fall through without any action.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        final int REQ_CODE_BUY = 190002;
        if (requestCode != REQ_CODE_BUY) return;

        if (data == null) {
            log("data is null");
            return;
        }
        PurchaseResultInfo purchaseResultInfo = iapClient.parsePurchaseResultInfoFromIntent(data);
        switch (purchaseResultInfo.getReturnCode()) {
            case OrderStatusCode.ORDER_STATE_CANCEL:
                // 用户取消订单支付
                log("Order has been canceled!");
                break;
            case OrderStatusCode.ORDER_PRODUCT_OWNED:
                // The user already owns the product. Query and deliver it first.
                queryOwnedPurchases(activity, null);
                break;
            case OrderStatusCode.ORDER_STATE_SUCCESS:
                // The user has successfully paid and been delivered
                deliverPurchase(activity, purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
                break;
            case OrderStatusCode.ORDER_STATE_FAILED:
                // 支付失败
                log("Order has been failed!");
                break;
        }
    }

    /**
     * Joins a 17-character timestamp with a random number from 0 to 99999. For example, nextInt()
     * = -1234567 gives -1234567 % 100000 = -34567, which is flipped to 34567 and appended. %03d
     * pads small values such as 7 to "007", so ids are 20 to 22 characters long.
     */
    private String generateRequestId() {
        DateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS", Locale.CHINA);
        SecureRandom secureRandom = new SecureRandom();
        int randomInt = secureRandom.nextInt() % 100000;
        if (randomInt < 0) randomInt = -randomInt;
        String date = sdf.format(new Date());
        return String.format(Locale.CHINA, "%s%03d", date, randomInt);
    }

    /**
     * The request is saved and its callback registered before the purchase intent is created, so a
     * purchase that finishes after a restart can still be matched through checkPay. savePayRequest
     * does nothing without activityHolder, which is why the holder is created here when init never
     * ran.
     */
    public void pay(final Activity activity, final PayRequest request) {
        if (activityHolder == null) {
            activityHolder = new ActivityHolder(activity);
        }
        log("pay: begin");
        log("isLogin:" + HuaweiSdkHelper.loggedIn);

        // This id goes to createPurchaseIntent, and deliverPurchase matches a purchase's developer
        // payload against ids kept this way.
        request.setRequestId(generateRequestId());
        savePayRequest(request);
        pendingCallbacks.put(request.requestId, request.callback);

        IapCallback<PurchaseIntentResult> callback = new IapCallback<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                //拉起支付页面
                if (result == null) {
                    log("result is null");
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    log("status is null");
                    return;
                }
                // Must equal REQ_CODE_BUY in onActivityResult, or the purchase result would be
                // ignored there.
                final int ACTION_BUY_INTENT = 190002;
                IapRequestHelper.startResolutionForResult(activity, status, ACTION_BUY_INTENT);
            }

            @Override
            public void onFail(Exception e) {
                // The handler reports the error and returns its code. A code of 0 ends handling
                // here, and ORDER_PRODUCT_OWNED moves on to delivering the already owned purchase.
                int errorCode = IapExceptionHandler.handle(activity, e);
                if (errorCode != 0) {
                    log("createPurchaseIntent, returnCode: " + errorCode);
                } else {
                    return;
                }
                if (errorCode == OrderStatusCode.ORDER_PRODUCT_OWNED) {
                    // If the user has bought this product, query the user's purchase data and deliver the product.
                    queryOwnedPurchases(activity, null);
                }
            }
        };

        IapRequestHelper.createPurchaseIntent(iapClient, request.productId, request.requestId, 0, callback);
    }

    /**
     * Maps each saved id with a non-empty string value that is not yet pending to the given
     * callback. The owned-purchase query runs only if at least one id was added, so a second call
     * in a row finds nothing new and queries nothing. Preferences are read through
     * activityHolder's activity, while the query uses the activity passed in.
     */
    public void checkPay(Activity activity, PayCallback callback) {
        if (activityHolder == null) {
            activityHolder = new ActivityHolder(activity);
        }
        boolean hasPending = false;
        Activity currentActivity = activityHolder.getActivity();
        SharedPreferences sharedPreferences = currentActivity.getSharedPreferences("pay_request_ids", Activity.MODE_PRIVATE);
        Map<String, ?> allEntries = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry == null) continue;
            Object storedJson = entry.getValue();
            if (storedJson instanceof String && !TextUtils.isEmpty((String) storedJson)) {
                String pendingRequestId = entry.getKey();
                if (!pendingCallbacks.containsKey(pendingRequestId)) {
                    pendingCallbacks.put(pendingRequestId, callback);
                    hasPending = true;
                }
            }
        }
        if (!hasPending) {
            log("checkPay: no pay to check");
            return;
        }

        queryOwnedPurchases(activity, null);
    }

    /**
     * Stores request.toString() under its request id, and loadPayRequest later hands that same
     * string to PayRequest's (Activity, String) constructor.
     */
    private void savePayRequest(final PayRequest request) {
        if (activityHolder != null) {
            SharedPreferences sharedPreferences = activityHolder.getActivity().getSharedPreferences("pay_request_ids", Activity.MODE_PRIVATE);
            sharedPreferences.edit().putString(request.requestId, request.toString()).apply();
        }
    }

    private void removePayRequest(String requestId) {
        if (activityHolder != null) {
            SharedPreferences sharedPreferences = activityHolder.getActivity().getSharedPreferences("pay_request_ids", Activity.MODE_PRIVATE);
            sharedPreferences.edit().remove(requestId).apply();
        }
    }

    /**
     * Returns null when there is no holder or no entry, because getString falls back to an empty
     * string here; deliverPurchase treats null as a failed delivery.
     */
    private PayRequest loadPayRequest(Activity activity, String requestId) {
        if (activityHolder != null) {
            SharedPreferences sharedPreferences = activityHolder.getActivity().getSharedPreferences("pay_request_ids", Activity.MODE_PRIVATE);
            String storedJson = sharedPreferences.getString(requestId, "");
            if (TextUtils.isEmpty(storedJson)) return null;
            return new PayRequest(activity, storedJson);
        }
        return null;
    }

    /**
     * Logs at verbose level under the "huaweiLog" tag, and only when the debug flag copied in init
     * is set.
     */
    private void log(String message) {
        if (debugEnabled) {
            Log.v("huaweiLog", message);
        }
    }
}
