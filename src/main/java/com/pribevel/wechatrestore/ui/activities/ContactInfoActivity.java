package com.pribevel.wechatrestore.ui.activities;

import android.widget.TextView;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;

/**
 * Shows the contact given by EXTRA_USERNAME.
 */
public class ContactInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_info;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("联系人").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        TextView tvUsername = findViewById(R.id.tvUsername);
        tvUsername.setText("微信号：" + getIntent().getStringExtra(NavigateUtil.EXTRA_USERNAME));
    }
}
