/*
 * The holder only finds its views; the list's adapter fills the texts and calls setSelected when
 * the chosen row changes. A row keeps no state beyond its views.
 */
package com.pribevel.wechatrestore.ui.viewholder;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

/**
 * One product row of the buy list: name, description, current and struck-out old price, and a
 * radio mark; the selected row is checked and tinted.
 */
public class VipItem extends RecyclerView.ViewHolder {
    public final LinearLayout ll_vip_item_container;
    public final RadioButton rb_vip_type_item;
    public final TextView tv_vip_type_name;
    public final TextView tv_vip_group_desc;
    public final TextView tv_vip_type_price;
    public final TextView tv_vip_type_old_price;

    public VipItem(View itemView) {
        super(itemView);
        ll_vip_item_container = itemView.findViewById(R.id.ll_vip_item_container);
        rb_vip_type_item = itemView.findViewById(R.id.rb_vip_type_item);
        tv_vip_type_name = itemView.findViewById(R.id.tv_vip_type_name);
        tv_vip_group_desc = itemView.findViewById(R.id.tv_vip_group_desc);
        tv_vip_type_price = itemView.findViewById(R.id.tv_vip_type_price);
        tv_vip_type_old_price = itemView.findViewById(R.id.tv_vip_type_old_price);
        // setFlags replaces every paint flag, so anti-aliasing is set together with the
        // strike-through; done once here because the holder's views are reused for other products.
        tv_vip_type_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * The radio mark and the tint are changed together so they never disagree; an unselected row
     * gets a transparent background.
     */
    public void setSelected(boolean selected) {
        rb_vip_type_item.setChecked(selected);
        ll_vip_item_container.setBackgroundResource(selected ? R.color.selectedMask : android.R.color.transparent);
    }
}
