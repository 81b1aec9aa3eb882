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

    public OrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;

    }

    @Override
    public int getCount() {
        return orders != null? orders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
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
        // A non-empty batch goods string hides the single-goods layout and shows the joined text
        // instead.
        if(!StringUtils.isEmpty(order.getGoodsDetail())){
            holder.batchLayout.setVisibility(View.GONE);
            holder.newGoodsText.setVisibility(View.VISIBLE);
            if(!StringUtils.isEmpty(order.getGoodsDetail())){
                StringBuffer sb=new StringBuffer();
                // Each field is one string split on "/zzqs/", and element i of every array belongs
                // to goods i. The names drop trailing empty parts, so "A/zzqs/B/zzqs/" gives
                // ["A","B"]; the other fields keep them. Only mWidth's length is checked. The other
                // arrays need at least as many entries as mName.
                String[] mName=order.getGoodsNames().split("/zzqs/");
                String[] mLength=order.getQuantityUnits().split("/zzqs/", -1);
                String[] mWidth=order.getWeightUnits().split("/zzqs/", -1);
                String[] mThickness=order.getVolumeUnits().split("/zzqs/", -1);
                String[] mUnits=order.getQuantities().split("/zzqs/", -1);
                String[] mQ=order.getWeights().split("/zzqs/", -1);
                String[] mW=order.getVolumes().split("/zzqs/", -1);
                for(int i=0;i<mName.length;i++){
                    if(!StringUtils.isEmpty(mName[i])){
                        if(mWidth!=null&&mWidth.length>=i+1) {
                            // The literal text "null" in the width slot prints only the name, unit
                            // and length.
                            if(mWidth[i].equals("null")){
                                sb.append(mName[i]+" "+mUnits[i]+mLength[i]);

                            }else{
                                String u="";
                                String q="";
                                String w="";
                                String t="";
                                String l="";
                                String m="";
                                // Each pair is printed only when its first value is non-empty.
                                // Name "Pipe", unit "m", length "6", empty quantity, weight "2"
                                // and thickness "t" give "Pipe m6  2t".
                                if(!StringUtils.isEmpty(mUnits[i])){
                                    u=mUnits[i].toString();
                                    t=mLength[i].toString();
                                }
                                if(!StringUtils.isEmpty(mQ[i])){
                                    q=mQ[i].toString();
                                    l=mWidth[i].toString();
                                }
                                if(!StringUtils.isEmpty(mW[i])){
                                    w=mW[i].toString();
                                    m=mThickness[i].toString();
                                 }

                                 sb.append(mName[i]+" "+u+t+" "+q+l+" "+w+m);
                            }
                        }else{
                            sb.append(mName[i]+" "+mUnits[i]+mLength[i]);
                        }
                        // The separator goes after every entry except the last index.
                        if(i!=mName.length-1){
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

            holder.batchLayout.setVisibility(View.VISIBLE);
            holder.newGoodsText.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(order.getGoodsName())) {
                holder.goodsNameText.setText(order.getGoodsName());
            }
            else {
                holder.goodsNameText.setText(R.string.view_tv_no_goods_name);
            }

            // A missing count, weight or volume prints " / " before its unit.
            if (!StringUtils.isEmpty(order.getCount())) {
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
        // An empty formatted range shows the placeholder text.
        if (!StringUtils.isEmpty(StringUtils.formatTimeRange(order.getPickupStartTime(), order.getPickupEndTime()))) {
            holder.pickupTimeText.setText(StringUtils.formatTimeRange(order.getPickupStartTime(), order.getPickupEndTime()));
        } else {
            holder.pickupTimeText.setText(R.string.view_tv_no_pickup_time);
        }
        if (!StringUtils.isEmpty(order.getPickupAddress())) {
            holder.pickupPlaceText.setText(order.getPickupAddress());
        } else {
            holder.pickupPlaceText.setText(R.string.view_tv_no_pickup_address);
        }

        return convertView;
    }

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
