/*
 * Supplies the settings layout to BaseActivity and sets the toolbar after BaseActivity's own
 * setup; it keeps no state.
 */
package com.pribevel.wechatrestore.ui.activities;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

/**
 * The settings screen: a title and the back icon.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("设置").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
    }
}
