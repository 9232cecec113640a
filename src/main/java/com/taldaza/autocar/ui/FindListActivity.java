/*
 * Loads the gifts of one gift type id and shows them, with a StateView switching between the
 * loading, error, empty and content states. loadGifts sends request code 27, and onSuccess keeps
 * the full reply in result and passes it to the adapter through showResults. The failure callbacks
 * clear result and show the error state. For the one type that shows a search box, each text
 * change runs filter, which builds a narrowed copy from result and swaps it into the same adapter,
 * leaving result whole.
 */
package com.taldaza.autocar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.GiftItem;
import com.taldaza.autocar.model.GiftListResult;
import com.taldaza.autocar.ui.fragment.view.DynamicHeightImageView;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

public class FindListActivity extends BaseTitleActivity implements View.OnClickListener, ApiCallback {

    /**
     * Both are read from the intent in onCreate; id goes into the request URL, the cache key and
     * the search-box check.
     */
    public String title;
    public String id;

    private RelativeLayout rootLayout;
    private ViewGroup contentLayout;
    private StateView statusView;
    private ViewGroup editContainer;
    private EditText searchEdit;
    private ListView listView;
    private TextView emptyText;

    /**
     * The full, most recently loaded list; filter always starts from it, so deleting characters
     * brings back earlier matches.
     */
    private GiftListResult result;
    private ResultAdapter resultAdapter;

    public static final void start(Context context, String title, String id) {
        Intent intent = new Intent(context, FindListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        id = intent.getStringExtra("id");
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.find_list_layout);
        titleCenterText.setText(title);
        rootLayout = findViewById(clientLayout, R.id.find_list_root);
        contentLayout = findViewById(clientLayout, R.id.find_list_client);
        editContainer = findViewById(clientLayout, R.id.find_list_edit_container);
        searchEdit = findViewById(clientLayout, R.id.find_list_eidt);
        emptyText = findViewById(clientLayout, R.id.find_list_text);
        listView = findViewById(clientLayout, R.id.find_list_listview);
        // The empty text and the search box start hidden; showResults and filter reveal them only
        // when needed.
        emptyText.setVisibility(View.GONE);
        editContainer.setVisibility(View.GONE);
        // The StateView is built over contentLayout inside rootLayout, and its retry listener
        // shows the loading state again and repeats the request.
        statusView = new StateView(this, contentLayout, rootLayout);
        statusView.setOnRetryClickListener(new RetryClickListener());
        statusView.showLoading();
        loadGifts();
    }

    private void showResults() {
        // only this gift type offers a search box
        if ("69".equals(id)) {
            editContainer.setVisibility(View.VISIBLE);
            searchEdit.addTextChangedListener(new SearchTextWatcher());
        }
        if (resultAdapter == null) {
            // The first result creates and attaches the adapter; later loads reuse it and only
            // refresh its data.
            resultAdapter = new ResultAdapter(this);
            resultAdapter.setData(result);
            listView.setAdapter(resultAdapter);
        } else {
            resultAdapter.setData(result);
            resultAdapter.notifyDataSetChanged();
        }
    }

    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            statusView.showLoading();
            loadGifts();
        }

    }

    private void loadGifts() {
        String url = String.format("http://app-server.example/app/api/?c=gift&a=typeList&gift_type_id=%s", id);
        ApiRequest request = new ApiRequest(FindListActivity.this, FindListActivity.this);
        request.setRequestCode(27);
        // Request code 27 routes the reply in onSuccess; the cache key is kept separate for each
        // gift type id.
        request.execute(FindListActivity.this, url, 27, "find_list_" + id);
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
            default:
                break;
        }
    }

    @Override
    public void onFailure(ApiRequest request, Object task, int netStatus) {
        // With result cleared, a later filter on an empty keyword hands the adapter null, and
        // getCount then reports no rows.
        result = null;
        statusView.showError();
    }

    @Override
    public void onError(ApiRequest request, int reqCode) {
        result = null;
        statusView.showError();
    }

    @Override
    public void onSuccess(ApiRequest request, Object data, int reqCode) {
        if (reqCode == 27) {
            if (data instanceof GiftListResult) {
                result = ((GiftListResult) data);
                // A code of 0 with no items counts as empty, not as content, so showResults and
                // the search box are skipped for an empty list.
                if (result.code == 0 && result.items.size() > 0) {
                    statusView.showContent();
                    showResults();
                } else {
                    statusView.showEmpty();
                }
            } else {
                result = null;
                statusView.showError();
            }
        }
    }

    public class ResultAdapter extends BaseAdapter {
        final FindListActivity activity = FindListActivity.this;

        private Context context;
        private GiftListResult data;

        public ResultAdapter(Context context) {
            this.context = context;
        }

        public void setData(GiftListResult data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // Zero rows when data is null, as after a failed load or an empty keyword with nothing
            // loaded.
            if (data != null) {
                return data.items.size();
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
            // No view holder here: child views are looked up on every bind, and a recycled row is
            // reused only for its layout.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.find_list2_item, null);
            }
            GiftItem item = data.items.get(position);
            DynamicHeightImageView img = findViewById(convertView, R.id.find_item2_img);
            img.setHeightRatio(0.75);
            TextView nameText = findViewById(convertView, R.id.find_item2_text);
            TextView jifenText = findViewById(convertView, R.id.find_item2_jifen);
            nameText.setText(item.name);
            // The points label in this row layout is hidden for every gift on this screen.
            jifenText.setVisibility(View.GONE);
            Glide.with(FindListActivity.this).load(item.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
            // Each bind gives a new listener this row's current item, so a recycled row is paired
            // with the gift it now shows.
            convertView.setOnClickListener(new FindListClickListener(this, item));
            return convertView;
        }

    }

    /**
     * Runs filter after every edit, using the whole current text of searchEdit rather than only
     * the changed part.
     */
    public class SearchTextWatcher implements TextWatcher {

        private final int maxLength = 10;

        private CharSequence previousText;

        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = searchEdit.getSelectionStart();
            selectionEnd = searchEdit.getSelectionEnd();
            String text = searchEdit.getEditableText().toString();
            filter(text);
        }
    }

    /**
     * Rebuilds the shown list from result for the given keyword; an empty keyword shows the full
     * list again.
     */
    private void filter(String keyword) {
        GiftListResult filtered = new GiftListResult();
        if (TextUtils.isEmpty(keyword)) {
            filtered = result;
        } else {
            for (int i = 0; i < result.items.size(); i++) {
                GiftItem item = result.items.get(i);
                String name = item.name;
                // Matching is a case-sensitive substring test on the name, and items without a
                // name never match; "car" matches "racecar" but not "Car".
                if (!TextUtils.isEmpty(name) && name.contains(keyword)) {
                    filtered.items.add(item);
                }
            }
        }
        // filtered is null only when nothing has loaded and the keyword is empty; that case falls
        // through to the list branch, where the adapter shows zero rows. When no item matches, the
        // list is swapped for the empty text.
        if (filtered != null && filtered.items.size() <= 0) {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            if (resultAdapter == null) {
                resultAdapter = new ResultAdapter(this);
                // The adapter is given the filtered copy, while result keeps every item for the
                // next keystroke.
                resultAdapter.setData(filtered);
                listView.setAdapter(resultAdapter);
            } else {
                resultAdapter.setData(filtered);
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

}
