/*
 * Confirm-button handler for the refund dialog: reads the typed reason and, when it is non-empty,
 * asks OrderDetailActivity to delete the parent's order with it.
 */
package com.taldaza.autocar.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

class RefundConfirmListener implements DialogInterface.OnClickListener {

    final RefundClickListener parent;
    final EditText reasonInput;

    RefundConfirmListener(RefundClickListener parent, EditText reasonInput) {
        this.parent = parent;
        this.reasonInput = reasonInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String reason = reasonInput.getEditableText().toString();
        // Empty text only shows a long toast, and the AlertDialog button still dismisses the
        // dialog; whitespace-only text is not empty, so it is sent as the reason.
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(parent.activity, "请输入退单理由", Toast.LENGTH_LONG).show();
        } else {
            parent.activity.deleteOrder(parent.order.orderId, reason);
        }
    }
}
