/*
 * Profile tab fragment that switches between a logged-out panel with login and register buttons
 * and a logged-in panel showing the stored user's name, sex icon, area, car type and score. The
 * user is reread from preferences when the view is built, on each resume and after any activity
 * result, and that read alone decides which panel is visible. Buttons on the logged-in panel open
 * account screens, share the app, switch the host to its find tab, or send a reservation request
 * whose reply comes back through the ApiCallback methods.
 */
package com.taldaza.autocar.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.ApiResult;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.ExchangeCodeActivity;
import com.taldaza.autocar.ui.LoginActivity;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.MyServerActivity;
import com.taldaza.autocar.ui.RegisterActivity;
import com.taldaza.autocar.ui.ScoreFeeActivity;
import com.taldaza.autocar.ui.SetUpActivity;
import com.taldaza.autocar.ui.UserDataSetActivity;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserHomeFragment extends LazyLoadFragment implements
        View.OnClickListener, ApiCallback {

    private View rootView;

    private ViewGroup unloggedContainer;
    private Button loginButton;
    private Button registerButton;

    private ViewGroup loggedContainer;
    private TextView nameText;
    private ImageView sexIcon;
    private TextView areaText;
    private TextView carText;
    private Button reserveButton;

    private TextView scoreText;
    private TextView redeemScoreButton;// 兑换积分
    private TextView buyScoreButton;
    private TextView findButton;

    private ViewGroup serverContainer;
    private ViewGroup editContainer;

    private ViewGroup setupContainer;
    private ViewGroup shareContainer;

    /**
     * Current user from preferences, or null when logged out; replaced on every refreshLoginState
     * call.
     */
    private UserInfo user;

    private Context context;

    /**
     * Set once onCreateView runs, so loadData never touches the view fields before they have been
     * looked up.
     */
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        viewCreated = true;
        rootView = View.inflate(context, R.layout.user_home_layout, null);
        TextView centerText = findView(rootView, R.id.title_center_text);
        centerText.setText("我");
        ViewGroup leftContainer = findView(rootView,
                R.id.title_left_container);
        // INVISIBLE hides the title bar's left area but keeps its space, so the centered title
        // does not shift.
        leftContainer.setVisibility(View.INVISIBLE);

        unloggedContainer = findView(rootView, R.id.user_unlogin_root);
        loginButton = findView(rootView, R.id.unlogin_btn_login);
        registerButton = findView(rootView, R.id.unlogin_btn_register);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        loggedContainer = findView(rootView, R.id.user_login_root);
        nameText = findView(loggedContainer, R.id.user_name_text);
        sexIcon = findView(loggedContainer, R.id.user_name_sex);
        areaText = findView(loggedContainer, R.id.user_name_area);
        carText = findView(loggedContainer, R.id.user_name_car);
        reserveButton = findView(loggedContainer, R.id.user_name_btn);

        scoreText = findView(loggedContainer, R.id.user_jifen_text);
        redeemScoreButton = findView(loggedContainer, R.id.user_jifen_btn1);
        buyScoreButton = findView(loggedContainer, R.id.user_jifen_btn2);
        findButton = findView(loggedContainer, R.id.user_jifen_btn3);

        serverContainer = findView(loggedContainer, R.id.user_login_server);
        editContainer = findView(loggedContainer, R.id.user_login_edit);

        setupContainer = findView(loggedContainer, R.id.user_login_setup);
        shareContainer = findView(loggedContainer, R.id.user_login_share);

        reserveButton.setOnClickListener(this);
        redeemScoreButton.setOnClickListener(this);
        buyScoreButton.setOnClickListener(this);
        findButton.setOnClickListener(this);
        serverContainer.setOnClickListener(this);
        editContainer.setOnClickListener(this);
        setupContainer.setOnClickListener(this);
        shareContainer.setOnClickListener(this);

        // Picks the starting panel right away rather than waiting for onResume.
        refreshLoginState();
        return rootView;
    }

    /**
     * Assumes user is non-null; its only caller, refreshLoginState, calls it after a null check.
     */
    private void refreshUserInfo() {
        nameText.setText(user.nickname);
        // Only the value f selects the female icon; any other value, null included, shows the male
        // icon.
        if ("f".equals(user.sex))
            sexIcon.setImageResource(R.drawable.user_icon_female);
        else
            sexIcon.setImageResource(R.drawable.user_icon_male);
        // An empty or null area or car type shows the placeholder 未填写 instead of a blank.
        if (TextUtils.isEmpty(user.areaName)) {
            areaText.setText("未填写");
        } else {
            areaText.setText(user.areaName);
        }
        if (TextUtils.isEmpty(user.carType)) {
            carText.setText("未填写");
        } else {
            carText.setText(user.carType);
        }

        // Converts the score to text; a bare int passed to setText would be treated as a string
        // resource id.
        scoreText.setText("" + user.score);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, for example on returning from login or the edit screen, redraws the panels
        // from preferences through loadData.
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The viewCreated guard makes a call that comes before onCreateView, while the view fields are
     * still null, do nothing.
     */
    @Override
    public void loadData() {
        if (viewCreated) {
            refreshLoginState();
        }
    }

    /**
     * Sends the user's id and the local time, formatted as year-month-day hour:minute:second in
     * the default time zone, to the reservation endpoint. Request code 31 is set here and checked
     * in onSuccess, so the two must stay equal.
     */
    @SuppressLint("SimpleDateFormat")
    private void submitReservation() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());
        String url = String
                .format("http://app.example/app/api/?c=carhome&a=askProtect&user_id=%s&want_time=%s",
                        user.userId, time);
        ApiRequest request = new ApiRequest(context, this);
        request.setRequestCode(31);
        request.execute(context, url, 31, "", 1);
    }

    /**
     * Buttons that read user sit only in the logged-in panel, which is hidden whenever user is
     * null, so they are only reached with a stored user.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unlogin_btn_login:
                LoginActivity.startForResult(getActivity(), null);
                break;
            case R.id.unlogin_btn_register:
                RegisterActivity.start(context, null, 0);
                break;
            case R.id.user_name_btn:
                // 预约
                submitReservation();
                break;
            case R.id.user_jifen_btn1:
                // 兑换积分
                ExchangeCodeActivity.start(getActivity(),
                        "兑换积分", user.userId);
                break;
            case R.id.user_jifen_btn2:
                ScoreFeeActivity.start(getActivity(), "购买积分",
                        user.userId);
                break;
            case R.id.user_jifen_btn3:
                ((MainActivity) context).selectFindTab();
                break;
            case R.id.user_login_server:
                MyServerActivity.start(context, "兑换服务");
                break;
            case R.id.user_login_edit:
                UserDataSetActivity.startEdit(getActivity(), user);
                break;
            case R.id.user_login_setup:
                SetUpActivity.start(getActivity(), null, user);
                break;
            case R.id.user_login_share:
                shareApp();
                break;
            default:
                break;
        }
    }

    /**
     * Ignores the request code, result code and data, and simply rereads the stored user.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        refreshLoginState();
    }

    /**
     * Reads the saved user and shows exactly one of the two panels; the user fields are only
     * filled on the logged-in path.
     */
    private void refreshLoginState() {
        user = PreferenceHelper.loadUserInfo(context);
        if (user != null) {
            unloggedContainer.setVisibility(View.GONE);
            loggedContainer.setVisibility(View.VISIBLE);
            refreshUserInfo();
        } else {
            unloggedContainer.setVisibility(View.VISIBLE);
            loggedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the plain-text message through the system chooser, so the user picks the target app
     * every time.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, "伙伴们，示例应用全新发版啦！~~ " +
                "http://app.example/down.php");
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * Network failures and errors show the same reservation-failed toast, whatever request caused
     * them.
     */
    @Override
    public void onFailure(ApiRequest request, Object task, int netStatus) {
        Toast.makeText(context, "预约失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(ApiRequest request, int errorCode) {
        Toast.makeText(context, "预约失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only request code 31 is handled; a reply counts as success only if it is an ApiResult with
     * code 0, and anything else shows the failure toast.
     */
    @Override
    public void onSuccess(ApiRequest request, Object result, int id) {
        if (id == 31) {
            if (result instanceof ApiResult) {
                ApiResult res = (ApiResult) result;
                if (res.code == 0) {
                    Toast.makeText(context, "预约成功, 请等待客服电话通知~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "预约失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "预约失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
