/*
 * Collects a name, phone number and city for one car and sends a price inquiry, in one of two
 * modes chosen by the boolean extra that startSpecial or start puts in the Intent. In special mode
 * the header layout is the whole screen, and its own button sends a special-price request with
 * code 22. In normal mode the header sits above an XListView of shops loaded per city with code
 * 25, and a bottom button sends an ask-price request with code 15. Sending first checks for a
 * saved user; if there is none, it opens the login screen and continues in onActivityResult. The
 * header views are shared fields: bindHeader writes them, and the validators and submitInquiry
 * read them.
 */
package com.taldaza.autocar.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.ApiResult;
import com.taldaza.autocar.model.CarDetailInfo;
import com.taldaza.autocar.model.CarInfo;
import com.taldaza.autocar.model.ShopListResult;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.view.xlview.XListView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

import java.net.URLEncoder;

public class InquiryActivity extends BaseTitleActivity implements View.OnClickListener, XListView.LoadListener {

    private String title;
    private CarInfo carInfo;
    private String imageUrl;
    private String tip;
    private boolean isSpecial;
    private CarDetailInfo specialCar;
    private String areaId;
    /**
     * The saved user, read in onCreate and again before each send; null means no one is logged in.
     * When present it supplies the form defaults and the user_id query parameter.
     */
    UserInfo userInfo;

    private XListView listView;
    private ShopAdapter adapter;
    private Button submitButton;

    /**
     * onActivityResult passes this to submitInquiry after a login succeeds. The click handlers and
     * every response handler here reset it to null.
     */
    String pendingShopId;

    private RelativeLayout headLayout;
    private ImageView headImage;
    private TextView headTitleText;
    private TextView headSubtitleText;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView cityText;
    private TextView priceText;
    private TextView headSubmitButton;
    private TextView shopTipText;

    /**
     * Puts only the title, the flag and a CarDetailInfo in the Intent, so in this mode the header
     * takes its image and text from that object.
     */
    public static final void startSpecial(Context context, String title, CarDetailInfo info) {
        Intent intent = new Intent(context, InquiryActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("isspecial", true);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    /**
     * Normal mode: the header image and subtitle come from imgurl and tip, and the CarInfo
     * supplies the ids for the shop list and the inquiry.
     */
    public static final void start(Context context, String title, String imgurl, String tip, CarInfo info) {
        Intent intent = new Intent(context, InquiryActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("imgurl", imgurl);
        intent.putExtra("tip", tip);
        intent.putExtra("info", info);
        intent.putExtra("isspecial", false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        isSpecial = intent.getBooleanExtra("isspecial", false);
        if (isSpecial) {
            // The same "info" key holds a different type in each mode, so the cast must match the
            // flag that start or startSpecial set.
            specialCar = (CarDetailInfo) intent.getSerializableExtra("info");
        } else {
            carInfo = (CarInfo) intent.getSerializableExtra("info");
            imageUrl = intent.getStringExtra("imgurl");
            tip = intent.getStringExtra("tip");
        }
        // The user must be loaded before the layout is built, because bindHeader pre-fills the
        // form from it.
        userInfo = PreferenceHelper.loadUserInfo(this);
        // A null or empty title falls back to a label for the current mode.
        if (TextUtils.isEmpty(title)) {
            if (isSpecial) {
                title = "一口价抢车";
            } else {
                title = "咨询最低价";
            }
        }
        if (isSpecial) {
            setupSpecialLayout();
        } else {
            setupNormalLayout();
        }
    }

    private void setupNormalLayout() {
        setContentView(R.layout.inquiry_layout);
        titleCenterText.setText(title);
        submitButton = findViewById(clientLayout, R.id.inpuory_layout_btn);
        if (isSpecial) {
            submitButton.setText("一口价抢车");
        } else {
            submitButton.setText("咨询最低价");
        }
        submitButton.setOnClickListener(this);
        listView = findViewById(clientLayout, R.id.inquiry_listview);
        // Passing null makes bindHeader inflate a new header, which is added as a list header so
        // it scrolls with the shop rows.
        View headView = bindHeader(null);
        listView.addHeaderView(headView);
        // With this listener set, the list calls loadPage, which starts the shop request.
        listView.setLoadListener(this);
    }

    private void setupSpecialLayout() {
        // Here the header layout is the content view itself, so bindHeader looks its views up in
        // clientLayout instead of inflating a copy.
        setContentView(R.layout.inquiry_item_head);
        titleCenterText.setText(title);
        bindHeader(clientLayout);
    }

    /**
     * Finds every header view in head (inflating one if head is null), stores them in fields, and
     * fills them for the current mode. Returns the head, so the normal layout can attach it to the
     * list.
     */
    private View bindHeader(View head) {
        if (head == null) {
            head = View.inflate(this, R.layout.inquiry_item_head, null);
        }
        headLayout = findViewById(head, R.id.inpuory_head_relative);
        headImage = findViewById(head, R.id.inpuory_head_relative_img);
        headTitleText = findViewById(head, R.id.inpuory_head_relative_text1);
        headSubtitleText = findViewById(head, R.id.inpuory_head_relative_text2);
        nameEdit = findViewById(head, R.id.inpuory_head_name_edit);
        phoneEdit = findViewById(head, R.id.inpuory_head_photo_edit);
        cityText = findViewById(head, R.id.inpuory_head_city_text);
        priceText = findViewById(head, R.id.inpuory_head_price_text);
        headSubmitButton = findViewById(head, R.id.inpuory_head_btn);
        shopTipText = findViewById(head, R.id.inpuory_head_shangjia_tip);

        // Special mode shows the price and its own send button and hides the shop tip; normal mode
        // does the reverse.
        if (isSpecial) {
            priceText.setVisibility(View.VISIBLE);
            headSubmitButton.setVisibility(View.VISIBLE);
            shopTipText.setVisibility(View.GONE);
            headTitleText.setText(specialCar.carName);
            headSubtitleText.setText(specialCar.description);
            Glide.with(this).load(specialCar.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(headImage);

            priceText.setTextColor(getResources().getColor(R.color.color_red));
            // The price is shown in units of ten thousand yuan, e.g. a price of 12.5 is shown as
            // "¥12.5万".
            priceText.setText("¥" + specialCar.price + "万");
            headSubmitButton.setOnClickListener(this);
        } else {
            priceText.setVisibility(View.GONE);
            headSubmitButton.setVisibility(View.GONE);
            shopTipText.setVisibility(View.VISIBLE);
            headTitleText.setText(carInfo.name);
            headSubtitleText.setText(tip);
            Glide.with(this).load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(headImage);

        }
        // areaId is taken from the saved user, so the shop list and the inquiry carry a city id
        // even if the user never opens the city screen.
        if (userInfo != null) {
            areaId = userInfo.areaId;
            nameEdit.setText(userInfo.nickname);
            phoneEdit.setText(userInfo.phone);
            cityText.setText(userInfo.areaName);
        }

        cityText.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        return head;
    }

    /**
     * Fills only the fields that are still empty, so text the user typed is kept. areaId changes
     * only together with the city text, so the two stay matched.
     */
    public void fillUserFields() {
        if (userInfo != null) {
            if (TextUtils.isEmpty(nameEdit.getEditableText().toString())) {
                nameEdit.setText(userInfo.nickname);
            }
            if (TextUtils.isEmpty(phoneEdit.getEditableText().toString())) {
                phoneEdit.setText(userInfo.phone);
            }
            if (TextUtils.isEmpty(cityText.getText())) {
                cityText.setText(userInfo.areaName);
                areaId = userInfo.areaId;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inpuory_layout_btn:
                pendingShopId = null;
                // The user is reloaded at click time instead of relying on the value read in
                // onCreate.
                userInfo = PreferenceHelper.loadUserInfo(this);
                if (userInfo == null) {
                    // LoginActivity uses request code 1001; onActivityResult handles that code by
                    // sending the inquiry again.
                    LoginActivity.startForResult(this, "");
                } else {
                    submitInquiry(null);
                }
                break;

            case R.id.inpuory_head_city_text:
                // onActivityResult handles the picked city under request code 2001.
                CityActivity.start(this, null);
                break;

            // The special-mode header button follows the same login-or-send path as the bottom
            // button.
            case R.id.inpuory_head_btn:
                pendingShopId = null;
                userInfo = PreferenceHelper.loadUserInfo(this);
                if (userInfo == null) {
                    LoginActivity.startForResult(this, "");
                } else {
                    submitInquiry(null);
                }
                break;
        }
    }

    private void loadShops(String areaId) {
        // Shops are looked up by the car's subId, and the city filter is added only when areaId is
        // not empty.
        String url = String.format("http://car.yuyuetianxia.com/app/api/?c=carhome&a=carShop&subid=%s", carInfo.subId);
        String cacheKey = "carshop_s" + carInfo.subId;
        if (!TextUtils.isEmpty(areaId)) {
            url += "&city_id=" + areaId;
            // The cache key includes the city, so each city's list is cached apart. For example,
            // subId 88 with area 5 gives "carshop_s88cityid5".
            cacheKey += "cityid" + areaId;
        }
        ApiRequest req = new ApiRequest(this, listView);
        req.setRequestCode(25);
        // Code 25 selects the shop-list branch in onDataLoaded.
        req.execute(this, url, 25, cacheKey);
    }

    /**
     * Checks name, then phone, then city. The first failure shows its message and returns, so at
     * most one message appears per attempt.
     */
    void submitInquiry(String shopId) {
        String error = validateName();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        error = validatePhone();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        error = validateCity();
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        String name = nameEdit.getEditableText().toString();
        String phone = phoneEdit.getEditableText().toString();
        // Only the typed name and phone are URL-encoded; the ids and areaId go into the URL as
        // they are. The one-argument encode uses the platform default charset.
        String encodedName = URLEncoder.encode(name);
        String encodedPhone = URLEncoder.encode(phone);
        String url;
        if (isSpecial) {
            url = String.format("http://car.yuyuetianxia.com/app/api/?c=special&a=AskPrice&bid=%s&subid=%s&car_id=%s&s_id=%s&name=%s&phone=%s&city_id=%s",
                            specialCar.bid, specialCar.subId, specialCar.carId, specialCar.sId, encodedName, encodedPhone, areaId);
            // user_id is added only when a saved user exists.
            if (userInfo != null) {
                url += "&user_id=" + userInfo.userId;
            }
            ApiRequest req = new ApiRequest(this, new AskPriceCallback());
            // Code 22 is the special-mode branch in AskPriceCallback.onSuccess.
            req.setRequestCode(22);
            req.execute(this, url, 22, "", 1);
        } else {
            url = String.format("http://car.yuyuetianxia.com/app/api/?c=carhome&a=AskPrice&name=%s&phone=%s&subid=%s&car_id=%s&city_id=%s&bid=%s",
                            encodedName, encodedPhone, carInfo.subId, carInfo.carId, areaId, carInfo.brandId);
            if (userInfo != null) {
                url += "&user_id=" + userInfo.userId;
            }
            // A shop id is added only in normal mode, and only when the caller passed a non-empty
            // one.
            if (!TextUtils.isEmpty(shopId)) {
                url += "&shop_id=" + shopId;
            }

            ApiRequest req = new ApiRequest(this, new AskPriceCallback());
            // Code 15 is the normal-mode branch in AskPriceCallback.onSuccess.
            req.setRequestCode(15);
            req.execute(this, url, 15, "", 1);
        }
    }

    /**
     * One callback serves both inquiry kinds and branches on the request code. A result that is
     * not an ApiResult counts as a failure; code 0 opens a confirmation dialog; any other code
     * shows the server's message.
     */
    public class AskPriceCallback implements ApiCallback {

        @Override
        public void onSuccess(ApiRequest req, Object result, int what) {
            pendingShopId = null;
            if (what == 15) {
                if (result instanceof ApiResult) {
                    ApiResult apiResult = (ApiResult) result;
                    if (apiResult.code == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(InquiryActivity.this);
                        builder.setMessage("您的询价请求已发送\n 请等待经销商联系");
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    } else {
                        Toast.makeText(InquiryActivity.this, apiResult.message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(InquiryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            } else if (what == 22) {
                if (result instanceof ApiResult) {
                    ApiResult apiResult = (ApiResult) result;
                    if (apiResult.code == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(InquiryActivity.this);
                        builder.setMessage("您的抢车请求已发送\n 请等待客服联系");
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    } else {
                        Toast.makeText(InquiryActivity.this, apiResult.message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(InquiryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(ApiRequest req, int what) {
            // Both failure paths clear pendingShopId, so a later login does not send again with an
            // old shop.
            pendingShopId = null;
            Toast.makeText(InquiryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(ApiRequest req, Object task, int netStatus) {
            pendingShopId = null;
            Toast.makeText(InquiryActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Length is counted in characters, so "Li" passes and "A" is rejected.
     */
    private String validateName() {
        String name = nameEdit.getEditableText().toString();
        if (TextUtils.isEmpty(name)) {
            return "请输入您的姓名";
        } else if (name.length() < 2) {
            return "姓名不能低于2个汉字";
        }
        return null;
    }

    /**
     * Only the length is checked: 11 or more characters pass, and a 10-digit input is rejected.
     */
    private String validatePhone() {
        String phone = phoneEdit.getEditableText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            return "请输入正确11位手机号码";
        } else {
            return null;
        }
    }

    /**
     * An empty city label blocks sending, because areaId is only set together with that label.
     */
    private String validateCity() {
        String city = cityText.getText().toString();
        if (TextUtils.isEmpty(city)) {
            return "请选择城市";
        }
        return null;
    }

    @Override
    public void loadPage(int requestCode) {
        if (requestCode == 1001) {
            loadShops(areaId);
        }
    }

    @Override
    public void onLoadError(ApiRequest request, Object error, int what) {
        // A failed load hides the shop tip and lets the list show its error row.
        shopTipText.setVisibility(View.GONE);
        listView.showLoadError();
    }

    @Override
    public void onLoadFailed(ApiRequest request, int what) {
        shopTipText.setVisibility(View.GONE);
        listView.showLoadError();
    }

    @Override
    public void onDataLoaded(ApiRequest request, Object result, int what) {
        // Refresh and load-more are stopped first, whatever the outcome.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (what == 25) {
            pendingShopId = null;
            if (result instanceof ShopListResult) {
                ShopListResult listResult = (ShopListResult) result;
                // Only a code 0 result with at least one shop shows the tip and returns early.
                // Every other case reaches the line that hides the tip.
                if (listResult.code == 0 && listResult.shops.size() > 0) {
                    shopTipText.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty result; later results replace
                    // its items in place.
                    if (adapter == null) {
                        adapter = new ShopAdapter(InquiryActivity.this);
                        adapter.setItems(listResult);
                        listView.setAdapter(adapter, false);
                    } else {
                        adapter.setItems(listResult);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                } else {
                    // An empty or failed result clears the current adapter, so the previous city's
                    // shops are not left on screen.
                    if (adapter != null) {
                        adapter.setItems(null);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        shopTipText.setVisibility(View.GONE);
    }

    /**
     * Adapts ShopListResult.shops to list rows. getItem returns null, so rows read their shop by
     * position from items.
     */
    public class ShopAdapter extends BaseAdapter {
        final InquiryActivity activity = InquiryActivity.this;
        private ShopListResult items;
        private Context context;

        public ShopAdapter(Context context) {
            this.context = context;
        }

        public void setItems(ShopListResult items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Null items give zero rows; this is also how an empty result clears the list.
            return items != null ? items.shops.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView);
        }

        /**
         * Reuses the recycled row and its ViewHolder tag when one is given. The click listener is
         * built again on each bind, so it always refers to the shop now shown in the row.
         */
        private View createItemView(int position, View v) {
            ViewHolder holder;
            if (v == null) {
                holder = new ViewHolder();
                v = View.inflate(context, R.layout.inquiry_item_normal, null);
                holder.nameText = findViewById(v, R.id.inpuory_normal_text_name);
                holder.areaText = findViewById(v, R.id.inpuory_normal_text_area);
                holder.callContainer = findViewById(v, R.id.inpuory_normal_call_c);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Only reached for positions below getCount, which is non-zero only when items is set.
            ShopListResult.ShopItem item = items.shops.get(position);
            holder.nameText.setText(item.name);
            holder.areaText.setText(item.area);
            holder.callContainer.setOnClickListener(new InquiryClickListener(ShopAdapter.this, item));
            return v;
        }

        public class ViewHolder {
            public TextView nameText;
            public TextView areaText;
            public ViewGroup callContainer;

        }
    }

    /**
     * A successful login refreshes the user, fills any empty fields and sends again. A picked city
     * updates areaId and the label, reloads shops in normal mode, and returns without calling
     * super. Cancelled results and other codes go to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001: login screen, 2001: city picker
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            userInfo = PreferenceHelper.loadUserInfo(this);
            fillUserFields();
            submitInquiry(pendingShopId);
        } else if (requestCode == 2001 && resultCode == RESULT_OK) {
            areaId = data.getStringExtra("areaid");
            String name = data.getStringExtra("areaName");
            cityText.setText(name);

            if (!isSpecial) {
                loadShops(areaId);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
