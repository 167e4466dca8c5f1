package com.pribevel.wechatrestore.ui.activities;

import android.widget.TextView;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;

/**
 * Shows whose chat was opened: the talker given by EXTRA_TALKER.
 */
public class ChatMessageActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_message;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("聊天记录").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        TextView tvTalker = findViewById(R.id.tvTalker);
        tvTalker.setText("聊天对象：" + getIntent().getStringExtra(NavigateUtil.EXTRA_TALKER));
    }
}
