/*
 * Opens a refund dialog for one order. The reason field is inflated from order_edit_item. Cancel
 * has no action. Confirm hands the field and this listener to RefundConfirmListener, which reads
 * the order back from here.
 */
package com.taldaza.autocar.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.OrderDetail;

class RefundClickListener implements View.OnClickListener {

    final OrderDetailActivity activity;
    final OrderDetail order;

    RefundClickListener(OrderDetailActivity activity, OrderDetail order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("申请退单");

        View view = LayoutInflater.from(activity).inflate(R.layout.order_edit_item, null);
        // The reason field lives inside the freshly inflated dialog view, so it is looked up there
        // rather than in the activity's own layout.
        final EditText reasonInput = (EditText) activity.findViewById(view, R.id.server_dialog_edit);

        builder.setView(view);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new RefundConfirmListener(this, reasonInput));
        builder.show();
    }

}
