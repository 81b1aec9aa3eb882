/*
 * Shows orders in item_batch_orders rows. An order with goods detail shows one combined text built
 * from several fields joined with "/zzqs/", one entry per goods, separated by "  |  ". An order
 * without goods detail shows a single goods name, count, weight and volume in separate views; each
 * empty value is shown as " / " followed by its unit. Every row also shows the serial number, the
 * pickup time range and the pickup address, and uses string resources when these are empty.
 */
package com.drasabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.entity.Order;
import com.drasabex.app.utils.StringUtils;

import java.util.List;

/**
 * 描述: 批量货源订单列表
 */
public class OrderAdapter extends BaseAdapter {

    private Context context;
    private List<Order> orders = null;

    /**
     * Keeps the caller's list itself, so later changes show after notifyDataSetChanged.
     */
    public OrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;

    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getView read the list without a check.
        return orders != null? orders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = orders.get(position);
        OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_batch_orders, null);
            holder.serialNoText = (TextView) convertView.findViewById(R.id.serialNo);
            holder.goodsNameText = (TextView) convertView.findViewById(R.id.goods_name);
            holder.quantityText = (TextView) convertView.findViewById(R.id.quantity);
            holder.weightText = (TextView) convertView.findViewById(R.id.weight);
            holder.volumeText = (TextView) convertView.findViewById(R.id.volume);
            holder.pickupPlaceText = (TextView) convertView.findViewById(R.id.tv_pickup_place);
            holder.pickupTimeText = (TextView) convertView.findViewById(R.id.tv_pickup_time);
            holder.newGoodsText = (TextView) convertView.findViewById(R.id.tv_new_goods);
            holder.batchLayout = (LinearLayout) convertView.findViewById(R.id.ll_batch);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }


        if (!StringUtils.isEmpty(order.getSerialNo())) {
            holder.serialNoText.setText(order.getSerialNo());
        } else {
            holder.serialNoText.setText("");
        }
        // Goods detail only decides which layout is used; its own text is never shown.
        if(!StringUtils.isEmpty(order.getGoodsDetail())){
            holder.batchLayout.setVisibility(View.GONE);
            holder.newGoodsText.setVisibility(View.VISIBLE);
            if(!StringUtils.isEmpty(order.getGoodsDetail())){
                // Collects the entries for every goods into one text for newGoodsText.
                StringBuffer sb=new StringBuffer();
                // Each field is one string split on "/zzqs/", and element i of every array belongs
                // to goods i. The names drop trailing empty parts, so "A/zzqs/B/zzqs/" gives
                // ["A","B"]; the other fields keep them. Only the weight units' length is checked.
                // The other arrays need at least as many entries as the names.
                String[] goodsNames=order.getGoodsNames().split("/zzqs/");
                String[] quantityUnits=order.getQuantityUnits().split("/zzqs/", -1);
                String[] weightUnits=order.getWeightUnits().split("/zzqs/", -1);
                String[] volumeUnits=order.getVolumeUnits().split("/zzqs/", -1);
                String[] quantities=order.getQuantities().split("/zzqs/", -1);
                String[] weights=order.getWeights().split("/zzqs/", -1);
                String[] volumes=order.getVolumes().split("/zzqs/", -1);
                for(int i=0;i<goodsNames.length;i++){
                    // An empty name adds neither an entry nor a separator.
                    if(!StringUtils.isEmpty(goodsNames[i])){
                        // When the weight units run out before the names do, the entry falls back
                        // to name, quantity and quantity unit in the else branch below.
                        if(weightUnits!=null&&weightUnits.length>=i+1) {
                            // The literal text "null" as weight unit prints only the name, quantity
                            // and quantity unit.
                            if(weightUnits[i].equals("null")){
                                sb.append(goodsNames[i]+" "+quantities[i]+quantityUnits[i]);

                            }else{
                                String quantity="";
                                String weight="";
                                String volume="";
                                String quantityUnit="";
                                String weightUnit="";
                                String volumeUnit="";
                                // Each pair is printed only when its value is non-empty. Name
                                // "Pipe", quantity "6" in "箱", no weight and volume "2" in "m3"
                                // give "Pipe 6箱  2m3".
                                if(!StringUtils.isEmpty(quantities[i])){
                                    quantity=quantities[i];
                                    quantityUnit=quantityUnits[i];
                                }
                                if(!StringUtils.isEmpty(weights[i])){
                                    weight=weights[i];
                                    weightUnit=weightUnits[i];
                                }
                                if(!StringUtils.isEmpty(volumes[i])){
                                    volume=volumes[i];
                                    volumeUnit=volumeUnits[i];
                                 }

                                 sb.append(goodsNames[i]+" "+quantity+quantityUnit+" "+weight+weightUnit+" "+volume+volumeUnit);
                            }
                        }else{
                            sb.append(goodsNames[i]+" "+quantities[i]+quantityUnits[i]);
                        }
                        // Example: names "A/zzqs/B", weight units "null/zzqs/null", quantities
                        // "1/zzqs/2" and quantity units "箱/zzqs/件" give "A 1箱  |  B 2件", with the
                        // separator added after every entry but the last.
                        if(i!=goodsNames.length-1){
                            sb.append("  |  ");
                        }
                    }
                }
                holder.newGoodsText.setText(sb);
            }

            else
            {
                holder.newGoodsText.setText(R.string.view_tv_no_goods_name);
            }
        }
        else {

            // The single-goods layout, with one view for each of name, count, weight and volume.
            holder.batchLayout.setVisibility(View.VISIBLE);
            holder.newGoodsText.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(order.getGoodsName())) {
                holder.goodsNameText.setText(order.getGoodsName());
            }
            else {
                holder.goodsNameText.setText(R.string.view_tv_no_goods_name);
            }

            if (!StringUtils.isEmpty(order.getCount())) {
                // A count of "3" with unit "箱" shows " 3 箱", and an empty count shows " / 箱".
                holder.quantityText.setText(" " + order.getCount() + " " + order.getCountUnit());
            } else {
                holder.quantityText.setText(" / " + order.getCountUnit());
            }

            if (!StringUtils.isEmpty(order.getWeight())) {
                holder.weightText.setText(" " + order.getWeight() + " " + order.getWeightUnit());
            } else {
                holder.weightText.setText(" / " + order.getWeightUnit());
            }

            if (!StringUtils.isEmpty(order.getVolume())) {
                holder.volumeText.setText(" " + order.getVolume() + " " + order.getVolumeUnit());
            } else {
                holder.volumeText.setText(" / " + order.getVolumeUnit());
            }
        }
        // The range is formatted twice, once for the test and once for display, and an empty
        // result shows the no-pickup-time text.
        if (!StringUtils.isEmpty(StringUtils.formatTimeRange(order.getPickupStartTime(), order.getPickupEndTime()))) {
            holder.pickupTimeText.setText(StringUtils.formatTimeRange(order.getPickupStartTime(), order.getPickupEndTime()));
        } else {
            holder.pickupTimeText.setText(R.string.view_tv_no_pickup_time);
        }
        // An empty address shows the no-pickup-address text.
        if (!StringUtils.isEmpty(order.getPickupAddress())) {
            holder.pickupPlaceText.setText(order.getPickupAddress());
        } else {
            holder.pickupPlaceText.setText(R.string.view_tv_no_pickup_address);
        }

        return convertView;
    }

    /**
     * Holds the views of both the multi-goods layout and the single-goods layout; getView shows
     * one and hides the other.
     */
    class OrderViewHolder {
        TextView serialNoText;
        TextView goodsNameText;
        TextView quantityText;
        TextView weightText;
        TextView volumeText;
        TextView pickupPlaceText;
        TextView pickupTimeText;
        TextView newGoodsText;
        LinearLayout batchLayout;
      }
}
