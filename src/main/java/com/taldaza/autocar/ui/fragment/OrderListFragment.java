/*
 * Lists gift orders that come in as a serialized list in the arguments, with a "hasused" flag
 * choosing one of two row layouts. OrderAdapter reads the shared orders list directly, so
 * setOrders and removeLocalOrder both change that list and then refresh the adapter. In the unused
 * layout, orders with status "0" or "1" get a refund button that opens a reason dialog. Confirming
 * sends a cancel request (code 40) tagged with the order id, and a successful non-String response
 * removes that order from the list. A StateView switches between the empty and content states.
 */
package com.taldaza.autocar.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.OrderInfo;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.OrderDetailActivity;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

import java.util.ArrayList;

public class OrderListFragment extends LazyLoadFragment implements ApiCallback {

    Context context;

    private ArrayList<OrderInfo> orders;

    private UserInfo user;

    private OrderAdapter adapter;

    private StateView statusHelper;

    private RelativeLayout rootLayout;

    private ListView listView;

    /**
     * Read once in onCreateView. It decides the row layout, the status color, and whether rows get
     * a refund button and a detail click.
     */
    private boolean hasUsed = false;

    /**
     * Must run after onCreateView, because the StateView and adapter need listView and rootLayout.
     * If the first list was empty the adapter does not exist yet and is created here the first
     * time orders arrive.
     */
    public void setOrders(ArrayList<OrderInfo> orders) {
        this.orders = orders;

        if (statusHelper == null) {
            statusHelper = new StateView(context, listView, rootLayout);
        }

        if (this.orders == null || this.orders.size() == 0) {
            statusHelper.showEmpty();
        } else {
            statusHelper.showContent();
            if (adapter == null) {
                adapter = new OrderAdapter(context);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        Bundle bundle = getArguments();
        // The cast is unchecked. A missing list stays null and shows as empty.
        orders = (ArrayList<OrderInfo>) bundle.getSerializable("serverlist");
        hasUsed = bundle.getBoolean("hasused");
        // The stored user supplies the user id that cancelOrder sends.
        user = PreferenceHelper.loadUserInfo(context);

        rootLayout = (RelativeLayout) View.inflate(context, R.layout.menu_layout, null);

        listView = findView(rootLayout, R.id.menu_listview);

        statusHelper = new StateView(context, listView, rootLayout);


        if (orders == null || orders.size() == 0) {
            // The adapter stays null until setOrders receives a non-empty list; removeLocalOrder
            // checks for this before refreshing.
            adapter = null;
            statusHelper.showEmpty();
        } else {
            statusHelper.showContent();
            adapter = new OrderAdapter(context);
            listView.setAdapter(adapter);
        }

        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void loadData() {

    }


    public class OrderAdapter extends BaseAdapter {
        private Context context;

        public OrderAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            if (orders != null) {
                return orders.size();
            }
            return 0;
        }

        /**
         * Returns null because rows read orders directly by position and never use this value.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The holder is built only for new rows and stored as the view's tag, so recycled rows
            // skip the view lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                View innerV;
                if (hasUsed) {
                    innerV = View.inflate(context,
                            R.layout.order_listview_item, null);
                } else {
                    innerV = View.inflate(context,
                            R.layout.order_listview2_item, null);
                }

                holder.itemContainer = findView(innerV, R.id.filter_item_container);
                holder.image = findView(innerV, R.id.fileter_item_img);
                holder.nameText = findView(innerV, R.id.fileter_item_text1);
                holder.pointsText = findView(innerV, R.id.fileter_item_text2);
                holder.statusText = findView(innerV, R.id.fileter_item_text3);
                // only the unused-orders layout has a refund button
                if (!hasUsed) {
                    holder.refundButton = findView(innerV, R.id.fileter_item_btn);
                }
                innerV.setTag(holder);
                convertView = innerV;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position maps straight into the shared list, and getCount reads the size of that
            // same list.
            OrderInfo order = orders.get(position);
            holder.nameText.setText(order.giftName);
            holder.pointsText.setText("消费积分: " + order.payNum);
            holder.statusText.setVisibility(View.VISIBLE);

            if (hasUsed) {
                String status = "";
                // Text sent by the server wins. Otherwise codes "1" to "4" map to fixed labels,
                // and anything else, including "0" or null, gets the pending label.
                if (!TextUtils.isEmpty(order.statusText)) {
                    status = order.statusText;
                } else if ("1".equals(order.status)) {
                    status = "审核通过";
                } else if ("2".equals(order.status)) {
                    status = "已使用";
                } else if ("3".equals(order.status)) {
                    status = "退单审核中";
                } else if ("4".equals(order.status)) {
                    status = "退单成功";
                } else {
                    status = "待审核";
                }

                holder.statusText.setTextColor(getResources().getColor(R.color.color_text_gray5));
                holder.statusText.setText(status);
            } else {
                String status = "";
                // The mapping matches the used branch; only the text color and the refund button
                // differ.
                if (!TextUtils.isEmpty(order.statusText)) {
                    status = order.statusText;
                } else if ("1".equals(order.status)) {
                    status = "审核通过";
                } else if ("2".equals(order.status)) {
                    status = "已使用";
                } else if ("3".equals(order.status)) {
                    status = "退单审核中";
                } else if ("4".equals(order.status)) {
                    status = "退单成功";
                } else {
                    status = "待审核";
                }
                holder.statusText.setTextColor(getResources().getColor(R.color.color_text_blue2));
                holder.statusText.setText(status);

                // refunds are only possible while pending or approved
                if ("0".equals(order.status) || "1".equals(order.status)) {
                    holder.refundButton.setVisibility(View.VISIBLE);
                    holder.refundButton.setOnClickListener(new RefundClickListener(this, order));
                } else {
                    holder.refundButton.setVisibility(View.GONE);
                }
            }

            Glide.with(getActivity()).load(order.coverUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
            // Only unused-order rows open the detail screen. Used rows get no click listener.
            if (!hasUsed) {
                holder.itemContainer.setOnClickListener(new OrderDetailClickListener(this, order));
            }

            return convertView;
        }

        public class ViewHolder {
            public Button refundButton;
            public ViewGroup itemContainer;
            public ImageView image;
            public TextView nameText;
            public TextView pointsText;
            public TextView statusText;
        }
    }

    public void removeOrder(String orderId) {
        removeLocalOrder(orderId);
    }

    /**
     * All three query values are Uri-encoded. The order id also goes into the request tag so that
     * onSuccess can remove the right order.
     */
    private void cancelOrder(String orderId, String reason) {
        String url = String.format("http://service.example/app/api/?c=gift&a=OrderDel&user_id=%s&order_id=%s&orderdesc=%s", new Object[]{
                Uri.encode(user.userId), Uri.encode(orderId), Uri.encode(reason)});

        ApiRequest request = new ApiRequest(context, this);
        request.setRequestCode(40);
        request.setTag(orderId);
        request.execute(context, url, 40, "", 1);
    }

    /**
     * A String payload is shown as the server's message; anything else gets the generic
     * refund-failed text.
     */
    @Override
    public void onFailure(ApiRequest request, Object obj, int netStatus) {
        if (obj instanceof String) {
            String msg = (String) obj;
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "退单失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(ApiRequest request, int requestType) {
        Toast.makeText(context, "退单失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(ApiRequest request, Object obj, int requestType) {
        // Returns early if the fragment is detached or its activity is finishing, so no toast is
        // shown and no list change is made.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A String result is shown as the server's message and the order stays in the list; any
        // other result counts as a successful refund.
        if (obj instanceof String) {
            String msg = (String) obj;
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "退单成功", Toast.LENGTH_SHORT).show();
            removeLocalOrder(request.getTag());
        }
    }

    /**
     * Removes only the first order whose id matches. The break stops the loop before it can read
     * past the now-shorter list. A null id removes nothing, but the adapter is still refreshed.
     */
    public void removeLocalOrder(String orderId) {
        if (orders != null) {
            int size = orders.size();
            for (int i = 0; i < size; i++) {
                OrderInfo order = orders.get(i);
                if ((orderId == null) || (!orderId.equals(order.orderId)))
                    continue;
                orders.remove(order);
                break;
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    private class RefundClickListener implements View.OnClickListener {
        private final OrderAdapter adapter;
        private final OrderInfo order;

        RefundClickListener(OrderAdapter adapter, OrderInfo order) {
            this.adapter = adapter;
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            // A new dialog and reason field are built on every click, so each request gets its own
            // text.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("申请退单");
            View layout = LayoutInflater.from(context).inflate(R.layout.order_edit_item, null);
            EditText editText = findView(layout, R.id.server_dialog_edit);
            builder.setView(layout);
            builder.setNegativeButton("取消", null);
            // Only the EditText is passed along, and its text is read when the user confirms, not
            // when the dialog opens.
            builder.setPositiveButton("确定", new RefundConfirmListener(this, editText));
            builder.show();
        }
    }

    private class RefundConfirmListener implements DialogInterface.OnClickListener {
        private final EditText reasonInput;
        private final RefundClickListener parentListener;

        RefundConfirmListener(RefundClickListener refundClickListener, EditText editText) {
            parentListener = refundClickListener;
            reasonInput = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String reason = reasonInput.getEditableText().toString();
            // An empty reason shows a toast and sends no request.
            if (TextUtils.isEmpty(reason)) {
                Toast.makeText(context, "请输入退单理由", Toast.LENGTH_LONG).show();
            } else {
                cancelOrder(parentListener.order.orderId, reason);
            }
        }
    }


    /**
     * Opens the order detail screen with a fixed title and this row's order id.
     */
    private class OrderDetailClickListener implements View.OnClickListener {
        private final OrderInfo order;
        private final OrderAdapter adapter;

        OrderDetailClickListener(OrderAdapter adapter, OrderInfo order) {
            this.adapter = adapter;
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            OrderDetailActivity.start(getActivity(),
                    "订单详情", order.orderId);
        }
    }
}
