/*
 * Lists products for purchase as a single-choice list. The selected state is kept twice: as a flag
 * on each ProductData and as a reference to the chosen item. A tap, selectItem(int) and
 * selectItem(ProductData) each clear the old item's flag, set the new one and refresh every row,
 * which then rebinds from its flag. Only the tap path notifies the listener.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.viewholder.VipItem;

import java.util.ArrayList;
import java.util.List;

public class VipListAdapter extends RecyclerView.Adapter<VipItem> {

    private List<ProductData> list = new ArrayList<>();
    /**
     * The item whose flag the adapter set last; null until something is selected.
     */
    ProductData selectedItem = null;

    OnVipSelectChangedListener onVipSelectChangedListener;

    @NonNull
    @Override
    public VipItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_buy_vip_list, parent, false);
        return new VipItem(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull VipItem holder, int position) {
        ProductData item = list.get(position);
        holder.tv_vip_type_name.setText(item.getName());
        holder.tv_vip_group_desc.setText(item.getDescription());
        holder.tv_vip_type_old_price.setText("￥"+item.getOldprice());
        holder.tv_vip_type_price.setText("￥"+item.getCurrentprice());
        // Both the radio button and the row take their state from the item's flag on every bind,
        // since holders are reused.
        holder.rb_vip_type_item.setSelected(item.isSelected());
        holder.setSelected(item.isSelected());
        holder.ll_vip_item_container.setClickable(true);
        // The whole list is refreshed rather than one row, because the row of the previously
        // selected item must also redraw as unselected.
        holder.ll_vip_item_container.setOnClickListener(v -> {
            if (selectedItem != null){
                selectedItem.setSelected(false);
            }
            item.setSelected(true);
            selectedItem = item;
            if (onVipSelectChangedListener != null) {
                onVipSelectChangedListener.onVipSelectedChanged(item);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public List<ProductData> getList() {
        return list;
    }

    public VipListAdapter setList(List<ProductData> list) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter.
        // selectedItem is not reset and may still refer to an item of the old list.
        this.list = new ArrayList<>(list);
        notifyDataSetChanged();
        return this;
    }

    public ProductData getSelectedItem() {
        return selectedItem;
    }

    /**
     * An out-of-range index returns with nothing changed; on a 3-item list, index 3 or -1 is
     * ignored. Unlike a tap, this does not call the listener.
     */
    public void selectItem(int index) {
        if (index < 0 || index >= list.size()) {
            return;
        }
        if (selectedItem != null){
            selectedItem.setSelected(false);
        }
        selectedItem = list.get(index);
        selectedItem.setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Matches by productSku rather than by identity, so an equal item from another list selects
     * the entry held here. If no SKU matches, the old item loses its flag but selectedItem still
     * refers to it.
     */
    public void selectItem(ProductData item) {
        if (selectedItem != null){
            selectedItem.setSelected(false);
        }
        for(ProductData p : list) {
            if (p.getProductSku().equals(item.getProductSku())) {
                selectedItem = p;
                selectedItem.setSelected(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public VipListAdapter setOnVipSelectChangedListener(OnVipSelectChangedListener onVipSelectChangedListener) {
        this.onVipSelectChangedListener = onVipSelectChangedListener;
        return this;
    }

    public interface OnVipSelectChangedListener {
        public void onVipSelectedChanged(ProductData p);
    }
}
