/*
 * Shows a car overview in one of two modes chosen by the "isspecial" argument. In special mode one
 * detail request (code 23) arrives in onSuccess, and bindCarDetail writes its fields straight into
 * a fixed layout. Otherwise a ListView is driven by OverviewAdapter, which reads the shared
 * brandInfo and carListInfo fields. Those fields are filled by two requests (codes 3 and 4) that
 * run at the same time and can return in either order. A StateView switches between loading, error
 * and content, and its retry button re-runs only the requests whose results are still missing.
 */
package com.taldaza.autocar.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarDetailInfo;
import com.taldaza.autocar.model.CarInfo;
import com.taldaza.autocar.model.CarListInfo;
import com.taldaza.autocar.model.CarSubInfo;
import com.taldaza.autocar.ui.DetailActivity;
import com.taldaza.autocar.ui.fragment.view.DynamicHeightImageView;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.taldaza.autocar.ui.fragment.view.TabScrollView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

/**
 * Every ApiRequest built here passes this fragment as its callback, so all responses arrive in the
 * three callback methods and are told apart only by their request code.
 */
public class CarDetailOverviewFragment extends LazyLoadFragment implements ApiCallback {

    DetailActivity activity;

    /**
     * Read once from the arguments in onCreateView; it decides the layout, which requests run and
     * which branch the retry listener takes.
     */
    private boolean isSpecial;

    private RelativeLayout rootLayout;

    private RelativeLayout specialRoot;

    private ListView overviewList;

    /**
     * In special mode this holds the detail views that bindCarDetail fills; in list mode it is
     * looked up only so it can be hidden.
     */
    private ViewGroup specialContainer;

    private String carId;

    /**
     * Set only by a brand response with code 0. While it is null the adapter has no rows, and
     * retry asks for the brand again.
     */
    CarSubInfo brandInfo;

    /**
     * Stored only when the response has code 0 and at least one group, so a list with no groups
     * leaves this null and retry requests it again.
     */
    private CarListInfo carListInfo;

    /**
     * Created only in list mode; in special mode it stays null.
     */
    OverviewAdapter adapter;

    private StateView statusHelper;

    /**
     * Only brand-info responses (request 3) change these counters; a loaded brand clears the
     * failures. The car-list response waits on them before refreshing the list.
     */
    private int loadedCount;

    private int failedCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast requires the hosting activity to be a DetailActivity; any other host throws
        // ClassCastException here.
        activity = (DetailActivity) getActivity();
        Bundle bundle = getArguments();
        // The fragment must be created with arguments; without a bundle this line throws a
        // NullPointerException.
        carId = bundle.getString("id");
        isSpecial = bundle.getBoolean("isspecial");

        if (isSpecial) {
            rootLayout = (RelativeLayout) View.inflate(activity, R.layout.overview_special_layout, null);
            specialRoot = findView(rootLayout, R.id.overview_root);
            specialContainer = findView(specialRoot, R.id.overview_special_c1);
            statusHelper = new StateView(activity, specialContainer, rootLayout);
        } else {
            rootLayout = (RelativeLayout) View.inflate(activity, R.layout.overview_layout, null);
            overviewList = findView(rootLayout, R.id.overview_listview);

            specialContainer = findView(rootLayout, R.id.overview_special_c);
            overviewList.setVisibility(View.VISIBLE);
            specialContainer.setVisibility(View.GONE);
            adapter = new OverviewAdapter(activity);
            overviewList.setAdapter(adapter);
            // The StateView wraps the list, so showContent reveals the list and showError or
            // showLoading cover it.
            statusHelper = new StateView(activity, overviewList, rootLayout);
        }

        statusHelper.setOnRetryClickListener(new RefreshClickListener());
        // Loading is shown before any request starts, so the first callback always moves the view
        // away from this state.
        statusHelper.showLoading();

        if (isSpecial) {
            requestSpecialCarInfo();
        } else {
            // Both requests are in flight together. getCount returns 0 until brandInfo is set, so
            // a car list that arrives first stays hidden until the brand response refreshes the
            // adapter.
            requestBrandInfo();
            requestCarList();
        }

        return rootLayout;
    }

    private void requestBrandInfo() {
        String url = String.format("http://service.example/app/api/?c=carhome&a=subrandsInfo&subid=%s",
                carId);
        ApiRequest request = new ApiRequest(activity, this);
        // The request code set here is what routes the response in onSuccess and onFailure;
        // execute gets the same code plus a key built from the car id.
        request.setRequestCode(3);
        request.execute(activity, url, 3, "subrandinfo_" + carId);
    }

    private void requestCarList() {

        String baseUrl = String.format("http://service.example/app/api/?c=carhome&a=CarList&subid=%s",
                carId);
        // Grouping by year gives the groups that become the tabs in row 1 and the car rows below
        // them.
        String url = baseUrl + "&group_by=year";
        ApiRequest request = new ApiRequest(activity, this);
        request.setRequestCode(4);
        request.execute(activity, url, 4, "carlist_year_" + carId);
    }

    private void requestSpecialCarInfo() {
        String url = String.format("http://service.example/app/api/?c=special&a=carInfo&s_id=%s", carId);
        ApiRequest request = new ApiRequest(activity, this);
        request.setRequestCode(23);
        request.execute(activity, url, 23, "special_carinfo_" + carId);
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

    /**
     * Called only from onSuccess for a code-23 response with code 0. Every view is looked up by id
     * inside specialContainer each time, so calling it again simply overwrites the previous
     * values.
     */
    public void bindCarDetail(CarDetailInfo car) {
        ViewGroup header = findView(specialContainer, R.id.ov_item_headc);

        TextView countTip = findView(specialContainer, R.id.ov_item_tip);
        countTip.setText(car.imageCount + "张图片");

        TextView text1 = findView(specialContainer, R.id.ov_item_text1);
        text1.setText(car.carName);
        TextView text2 = findView(specialContainer, R.id.ov_item_text2);
        text2.setText(car.subName);
        TextView text3 = findView(specialContainer, R.id.ov_item_text3);
        text3.setText(car.summary);
        TextView text4 = findView(specialContainer, R.id.ov_item_text4);
        // Only the exact string "0" gets the new-car label; any other value, including null, gets
        // the used-car label.
        if ("0".equals(car.carStatus)) {
            text4.setText("新车");
        } else {
            text4.setText("二手车");
        }

        TextView priceText = findView(specialContainer, R.id.ov_item_text5);
        priceText.setTextColor(getResources().getColor(R.color.color_red));
        String price = "0";
        // An empty or null price shows a bare "0" with no unit; otherwise the unit is appended,
        // e.g. "12.5" becomes "12.5万".
        if (!TextUtils.isEmpty(car.price)) {
            price = car.price + "万";
        }
        priceText.setText(price);

        TextView dealerPriceText = findView(specialContainer, R.id.ov_item_text6);
        String dealerPrice = "0";
        if (!TextUtils.isEmpty(car.dealerPrice)) {
            dealerPrice = car.dealerPrice + "万";
        }
        dealerPriceText.setText(dealerPrice);


        TextView carTypeText = findView(specialContainer, R.id.ov_item_text7);
        String carType = "暂无信息";
        if (!TextUtils.isEmpty(car.carType)) {
            carType = car.carType;
        }
        carTypeText.setText(carType);


        TextView configText = findView(specialContainer, R.id.ov_item_text8);
        configText.setText(car.configuration);

        WebView webView = findView(specialContainer, R.id.ov_desc_webview);

        WebSettings webSettings = webView.getSettings();
        // The description is rendered as static HTML with JavaScript turned off and zoom disabled.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");

        if (TextUtils.isEmpty(car.description)) {
            // INVISIBLE keeps the WebView's space in the layout, unlike GONE.
            webView.setVisibility(View.INVISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);

            // The div with word-wrap lets long unbroken text wrap inside the view width instead of
            // scrolling sideways.
            String data = "<div style=\"word-wrap:break-word\">" +
                    car.description + "</div>";
            // With a null base URL, the HTML is loaded from the string with no page address behind
            // it.
            webView.loadDataWithBaseURL(null, data, "text/html",
                    "utf-8", null);
        }

        TextView inquiry = findView(specialContainer, R.id.ov_inquiry_btn);

        ImageView carImg = findView(specialContainer, R.id.ov_item_img);
        // The 0.42 height ratio is applied only when the layout supplies a DynamicHeightImageView;
        // a plain ImageView is left as it is.
        if (carImg instanceof DynamicHeightImageView) {
            ((DynamicHeightImageView) carImg).setHeightRatio(0.42);
        }

        Glide.with(getActivity()).load(car.imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(carImg);
        // Both listeners capture this car record, so a later bind installs new listeners for the
        // new record.
        inquiry.setOnClickListener(new InquiryClickListener(this, car));
        header.setOnClickListener(new ViewPictureClickListener(this, car));
    }

    @Override
    public void onFailure(ApiRequest request, Object task, int netStatus) {
        if (request.getRequestCode() == 3) {
            failedCount++;
            statusHelper.showError();
        } else if (request.getRequestCode() == 23) {
            statusHelper.showError();
        }
    }

    @Override
    public void onError(ApiRequest request, int resultCode) {
        if (resultCode == 3) {
            failedCount++;
            statusHelper.showError();
        } else if (resultCode == 23) {
            statusHelper.showError();
        }
    }

    @Override
    public void onSuccess(ApiRequest request, Object result, int resultCode) {
        if (resultCode == 3) {
            if (result instanceof CarSubInfo) {
                CarSubInfo info = (CarSubInfo) result;
                // Code 0 is the only success value. Any other code, or a result of the wrong type,
                // counts as a failure and shows the error view.
                if (info.code == 0) {
                    brandInfo = info;
                    loadedCount++;
                    failedCount = 0;
                    // Setting brandInfo adds the header row. If the car list is already stored,
                    // the same refresh also adds the tabs and car rows.
                    statusHelper.showContent();
                    adapter.notifyDataSetChanged();
                } else {
                    failedCount++;
                    statusHelper.showError();
                }
            } else {
                failedCount++;
                statusHelper.showError();
            }
        } else if (resultCode == 4) {
            if (result instanceof CarListInfo) {
                CarListInfo info = (CarListInfo) result;
                if (info.code == 0 && info.groups.size() > 0) {

                    carListInfo = info;

                    // refresh only once the brand header has loaded without errors
                    if (failedCount == 0 && loadedCount > 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (resultCode == 23) {
            if (result instanceof CarDetailInfo) {
                CarDetailInfo info = (CarDetailInfo) result;
                // The instanceof check already rules out null, so only the code decides between
                // binding and the error view.
                if (info != null && info.code == 0) {
                    bindCarDetail(info);
                    statusHelper.showContent();
                } else {
                    statusHelper.showError();
                }
            } else {
                statusHelper.showError();
            }
        }
    }

    /**
     * Shows loading again and re-issues requests. In list mode it skips any result that is already
     * stored, so a successful half is not fetched twice.
     */
    private class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            statusHelper.showLoading();

            if (isSpecial) {
                requestSpecialCarInfo();
            } else {
                if (brandInfo == null) {
                    requestBrandInfo();
                }

                if (carListInfo == null) {
                    requestCarList();
                }
            }
        }

    }

    /**
     * Rows are ordered as follows: position 0 is the brand header, position 1 is the year-group
     * tab strip, and positions from 2 on are the cars of the selected group.
     */
    public class OverviewAdapter extends BaseAdapter {
        final CarDetailOverviewFragment fragment = CarDetailOverviewFragment.this;
        /**
         * Index into carListInfo.groups, starting at 0; getCount, buildGroupView and
         * buildNormalItemView all read it to pick the group.
         */
        int selectedGroup;
        private Context context;

        public OverviewAdapter(Context context) {
            this.context = context;
        }

        /**
         * For example, with brandInfo loaded, three groups, and five cars in the selected group,
         * the count is 1 + 5 + 1 = 7.
         */
        public int getCount() {
            int count = 0;
            if (brandInfo != null) {
                count = 1;
            }
            // one tab row plus the cars of the selected year group, below the header only
            if (count > 0 && carListInfo != null && carListInfo.groups.size() > 0) {
                int index = selectedGroup;
                count = count + carListInfo.groups.get(index).cars.size()
                        + 1;
            }
            return count;
        }

        /**
         * The three types match the Integer tags 0, 1 and 2 that the builders set on their views.
         */
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * The type depends only on the position, so a list with just the header reports type 0 for
         * its single row.
         */
        public int getItemViewType(int position) {
            int type = 1;
            if (position == 0) {
                type = 0;
            } else if (position == 1) {
                type = 1;
            } else {
                type = 2;
            }
            return type;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                view = buildBrandHeadView(position, convertView);
            } else if (viewType == 1) {
                view = buildGroupView(position, convertView);
            } else {
                view = buildNormalItemView(position, convertView);
            }
            return view;
        }

        private View buildBrandHeadView(int position, View convertView) {
            boolean reusable;
            View view;
            // reuse the recycled view only if it was built for this type
            if (convertView != null) {
                // Every view this adapter inflates is tagged with an Integer, so the cast holds
                // for recycled views from this list.
                Integer type = (Integer) convertView.getTag();
                if (type.intValue() == 0) {
                    reusable = true;
                } else {
                    reusable = false;
                }
            } else {
                reusable = false;
            }
            view = convertView;
            if (!reusable) {
                view = View.inflate(context, R.layout.overview_item_head, null);
                view.setTag(Integer.valueOf(0));
            }

            TextView countTip = findView(view, R.id.ov_item_tip);
            countTip.setText(brandInfo.imageCount + "张图片");

            TextView text1 = findView(view, R.id.ov_item_text1);
            text1.setText(brandInfo.title);
            TextView text2 = findView(view, R.id.ov_item_text2);
            text2.setText(brandInfo.subtitle);
            TextView text3 = findView(view, R.id.ov_item_text3);
            String text3Content = "暂无信息";
            // The third line falls back from market price to secondary info and then to a fixed
            // no-info label.
            if (!TextUtils.isEmpty(brandInfo.marketPrice)) {
                text3Content = brandInfo.marketPrice;
            } else if (!TextUtils.isEmpty(brandInfo.secondaryInfo)) {
                text3Content = brandInfo.secondaryInfo;
            }
            text3.setText(text3Content);

            TextView text4 = findView(view, R.id.ov_item_text4);
            if (!TextUtils.isEmpty(brandInfo.marketReport)) {
                text4.setText(brandInfo.marketReport);
            } else {
                text4.setText("暂无信息");
            }

            ImageView headImage = findView(view, R.id.ov_item_img);
            Glide.with(getActivity()).load(brandInfo.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(headImage);

            view.setOnClickListener(new PictureListClickListener(this));
            return view;
        }

        private View buildGroupView(int position, View convertView) {
            boolean reusable;
            TabScrollView view;
            if (convertView != null) {
                Integer type = (Integer) convertView.getTag();
                if (type.intValue() == 1) {
                    reusable = true;
                } else {
                    reusable = false;
                }
            } else {
                reusable = false;
            }
            // Tabs are added only when the strip is first inflated; a recycled strip keeps the
            // tabs it was built with.
            if (!reusable) {
                view = (TabScrollView) View.inflate(context, R.layout.overview_item_sec, null);
                view.setTag(Integer.valueOf(1));

                int count = carListInfo.groups.size();
                for (int index = 0; index < count; index++) {
                    View spView = View.inflate(context, R.layout.overview_item_secchild, null);

                    TextView tv = findView(spView, R.id.ov_item_sec_text);
                    String text = carListInfo.groups.get(index).name;
                    // A group name without the year-model suffix gets it appended, so "2020" and
                    // "2020款" both display as "2020款".
                    if (!text.endsWith("款")) {
                        text = text + "款";
                    }
                    tv.setText(text);
                    view.addTab(index, spView);
                }
            } else {
                view = (TabScrollView) convertView;
            }
            // The selection is re-applied on every bind, so a recycled strip shows the current
            // selectedGroup.
            view.setCurrentItem(selectedGroup);
            view.requestLayout();
            view.setOnTabReselectedListener(new TabSelectListener(this));

            return view;
        }

        private View buildNormalItemView(int position, View convertView) {
            boolean reusable;
            View view;
            CarInfo carInfo = null;
            String desc = "";
            if (convertView != null) {
                Integer type = (Integer) convertView.getTag();
                if (type.intValue() == 2) {
                    reusable = true;
                } else {
                    reusable = false;
                }
            } else {
                reusable = false;
            }
            view = convertView;
            if (!reusable) {
                view = View.inflate(context, R.layout.overview_item_normal, null);
                view.setTag(Integer.valueOf(2));
            }
            ViewGroup container = findView(view, R.id.ov_item_norc);
            TextView title = findView(view, R.id.ov_item_i1);
            TextView content = findView(view, R.id.ov_item_i2);
            TextView text3 = findView(view, R.id.ov_item_text3);
            Button inquiry = findView(view, R.id.ov_item_btn3);

            // the first two rows are the brand header and the year tabs
            carInfo = carListInfo.groups.get(selectedGroup).cars.get(position - 2);

            title.setText(carInfo.name);

            // Each part that is present is followed by a space. For example, engine "2.0T",
            // gearbox "AT" and an empty drive type give "2.0T AT ".
            if (!TextUtils.isEmpty(carInfo.engine)) {
                desc += carInfo.engine + " ";
            }
            if (!TextUtils.isEmpty(carInfo.gearbox)) {
                desc += carInfo.gearbox + " ";
            }

            // Besides empty values, the drive type's placeholder text is also left out.
            if (!TextUtils.isEmpty(carInfo.driveType) && !carInfo.driveType.equals("暂无")) {
                desc += carInfo.driveType + " ";
            }


            content.setText(desc + "指导价：" + carInfo.guidePrice + "万");

            // The currency sign is always added, and the unit only when it is missing: "15" and
            // "15万" both become "¥15万", and null becomes "".
            String priceText = carInfo.price;
            if (priceText != null) {
                if (!priceText.endsWith("万")) {
                    priceText = "¥" + priceText + "万";
                } else {
                    priceText = "¥" + priceText;
                }
            } else if (priceText == null) {
                priceText = "";
            }

            text3.setText(priceText);

            inquiry.setText(R.string.detail_ovbtn_text);
            // The button and the whole row get separate listener instances carrying the same
            // description and car.
            inquiry.setOnClickListener(new InquiryFallbackClickListener(this, desc, carInfo));
            container.setOnClickListener(new InquiryFallbackClickListener(this, desc, carInfo));

            return view;
        }
    }
}
