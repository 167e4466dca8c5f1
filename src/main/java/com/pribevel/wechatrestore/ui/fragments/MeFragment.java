/*
 * Nothing is kept between showings: showAccount reads the login data and both VIP flags from
 * CacheUtil each time the tab resumes or is unhidden. The two buy buttons open the buy screen with
 * either the document-conversion or the OCR product type. onCreateView fills the view fields
 * before onResume, so showAccount always has them.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

/**
 * The "我的" tab: the signed-in account and its VIP state from the cache, with ways to buy.
 */
public class MeFragment extends BaseFragment {
    /**
     * Set in onCreateView and filled by showAccount.
     */
    private TextView tvUsername;
    private TextView tvDocVip;
    private TextView tvOcrVip;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_me, container, false);
        tvUsername = rootView.findViewById(R.id.tvUsername);
        tvDocVip = rootView.findViewById(R.id.tvDocVip);
        tvOcrVip = rootView.findViewById(R.id.tvOcrVip);
        rootView.findViewById(R.id.btnBuyDocVip).setOnClickListener(v ->
                NavigateUtil.goBuyProductActivity(getContext(), ProductTypeEnum.TYPE_DOC_CONVERT_VIP));
        rootView.findViewById(R.id.btnBuyOcr).setOnClickListener(v ->
                NavigateUtil.goBuyProductActivity(getContext(), ProductTypeEnum.TYPE_OCR_COMMON));
        setToolbarTitle("我的");
        return rootView;
    }

    /**
     * Back from the buy screen, or after the silent sign-in finished, the account is read again.
     */
    @Override
    public void onResume() {
        super.onResume();
        showAccount();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showAccount();
            // The toolbar is shared by the tabs, so this tab sets its title again when shown.
            setToolbarTitle("我的");
        }
    }

    private void showAccount() {
        LoginData loginData = CacheUtil.getLoginData();
        // With no cached login data the not-signed-in text is shown instead of a username.
        tvUsername.setText(loginData == null ? "未登录" : "账号：" + loginData.getUsername());
        // Each VIP line shows one of two states, taken from the cached flags at this moment.
        tvDocVip.setText("文档转换会员：" + (CacheUtil.isDocConvertVip() ? "已开通" : "未开通"));
        tvOcrVip.setText("文字识别服务：" + (CacheUtil.isOcrCommonVip() ? "已开通" : "未开通"));
    }
}
