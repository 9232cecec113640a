/*
 * Shows a static about page titled by an optional extra. start launches it for a result; onCreate
 * reads the title and falls back to a default heading when it is null or empty. initView then
 * inflates the layout and writes the heading into the title bar. The left title-bar button closes
 * the page, and the other overrides only defer to the base class.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.taldaza.autocar.R;

public class AboutActivity extends BaseTitleActivity implements View.OnClickListener{
    private final String description = "“驰途优选”为示例集团开发并全资控股的品牌项目，通过整合金融、商业、零售、酒店、文体、旅游、医疗、餐饮、生活服务、深度汽车营销等多方资源，致力于解决汽车品牌厂商核心问题，解决汽车品牌4S店模式的长库存车、客户开发度低、客户流失率高、CRM内容服务缺失、市场费用高、经营亏损等各类经营弊端，致力于打造集汽车OUTLETS电商O2O平台、车主专属生活消费平台、社区售后服务平台、品牌CRM服务平台于一身的驰途优选服务品牌。 一站式解决汽车品牌厂商核心问题，为中国汽车经营者和消费者带来里程碑式的经营新模型和汽车消费生活新模型。";
    private String title;
    
    /**
     * Launches with request code 1001, which is the code the caller's onActivityResult receives
     * once this page finishes.
     */
    public static final void start(Activity activity,
            String title) {
        Intent intent = new Intent(activity, AboutActivity.class);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            title = "关于";
        }
        initView();
    }

    private void initView() {
        setContentView(R.layout.about_layout);
        titleCenterText.setText(title);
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
        // Finishing without setResult hands the caller RESULT_CANCELED for request 1001.
        finish();
    }

    @Override
    public void onClick(View v) {

    }
}
