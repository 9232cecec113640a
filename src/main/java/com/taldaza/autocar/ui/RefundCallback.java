/*
 * Handles the outcome of a refund request for OrderDetailActivity. Failure shows the server text
 * when the result is a String, otherwise a generic refund-failed toast; error always shows that
 * generic toast. On success a String result is shown as is and the screen stays open. Any other
 * successful result shows the success toast, returns the order id with RESULT_OK and finishes the
 * activity.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

class RefundCallback implements ApiCallback {

    final OrderDetailActivity activity;

    RefundCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(ApiRequest request, Object result, int netStatus) {
        if (result instanceof String) {
            String message = (String) result;
            Toast.makeText(activity, message, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // other error code
            Toast.makeText(activity, "退单失败", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onError(ApiRequest request, int errorId) {
        Toast.makeText(activity, "退单失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(ApiRequest request, Object result, final int operationId) {
        // Skips all work once the activity is closing, so no toast or result is set on a screen
        // that is already going away.
        if (activity.isFinishing()) {
            return;
        }

        if (result instanceof String) {
            String message = (String) result;
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "退单成功", Toast.LENGTH_SHORT).show();

            // The request's tag is read as the order id, so whoever sends the refund request must
            // set it there.
            String orderId = request.getTag();
            Intent data = new Intent();
            data.putExtra("orderId", orderId);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
