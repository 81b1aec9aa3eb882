/*
 * Derives each row's look from the order's status, group id, confirm status and the batch flag.
 * Rows are recycled through OrderViewHolder, and getView rebinds every listener so that a recycled
 * view never keeps the previous order's actions. Ticks change through setSelection, setAllSelected
 * and the group checkbox listener. notifyDataSetChanged fills a false tick for any order that has
 * none, and setSelection needs that entry to be there before it can read the tick.
 */
package com.drasabex.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.entity.Order;
import com.drasabex.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The rows of the main screen's order tabs (item_order). Orders of one group follow a group
 * header whose tick selects the whole group. A row offers the confirmation of an unconfirmed
 * order (what 102 to the handler) and the entrance while it is due; in batch mode a tap ticks the
 * order, and checkedMap holds every shown order's tick by its id.
 */
public class GroupedOrderAdapter extends BaseAdapter {
    /**
     * This is the caller's own list, not a copy. Counts, rows and group boundaries all read it
     * directly, so caller changes appear after notifyDataSetChanged.
     */
    final ArrayList<Order> orders;
    final Context context;
    /**
     * This is null when the two-argument constructor is used, and then the confirm button is never
     * shown.
     */
    final Handler handler;
    public Map<String, Boolean> checkedMap = new HashMap<String, Boolean>();
    private boolean batchMode;

    public GroupedOrderAdapter(ArrayList<Order> orders, Context context, Handler handler) {
        this.orders = orders;
        this.context = context;
        this.handler = handler;
    }

    public GroupedOrderAdapter(ArrayList<Order> orders, Context context) {
        this(orders, context, null);
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    /**
     * Rows are not refreshed here; the new ticks appear only after notifyDataSetChanged.
     */
    public void setAllSelected(boolean selected) {
        for (Order order : orders) {
            checkedMap.put(order.getId(), selected);
        }
    }

    /**
     * A tap on the order at position ticks it or takes the tick away; after the driver was told
     * that the order needs its entrance first (prompted), it is ticked.
     */
    public void setSelection(Context context, int position, boolean prompted) {
        Order order = orders.get(position);
        // With prompted false the tick flips, for example false becomes true; with prompted true
        // it is set to true whatever it was. Unboxing the stored value needs the id to be in
        // checkedMap already.
        checkedMap.put(order.getId(), prompted || !checkedMap.get(order.getId()));
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only ids that are missing get false, so existing ticks survive a refresh. Ids of orders
        // that have left the list stay in the map.
        for (Order order : orders) {
            if (!checkedMap.containsKey(order.getId())) {
                checkedMap.put(order.getId(), false);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
            holder = new OrderViewHolder();
            holder.header = convertView.findViewById(R.id.item_header);
            holder.groupCheckBox = (CheckBox) convertView.findViewById(R.id.group_checkbox);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.serialView = (TextView) convertView.findViewById(R.id.way_order);
            holder.newView = convertView.findViewById(R.id.is_new);
            holder.goodsView = (TextView) convertView.findViewById(R.id.tv_new_goods_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.address);
            holder.timeView = (TextView) convertView.findViewById(R.id.changeTime);
            holder.stepView = (TextView) convertView.findViewById(R.id.pickup_or_delivery);
            holder.confirmButton = convertView.findViewById(R.id.is_confirm);
            holder.uploadEventLayout = convertView.findViewById(R.id.entrance);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        Order order = orders.get(position);
        // Only the two pickup statuses show the pickup address and time window; every other
        // status, including an unknown one, shows the delivery side.
        boolean pickup = order.getStatus().equals("unPickupSigned") || order.getStatus().equals("unPickuped");
        boolean grouped = !StringUtils.isEmpty(order.getGroupId());
        // A group starts at row 0 or wherever the group id differs from the row above. For
        // example, group ids A, A, B put headers on rows 0 and 2, and a group split by other rows
        // gets a header at each of its runs.
        boolean firstOfGroup = grouped && (position == 0 || !order.getGroupId().equals(orders.get(position - 1).getGroupId()));
        holder.header.setVisibility(firstOfGroup && batchMode ? View.VISIBLE : View.GONE);
        // The old listener is removed before setChecked, so rebinding a recycled row does not fire
        // the previous order's listener.
        holder.groupCheckBox.setOnCheckedChangeListener(null);
        holder.groupCheckBox.setChecked(Boolean.TRUE.equals(checkedMap.get(order.getId())));
        holder.groupCheckBox.setOnCheckedChangeListener(new OrderCheckedChangeListener(this, order));
        holder.checkBox.setVisibility(batchMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(Boolean.TRUE.equals(checkedMap.get(order.getId())));
        // The row checkbox only displays the tick; in batch mode, taps on the whole row go to
        // PickupConfirmClickListener.
        holder.checkBox.setClickable(false);
        holder.serialView.setText(order.getSerialNo());
        holder.newView.setVisibility(order.getState() == 100 ? View.VISIBLE : View.GONE);
        holder.goodsView.setText(StringUtils.isEmpty(order.getGoodsName()) ? context.getString(R.string.view_tv_no_goods_name) : order.getGoodsName());
        holder.addressView.setText(pickup ? order.getPickupAddress() : order.getDeliveryAddress());
        holder.timeView.setText(pickup ? StringUtils.formatTimeRange(order.getPickupStartTime(), order.getPickupEndTime())
                : StringUtils.formatTimeRange(order.getDeliveryStartTime(), order.getDeliveryEndTime()));
        holder.stepView.setText(pickup ? R.string.view_tv_pickup : R.string.view_tv_delivery);
        boolean unconfirmed = "un_confirmed".equals(order.getConfirmStatus());
        holder.confirmButton.setVisibility(unconfirmed && handler != null && !batchMode ? View.VISIBLE : View.GONE);
        holder.confirmButton.setOnClickListener(new OrderActionClickListener(this, order));
        boolean entranceDue = order.getStatus().equals("unPickupSigned") || order.getStatus().equals("unDeliverySigned");
        // The entrance needs a confirmed order, while the confirm button needs an unconfirmed one,
        // so at most one of the two is ever visible.
        holder.uploadEventLayout.setVisibility(entranceDue && !unconfirmed && !batchMode ? View.VISIBLE : View.GONE);
        holder.uploadEventLayout.setOnClickListener(new OrderEventClickListener(this, order, holder));
        if (batchMode) {
            convertView.setOnClickListener(new PickupConfirmClickListener(this, order, position));
        } else {
            // View.setOnClickListener makes the view clickable even when it is given null, so
            // clickability is switched off after the call.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    /**
     * The views of one row.
     */
    class OrderViewHolder {
        View header;
        CheckBox groupCheckBox;
        CheckBox checkBox;
        TextView serialView;
        View newView;
        TextView goodsView;
        TextView addressView;
        TextView timeView;
        TextView stepView;
        View confirmButton;
        View uploadEventLayout;
    }
}
