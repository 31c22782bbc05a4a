/*
 * Turns a failed IAP call into a short toast for the player and a status code for the caller.
 */
package com.uelink.game;

import android.app.Activity;
import android.widget.Toast;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.OrderStatusCode;

public class IapExceptionHandler {
    /**
     * Tells the player what went wrong and returns the IAP status code of an ApiException, or 0
     * for any other exception.
     */
    public static int handle(Activity activity, Exception e) {
        // Exceptions other than ApiException carry no status code, so after a generic toast they
        // yield 0.
        if (!(e instanceof ApiException)) {
            Toast.makeText(activity, "external error", Toast.LENGTH_SHORT).show();
            return 0;
        }
        int statusCode = ((ApiException) e).getStatusCode();
        String message;
        // Cancel and already-owned get their own wording, and any other code is shown to the
        // player as its number.
        switch (statusCode) {
            case OrderStatusCode.ORDER_STATE_CANCEL:
                message = "Order has been canceled!";
                break;
            case OrderStatusCode.ORDER_PRODUCT_OWNED:
                message = "Product already owned";
                break;
            default:
                message = "Order failed, code " + statusCode;
                break;
        }
        // The toast needs a live activity, and the returned code lets the caller branch on the
        // same status.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        return statusCode;
    }
}
