/*
 * Tests HuaweiPayManager end to end on Robolectric. Requests are stored in the pay_request_ids
 * preferences, the cashier is answered through Device.cashierAnswer, owned purchases sit in
 * Device.owned as signed JSON pairs, and a callback records deliveries. Purchases are signed with
 * a test RSA key whose public half is given to the manager, so signature checks pass unless a test
 * breaks them on purpose. Because the manager is a singleton, setUp initialises it again and some
 * tests reset its private fields by reflection.
 */
package com.ue.huawei.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.standin.Device;
import com.uelink.game.PayRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPayManagerTest {
    /**
     * Generated once for the whole class, because a 2048-bit RSA key takes noticeable time, and
     * every test signs with it.
     */
    private static KeyPair keys;

    /**
     * The same instance serves every test, so whatever one test leaves is visible to the next
     * unless it is reset.
     */
    private final HuaweiPayManager manager = HuaweiPayManager.getInstance();
    private final List<PayRequest> delivered = new ArrayList<>();
    /**
     * Set to false to play a game that refuses delivery.
     */
    private boolean delivers = true;
    private final PayCallback callback = new PayCallback() {
        @Override
        public boolean onPayResult(PayRequest request, payResult result) {
            // Records only successful results it accepts. The return value tells the manager
            // whether delivery happened, which decides whether the purchase is consumed.
            if (result == payResult.SUCCESS && delivers) delivered.add(request);
            return delivers;
        }
    };
    private Activity activity;
    private SharedPreferences stored;

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        Device.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The preferences file where the manager keeps pending requests, opened here to check what
        // it stores.
        stored = activity.getSharedPreferences("pay_request_ids", Activity.MODE_PRIVATE);
        initManager(Arrays.asList("coin_100", "coin_500"), 0);
    }

    private void initManager(List<String> itemIds, long delay) {
        manager.init(activity, publicKey(), itemIds, true, delay);
        // Runs the delayed part of init, and with delay 0 the zero idle still runs the tasks
        // already due.
        shadowOf(getMainLooper()).idleFor(delay, TimeUnit.MILLISECONDS);
    }

    private static String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Signs the way SignatureUtil verifies: SHA256WithRSA over the UTF-8 bytes, with Base64
     * output.
     */
    private static String sign(String content) throws Exception {
        Signature signature = Signature.getInstance("SHA256WithRSA");
        signature.initSign(keys.getPrivate());
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * The payload doubles as the request id and the token is derived from it, so payload r1 gives
     * token-r1. The tests use state 0 as purchased and 1 as not.
     */
    private static String purchaseData(String productId, String payload, int state) throws Exception {
        return new JSONObject().put("productId", productId).put("purchaseToken", "token-" + payload)
                .put("developerPayload", payload).put("purchaseState", state).toString();
    }

    /**
     * Puts a validly signed, purchased item into Device.owned, as if it had been bought earlier
     * and never consumed.
     */
    private static void own(String productId, String payload) throws Exception {
        String data = purchaseData(productId, payload, 0);
        Device.owned.add(new String[] {data, sign(data)});
    }

    private PayRequest pay(String productId) {
        // The extra serverId field checks that fields the manager does not read survive storage.
        PayRequest request = new PayRequest(activity, "{\"productId\":\"" + productId + "\",\"serverId\":7}");
        request.setCallback(callback);
        manager.pay(activity, request);
        return request;
    }

    /** Hands back the cashier's answer, which the test set through Device.cashierAnswer or left unpaid. */
    private void answerCashier() {
        IntentForResult cashier = shadowOf(activity).getNextStartedActivityForResult();
        // The result code is always RESULT_OK, so the outcome depends on the cashier intent alone.
        manager.onActivityResult(activity, cashier.requestCode, Activity.RESULT_OK, cashier.intent);
    }

    private void answerPaid(PayRequest request, int state) throws Exception {
        // Uses the request's own id as payload, which is how the manager matches the paid result
        // to the stored request.
        String data = purchaseData(request.productId, request.requestId, state);
        Device.cashierAnswer = new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, data, sign(data));
        answerCashier();
    }

    /**
     * Reads a private field of the manager by reflection, and getDeclaredField throws if the name
     * does not match a declared field exactly.
     */
    private Object field(String name) throws Exception {
        Field field = HuaweiPayManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(manager);
    }

    private void setField(String name, Object value) throws Exception {
        Field field = HuaweiPayManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(manager, value);
    }

    @Test
    public void j9_initSetsUpClientChecksEnvAndQueriesProductsAfterDelay() throws Exception {
        // Clears what earlier inits left, so the assertions below see only this init.
        setField("iapClient", null);
        setField("productInfoList", new ArrayList<ProductInfo>());
        manager.envReady = false;
        manager.init(activity, publicKey(), Arrays.asList("coin_100", "coin_500"), true, 500);
        // At 499 ms the client is still missing, which shows that creating the client itself waits
        // for the delay. One more millisecond runs the creation, the env check and the product
        // query.
        shadowOf(getMainLooper()).idleFor(499, TimeUnit.MILLISECONDS);
        assertNull(field("iapClient"));
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertNotNull(field("iapClient"));
        assertTrue(manager.envReady);
        @SuppressWarnings("unchecked")
        List<ProductInfo> products = (List<ProductInfo>) field("productInfoList");
        assertEquals(2, products.size());
        // Products come back in the order the ids were given.
        assertEquals("coin_500", products.get(1).getProductId());

        setField("productsLoaded", false);
        // An empty id list must not mark products as loaded.
        initManager(Collections.<String>emptyList(), 0);
        assertFalse((Boolean) field("productsLoaded"));
    }

    @Test
    public void j10_payStoresRequestAndOpensCashierWithRequestIdAsPayload() throws Exception {
        PayRequest request = pay("coin_100");
        // Reads the stored JSON back by request id and parses it as the game would, proving the
        // whole request is kept, serverId 7 included.
        PayRequest restored = new PayRequest(activity, stored.getString(request.requestId, null));
        assertEquals(request.requestId, restored.requestId);
        assertEquals("coin_100", restored.productId);
        assertEquals(7, new JSONObject(restored.toString()).getInt("serverId"));

        IntentForResult cashier = shadowOf(activity).getNextStartedActivityForResult();
        // The cashier is started with request code 190002 and receives the request id as payload.
        assertEquals(190002, cashier.requestCode);
        assertEquals(request.requestId, cashier.intent.getStringExtra("developerPayload"));
        // A second purchase gets a different id.
        assertFalse(request.requestId.equals(pay("coin_500").requestId));
    }

    @Test
    public void j10_ownedProductIsDeliveredInsteadOfOpeningCashier() throws Exception {
        PayRequest earlier = pay("coin_100");
        // Drops the first cashier start, so the assertion below sees only what the second pay
        // starts.
        shadowOf(activity).getNextStartedActivityForResult();
        own("coin_100", earlier.requestId);

        pay("coin_100");
        // No cashier opens: an owned, unconsumed product is delivered first to the stored request
        // named in its payload and is then consumed.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(earlier.requestId, delivered.get(0).requestId);
        assertTrue(Device.owned.isEmpty());
    }

    @Test
    public void j11_paidResultDeliversConsumesAndRemovesRequest() throws Exception {
        PayRequest request = pay("coin_100");
        answerPaid(request, 0);
        assertEquals(request.requestId, delivered.get(0).requestId);
        assertEquals("coin_100", delivered.get(0).productId);
        // The paid answer leaves an owned purchase behind, so an empty list shows it was consumed
        // after delivery.
        assertTrue(Device.owned.isEmpty());
        assertEquals("coin_100 delivery success", ShadowToast.getTextOfLatestToast());
        // Delivered requests leave storage, so checkPay will not deliver them again.
        assertFalse(stored.contains(request.requestId));

        // The cashier says the product is owned: the owned purchase is delivered.
        PayRequest owned = pay("coin_500");
        own("coin_500", owned.requestId);
        // ORDER_PRODUCT_OWNED carries no purchase data, so the manager has to find the purchase
        // among the owned purchases to deliver it.
        Device.cashierAnswer = new PurchaseResultInfo(OrderStatusCode.ORDER_PRODUCT_OWNED, null, null);
        answerCashier();
        assertEquals(owned.requestId, delivered.get(1).requestId);
        assertTrue(Device.owned.isEmpty());
    }

    @Test
    public void j11_unverifiedUnpurchasedUndeliveredAndUnpaidResultsDeliverNothing() throws Exception {
        PayRequest badSignature = pay("coin_100");
        String data = purchaseData("coin_100", badSignature.requestId, 0);
        // The signature covers the text plus one space, so verifying it against the real data
        // fails.
        Device.cashierAnswer = new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, data, sign(data + " "));
        answerCashier();
        assertEquals("verify signature fail", ShadowToast.getTextOfLatestToast());
        // Clears what the answer left owned, so the next case's count starts from zero.
        Device.owned.clear();

        PayRequest notPurchased = pay("coin_100");
        // State 1 is not purchased, so nothing is delivered and the purchase stays owned.
        answerPaid(notPurchased, 1);
        assertEquals(1, Device.owned.size());
        Device.owned.clear();

        delivers = false;
        PayRequest refused = pay("coin_100");
        // The callback returns false, so the purchase is not consumed and stays available for a
        // later delivery.
        answerPaid(refused, 0);
        assertEquals(1, Device.owned.size());
        Device.owned.clear();

        delivers = true;
        PayRequest unpaid = pay("coin_100");
        // No cashierAnswer is set, so the result carries no purchase and nothing becomes owned.
        answerCashier();
        assertTrue(Device.owned.isEmpty());

        assertTrue(delivered.isEmpty());
        // Every failed case keeps its stored request for a later checkPay.
        for (PayRequest request : new PayRequest[] {badSignature, notPurchased, refused, unpaid}) {
            assertTrue(stored.contains(request.requestId));
        }
    }

    @Test
    public void j12_checkPayDeliversRequestsOfEarlierRunOverEveryPage() throws Exception {
        // Nothing stored: no owned purchase is looked at, not even one with a bad signature.
        Device.owned.add(new String[] {purchaseData("coin_100", "unknown", 0), "bad"});
        manager.checkPay(activity, callback);
        assertNull(ShadowToast.getTextOfLatestToast());
        Device.owned.clear();

        // One more than a page of purchases forces a second page, so delivering all of them proves
        // checkPay follows the continuation token.
        for (int i = 1; i <= Device.PAGE_SIZE + 1; i++) {
            String requestId = "earlier-run-" + i;
            // Stored the way an earlier run would have left it, keyed by request id and carrying
            // that id in its JSON.
            stored.edit().putString(requestId, "{\"productId\":\"coin_100\",\"requestId\":\"" + requestId + "\"}").apply();
            own("coin_100", requestId);
        }
        manager.checkPay(activity, callback);
        assertEquals(Device.PAGE_SIZE + 1, delivered.size());
        assertTrue(Device.owned.isEmpty());
        // Every delivered request is removed from storage.
        assertTrue(stored.getAll().isEmpty());
    }
}
