package com.pribevel.wechatrestore.ui.activities;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.VipListAdapter;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.util.List;

/**
 * The buy screen: the products of one type (EXTRA_PRODUCT_TYPE) from the server, the first one
 * selected; pay sends the selected product and shows the server's answer.
 */
public class BuyProductActivity extends BaseActivity {
    private static final int MSG_PRODUCTS_LOADED = 0x501;
    private static final int MSG_PAY_ANSWERED = 0x502;

    private ProductTypeEnum productType;
    private VipListAdapter adapter;
    private TextView tvProductTip;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buy_product;
    }

    @Override
    protected void initView() {
        super.initView();
        productType = ProductTypeEnum.valueOf(getIntent().getStringExtra(NavigateUtil.EXTRA_PRODUCT_TYPE));
        setToolbarTitle(productType.getTypeDesc())
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvProductTip = findViewById(R.id.tvProductTip);
        RecyclerView rvProductList = findViewById(R.id.rvProductList);
        rvProductList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VipListAdapter();
        rvProductList.setAdapter(adapter);
        findViewById(R.id.btnPay).setOnClickListener(v -> pay());

        tvProductTip.setText("正在加载商品...");
        AppExecutors.runOnMulti(() ->
                postUIMessage(MSG_PRODUCTS_LOADED, 0, 0, HttpManager.getProducts(productType)));
    }

    private void pay() {
        ProductData selected = adapter.getSelectedItem();
        if (selected == null) {
            showToast("请先选择要购买的商品");
            return;
        }
        showPgDialog("支付", "正在提交订单，请稍候...");
        AppExecutors.runOnMulti(() -> postUIMessage(MSG_PAY_ANSWERED, 0, 0, HttpManager.pay(selected)));
    }

    @Override
    public void processUIMessage(Message message) {
        super.processUIMessage(message);
        switch (message.what) {
            case MSG_PRODUCTS_LOADED:
                DataResponse<List<ProductData>> products = (DataResponse<List<ProductData>>) message.obj;
                if (products.isOk()) {
                    tvProductTip.setText("请选择" + productType.getTypeDesc() + "套餐");
                    adapter.setList(products.getData());
                    adapter.selectItem(0);
                } else {
                    tvProductTip.setText("商品加载失败：" + products.getMsg());
                }
                break;
            case MSG_PAY_ANSWERED:
                dismissPgDialog();
                DataResponse<String> answer = (DataResponse<String>) message.obj;
                showMDialog("支付结果", answer.getMsg(), "确定", (d, w) -> dismissDialog(), true);
                break;
            default:
                break;
        }
    }
}
