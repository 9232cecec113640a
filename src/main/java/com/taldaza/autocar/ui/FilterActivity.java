/*
 * Shows a paged list of cars in one of two modes chosen by the launching intent: a search mode
 * driven by a type and value, and a special mode driven by a sub id. loadPage builds a request URL
 * and sends it through ApiRequest, with request code 7 for searches or 20 for special lists. The
 * matching callback then updates the page counter, the load-more switch and the adapter. In search
 * mode the next page number is kept in the list view's page type and advanced after each response.
 * The sort order field goes into every search URL and cache key, and the price label flips it and
 * starts again from the first page.
 */
package com.taldaza.autocar.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarItem;
import com.taldaza.autocar.model.SearchResult;
import com.taldaza.autocar.model.SpecialListResult;
import com.taldaza.autocar.ui.fragment.view.filter.FilterListAdapter;
import com.taldaza.autocar.ui.view.xlview.XListView;
import com.download.http.ApiRequest;

import java.net.URLEncoder;

public class FilterActivity extends BaseTitleActivity implements View.OnClickListener, XListView.LoadListener {

    private String title;
    private String value;
    private String type;
    /**
     * Set only in special mode; type and value are set only in search mode, so each mode reads
     * just its own fields.
     */
    private String subId;
    /**
     * Sent as search_order; it starts at "asc" to match the icon initViews gives the price label,
     * and onClick toggles it.
     */
    private String sortOrder = "asc";
    /**
     * Read once in onCreate; initViews, loadPage and onDataLoaded check it to choose the header,
     * the request and the adapter.
     */
    private boolean special = false;

    private XListView listView;
    /**
     * Search pages go to this adapter and special lists to specialAdapter; each is created on its
     * first successful response and reused after that.
     */
    private FilterListAdapter carAdapter;
    private FilterAdapter specialAdapter;

    /**
     * Header holding the count, price-sort and hot labels; it is shown only in search mode, so
     * leftText, priceText and hotText are bound only there, and only search responses (code 7)
     * write to leftText.
     */
    private ViewGroup tipContainer;
    private TextView leftText;
    private TextView priceText;
    private TextView hotText;

    /**
     * Opens search mode: the "special" extra is not set, so onCreate reads it as false and takes
     * type and value.
     */
    public static final void start(Context context, String title, String type, String value) {
        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        context.startActivity(intent);
    }

    /**
     * Opens special mode by setting "special" to true; no type or value is passed, so loadPage
     * uses only subId.
     */
    public static final void startSpecial(Context context, String title, String subId) {
        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("subid", subId);
        intent.putExtra("special", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // The mode must be known before initViews runs, because the header's visibility and
        // listeners depend on it.
        special = intent.getBooleanExtra("special", false);
        if (special) {
            subId = intent.getStringExtra("subid");
        } else {
            type = intent.getStringExtra("type");
            value = intent.getStringExtra("value");
        }
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.filter_layout);
        titleCenterText.setText(title);

        tipContainer = findViewById(clientLayout, R.id.filter_tip_container);
        if (special) {
            tipContainer.setVisibility(View.GONE);
        } else {
            tipContainer.setVisibility(View.VISIBLE);
            leftText = findViewById(clientLayout, R.id.filter_text_left);
            priceText = findViewById(clientLayout, R.id.filter_text_price);
            hotText = findViewById(clientLayout, R.id.filter_text_hot);
            // Gives the price label the icon for the starting "asc" order; onClick swaps the icon
            // whenever the order changes.
            priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.filter_ip, 0);
            priceText.setOnClickListener(this);
            // INVISIBLE rather than GONE keeps the hot label's space in the header layout.
            hotText.setVisibility(View.INVISIBLE);
        }

        listView = findViewById(clientLayout, R.id.filter_listview);
        // The page counter starts at 1 before the first load; onDataLoaded moves it to 2 once the
        // first page arrives.
        listView.setPageType(1);
        // Starts the first load and passes this activity as the load listener, whose loadPage
        // builds the request.
        listView.startRefresh(this);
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
    public void loadPage(int pageType) {
        // Special lists come in one request with no paging, so pageType is not used on this
        // branch.
        if (special) {
            loadSpecial(subId);
        } else {
            // Encodes the search value so spaces or non-ASCII text can sit in the query string;
            // the encoded form also goes into the cache key.
            String enValue = URLEncoder.encode(value);
            String baseUrl = String.format("http://app-server.example/app/api/?c=carhome&a=search&search_type=%s&search_value=%s", type, enValue);
            // A first-page load always asks for page 1, whatever the counter holds, so a refresh
            // after a sort change starts over.
            if (pageType == XListView.PAGE_FIRST) {
                String url = baseUrl + "&search_order=" + sortOrder;
                url = url + "&page=" + 1;
                url = url + "&limit=" + 20;
                ApiRequest request = new ApiRequest(this, listView);
                request.setRequestCode(7);
                // The cache key joins page, type, encoded value and sort order, so each page of
                // each ordering is cached apart; page 1 in ascending order, for example, gives
                // "srh_1_<type>_<value>_asc".
                request.execute(this, url, 7, "srh_" + 1 + "_" + type + "_" + enValue + "_" + sortOrder);
            } else {
                // For load-more the counter already holds the next page to fetch, because
                // onDataLoaded advanced it after the previous response; after the first page it is
                // 2.
                int page = (Integer) listView.getPageType();
                String url = baseUrl + "&search_order=" + sortOrder;
                url = url + "&page=" + page;
                url = url + "&limit=" + 20;
                ApiRequest request = new ApiRequest(this, listView);
                request.setRequestCode(7);
                request.execute(this, url, 7, "srh_" + page + "_" + type + "_" + enValue + "_" + sortOrder);
            }
        }
    }
    private void loadSpecial(String subId) {
        // Only the "sub" list type is requested; subId is added as a separate parameter and also
        // names the cache entry.
        String url = String.format("http://app-server.example/app/api/?c=special&a=carList&type=%s", "sub");
        url = url + "&subid=" + subId;
        String cacheKey = "special_list_sub_" + subId;
        ApiRequest request = new ApiRequest(this, listView);
        request.setRequestCode(20);
        request.execute(this, url, 20, cacheKey);
    }

    @Override
    public void onDataLoaded(ApiRequest request, Object data, int reqCode) {
        // Code 7 is a search page; the branch tells a refresh from a load-more so the counter
        // moves correctly and the adapter gets the matching refresh flag.
        if (reqCode == 7) {
            if (data instanceof SearchResult) {
                SearchResult result = ((SearchResult) data);
                if (result.code == 0) {
                    boolean hasMore = true;
                    boolean refresh;
                    // A refresh always brings page 1, so the next page to fetch is 2, and only a
                    // refresh updates the total count label.
                    if (listView.isRefreshing()) {
                        listView.setPageType(2);
                        leftText.setText("共" + result.total + "款车");
                        refresh = true;
                    } else {
                        // Load-more moves the counter past the page just received, for example
                        // from 2 to 3.
                        int page = (Integer) listView.getPageType();
                        listView.setPageType(page + 1);
                        refresh = false;
                    }
                    listView.stopLoad();
                    // The counter is updated first, so this compares the next page number with
                    // result.pageCount, the last page's number. Loading more stays enabled while
                    // that page exists.
                    if ((Integer) listView.getPageType() <= result.pageCount) {
                        // Example with pageCount 2: after the first page the counter is 2, so
                        // loading stays on; after page 2 it is 3, and loading is switched off.
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                        hasMore = false;
                    }
                    if (carAdapter == null) {
                        carAdapter = new FilterListAdapter(this);
                        carAdapter.setData(result, refresh);
                        // The first attach also passes hasMore, so the list starts in the right
                        // load-more state.
                        listView.setAdapter(carAdapter, hasMore);
                    } else {
                        carAdapter.setData(result, refresh);
                        carAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-zero result code and a reply of the wrong type are handled alike: the
                    // load stops with an error and an empty-data toast is shown.
                    listView.stopLoadWithError();
                    Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                listView.stopLoadWithError();
                Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
            }
        } else if (reqCode == 20) {
            if (data instanceof SpecialListResult) {
                SpecialListResult result = ((SpecialListResult) data);
                if (result.code == 0) {
                    if (listView.isRefreshing()) {
                    }
                    // A special list is a single page, so load-more is always switched off here
                    // and the adapter is attached with false.
                    listView.setPullLoadEnable(false);
                    if (specialAdapter == null) {
                        specialAdapter = new FilterAdapter(this);
                        specialAdapter.setData(result);
                        listView.setAdapter(specialAdapter, false);
                    } else {
                        specialAdapter.setData(result);
                        specialAdapter.notifyDataSetChanged();
                    }
                } else {
                    listView.stopLoadWithError();
                    Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                listView.stopLoadWithError();
                Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onLoadError(ApiRequest request, Object data, int reqCode) {
        // This callback tells requests apart by the code stored on the request, while the others
        // use reqCode; both come from the same number given to setRequestCode and execute.
        if (7 == request.getRequestCode()) {
            listView.stopLoadWithError();
            Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        } else if (20 == request.getRequestCode()) {
            listView.stopLoadWithError();
            Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadFailed(ApiRequest request, int reqCode) {
        // Both request codes are handled the same way here; only the toast text differs from
        // onLoadError.
        if (reqCode == 7) {
            listView.stopLoadWithError();
            Toast.makeText(this, "数据加载异常", Toast.LENGTH_SHORT).show();
        } else if (reqCode == 20) {
            listView.stopLoadWithError();
            Toast.makeText(this, "数据加载异常", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_text_price:
                // toggles the price sort order and reloads the list
                if ("desc".equals(sortOrder)) {
                    sortOrder = "asc";
                    priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.filter_ip, 0);
                } else {
                    sortOrder = "desc";
                    priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.filter_down, 0);
                }
                // Reloads from page 1 in the new order; the cache key also includes the order, so
                // pages cached for the old order are not picked up.
                listView.startRefresh(this);
                break;
        }
    }

    /**
     * Adapter for special mode; rows come straight from data.cars by position, and it reports no
     * rows until setData gives it a result.
     */
    public class FilterAdapter extends BaseAdapter {

        public Context context;
        public SpecialListResult data;

        public FilterAdapter(Context context) {
            super();
            this.context = context;
        }

        public void setData(SpecialListResult data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // Zero when no result has been set yet or the car list is empty.
            if (data != null && data.cars.size() > 0) {
                return data.cars.size();
            }
            return 0;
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
            ViewHolder viewHodler = null;
            // A new row is inflated once and its child views are kept in a ViewHolder tag, so
            // recycled rows skip the lookups.
            if (convertView == null) {
                viewHodler = new ViewHolder();
                convertView = View.inflate(context, R.layout.filter_listview_item, null);
                viewHodler.container = (ViewGroup) convertView.findViewById(R.id.filter_item_container);
                viewHodler.image = (ImageView) convertView.findViewById(R.id.fileter_item_img);
                viewHodler.nameText = (TextView) convertView.findViewById(R.id.fileter_item_text1);
                viewHodler.oldPriceText = (TextView) convertView.findViewById(R.id.fileter_item_text2);
                viewHodler.priceText = (TextView) convertView.findViewById(R.id.fileter_item_text3);
                viewHodler.mileageText = (TextView) convertView.findViewById(R.id.fileter_item_text4);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHolder) convertView.getTag();
            }
            CarItem item = data.cars.get(position);
            viewHodler.nameText.setText(item.name);
            viewHodler.oldPriceText.setVisibility(View.VISIBLE);
            // setFlags replaces every paint flag with strike-through, so anti-aliasing has to be
            // set again on the next line.
            viewHodler.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHodler.oldPriceText.getPaint().setAntiAlias(true);
            viewHodler.oldPriceText.setText("原价：" + item.originalPrice + "万元");
            viewHodler.priceText.setVisibility(View.VISIBLE);
            // Colours the current price with a fully opaque ARGB value, so it stands out from the
            // struck-through original price.
            viewHodler.priceText.setTextColor(0xffee0000);
            viewHodler.priceText.setText("现价：" + item.price + "万元");
            String mileageText = "";
            // A used value of "0" labels the car as new and leaves out the mileage; any other
            // value, null included, shows the mileage.
            if ("0".equals(item.used)) {
                mileageText = "新车";
            } else {
                // A missing mileage is stored back on the item as empty, so the label shows no
                // number instead of the text "null".
                if (item.mileage == null) {
                    item.mileage = "";
                }
                mileageText = "公里数：" + item.mileage;
            }
            viewHodler.mileageText.setText(mileageText);
            // Glide with DiskCacheStrategy.ALL keeps both the source and the resized image on
            // disk, and the load is tied to the activity's lifecycle.
            Glide.with(FilterActivity.this).load(item.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHodler.image);
            // Each bind creates a new listener and gives it this row's current item, so a recycled
            // row is paired with the car it now shows.
            viewHodler.container.setOnClickListener(new FilterItemClickListener(this, item));
            return convertView;
        }

        /**
         * Child views of one row, kept in the row's tag between binds.
         */
        public class ViewHolder {
            public ViewGroup container;
            public ImageView image;
            public TextView nameText;
            public TextView oldPriceText;
            public TextView priceText;
            public TextView mileageText;
        }

    }

}
