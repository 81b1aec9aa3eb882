/*
 * Shows one order passed in the launching Intent under the key "order". onCreate inflates the
 * layout, bindViews looks up every view and attaches listeners, and showOrderDetails reads the
 * Order into the shared order field and fills the views from it. onClick reads that same field, so
 * it relies on showOrderDetails having run first, which onCreate ensures. Goods appear either as
 * one joined summary of several items or through the separate single-item layout, chosen by
 * whether the goods detail field is empty. Tapping any of the four phone fields opens the dialer
 * with that number.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.entity.Order;
import com.drasabex.app.utils.StringUtils;

/**
 * 功能：运单详情查看页面
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    TextView headTitle;              //标题
    TextView serialNo;               // 运单号
    LinearLayout goodsLayout;        //货物详情布局
    TextView goodsName;              //货物名称
    TextView quantityUnit;           //数量单位
    TextView weightUnit;             //重量单位
    TextView volumeUnit;             //体积单位
    TextView totalQuantity;          //总数量
    TextView totalWeight;            //总重量
    TextView totalVolume;            //总体积
    TextView remark;                 //备注
    TextView pickupTime;             //提货时间
    TextView pickupAddress;          //提货地址
    TextView pickupContact;          //提货联系人
    TextView pickupPhone;            //提货联系电话
    TextView pickupTelephone;        //提货固定电话
    TextView deliveryTelephone;      //送达固定电话
    TextView deliveryTime;           //送达时间
    TextView deliveryAddress;        //送达地址
    TextView deliveryContact;        //送达联系人
    TextView deliveryPhone;          //送达联系电话（手机号）
    TextView checkTimeAxis;          // --查看时间轴
    TextView refNum;                 //参考单号
    TextView senderName;             //发货方
    TextView receiverName;           //收货方
    TextView damaged;                //是否有损

    /**
     * Set in showOrderDetails from the Intent; onClick reads numbers from here rather than from
     * the view text, so what is shown and what is dialed come from the same source.
     */
    Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, whose findViewById calls search it, and
        // bindViews must precede showOrderDetails, which writes into the fields it assigns.
        setContentView(R.layout.act_waybill_details);
        bindViews();
        showOrderDetails();
    }

    //初始化控件
    private void bindViews() {
        // The back control gets its own listener object; this activity's onClick only has cases
        // for the four phone views.
        findViewById(R.id.head_back).setOnClickListener(new OrderDetailsCloseListener(this));

        // --查看时间轴设置点击事件
        checkTimeAxis = (TextView) findViewById(R.id.check_time_axis);
        // The time axis link is handled by a separate listener that receives this activity.
        checkTimeAxis.setOnClickListener(new OrderTimeAxisClickListener(this));

        headTitle = (TextView) findViewById(R.id.head_title);
        serialNo = (TextView) findViewById(R.id.serialNo);
        goodsName = (TextView) findViewById(R.id.goods_name);
        totalQuantity = (TextView) findViewById(R.id.total_quantity);
        totalWeight = (TextView) findViewById(R.id.total_weight);
        totalVolume = (TextView) findViewById(R.id.total_volume);
        quantityUnit = (TextView) findViewById(R.id.quantity_unit);
        weightUnit = (TextView) findViewById(R.id.weight_unit);
        volumeUnit = (TextView) findViewById(R.id.volume_unit);
        remark = (TextView) findViewById(R.id.remark);
        pickupTime = (TextView) findViewById(R.id.pickup_time);
        pickupAddress = (TextView) findViewById(R.id.pickup_address);
        pickupContact = (TextView) findViewById(R.id.pickup_contact);
        pickupPhone = (TextView) findViewById(R.id.pickup_phone);
        deliveryTime = (TextView) findViewById(R.id.delivery_time);
        deliveryAddress = (TextView) findViewById(R.id.delivery_address);
        deliveryContact = (TextView) findViewById(R.id.delivery_contact);
        deliveryPhone = (TextView) findViewById(R.id.delivery_phone);
        senderName = (TextView) findViewById(R.id.sender_name);
        receiverName = (TextView) findViewById(R.id.receiver_name);
        damaged = (TextView) findViewById(R.id.damaged);
        refNum = (TextView) findViewById(R.id.ref_num);
        pickupTelephone = (TextView) findViewById(R.id.pickup_telephone);
        deliveryTelephone = (TextView) findViewById(R.id.delivery_telephone);

        goodsLayout = (LinearLayout)findViewById(R.id.ll_detail_goods);

        // Only these four views are routed to onClick, and its switch matches their ids; any
        // further view added here needs a matching case there or its taps do nothing.
        deliveryTelephone.setOnClickListener(this);
        pickupTelephone.setOnClickListener(this);
        pickupPhone.setOnClickListener(this);
        deliveryPhone.setOnClickListener(this);
    }

    //展示运单详情信息
    private void showOrderDetails() {
        headTitle.setText(R.string.view_tv_waybill_details);
        // One builder serves both the pickup and the delivery time range and is emptied with
        // setLength(0) between them.
        StringBuilder time = new StringBuilder();
        // The key must match the one used by the code that starts this screen; the Order is read
        // once and kept in the field.
        order = getIntent().getParcelableExtra("order");
        serialNo.setText(order.getSerialNo());
        // A non-empty goods detail selects multi-item mode: the single-item layout is hidden and
        // every item is summarised into goodsName. Otherwise the layout is shown with the plain
        // goods name.
        if(!StringUtils.isEmpty(order.getGoodsDetail())){

            goodsLayout.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(order.getGoodsNames())) {

                StringBuffer good_buf = new StringBuffer();
                // Each field holds one entry per item, joined by "/zzqs/". Index i in every array
                // refers to the same item, e.g. names "Steel/zzqs/Wood" give ["Steel", "Wood"]; a
                // trailing empty entry is kept.
                String[] good_names = order.getGoodsNames().split("/zzqs/");
                String[] quantity_unit = order.getQuantityUnits().split("/zzqs/", -1);
                String[] weight_unit = order.getWeightUnits().split("/zzqs/", -1);
                String[] volume_unit = order.getVolumeUnits().split("/zzqs/", -1);
                String[] quantity = order.getQuantities().split("/zzqs/", -1);
                String[] weight = order.getWeights().split("/zzqs/", -1);
                String[] volume = order.getVolumes().split("/zzqs/", -1);
                for (int i = 0; i < good_names.length; i++) {
                    if (StringUtils.isEmpty(good_names[i])) {
                        //跳过空货名
                        continue;
                    }
                    // A missing weight unit entry, or one holding the literal text "null", selects
                    // the short form of name, space, quantity and its unit, e.g. "Steel 10pcs";
                    // otherwise quantity, weight and volume are each added only when present.
                    if ((weight_unit == null) || (weight_unit.length < (i + 1)) || (weight_unit[i].equals("null"))) {
                        //为空时，只显示数量和单位
                        good_buf.append(good_names[i] + " " + quantity[i] + quantity_unit[i]);
                    } else {
                        //有重量和体积单位，分别进行显示
                        String _quantity = "";
                        String _weight = "";
                        String _volume = "";
                        String _quantity_unit = "";
                        String _weight_unit = "";
                        String _volume_unit = "";
                        // An empty value leaves both the number and its unit as "", so a unit
                        // never appears without its number.
                        if (StringUtils.isEmpty(quantity[i])) {
                            //为空时，不显示该信息
                        } else {
                            _quantity = quantity[i].toString();
                            _quantity_unit = quantity_unit[i].toString();
                        }
                        if (StringUtils.isEmpty(weight[i])) {
                            //为空时，不显示该信息
                        } else {
                            _weight = weight[i].toString();
                            _weight_unit = weight_unit[i].toString();
                        }
                        if (StringUtils.isEmpty(volume[i])) {
                            //为空时，不显示该信息
                        } else {
                            _volume = volume[i].toString();
                            _volume_unit = volume_unit[i].toString();
                        }
                        // Example: name "Steel", quantity "10" in "pcs", empty weight, volume "2"
                        // in "m3" gives "Steel 10pcs  2m3", the empty weight leaving two spaces.
                        good_buf.append(good_names[i] + " " + _quantity + _quantity_unit + " " + _weight + _weight_unit + " " + _volume + _volume_unit);
                    }
                    // The separator is added after every index except the last, so items "A" and
                    // "B" read "A ...  ，  B ...".
                    if (i != good_names.length - 1) {
                        good_buf.append("  ，  ");
                    }
                }
                //将单独货物的多个名称显示到货物名称栏中
                goodsName.setText(good_buf);
            }
        }else {

            // Single-item mode: the detail layout stays visible and the name goes into goodsName
            // only when present.
            goodsLayout.setVisibility(View.VISIBLE);
            if(!StringUtils.isEmpty(order.getGoodsName())){

                goodsName.setText(order.getGoodsName());
            }
        }
        // Each optional field is written only when non-empty, so otherwise the view keeps whatever
        // text the layout gives it.
        if (!StringUtils.isEmpty(order.getReferenceNumber())) {
            refNum.setText(order.getReferenceNumber());
        }
        if (!StringUtils.isEmpty(order.getSenderName())) {
            senderName.setText(order.getSenderName());
        }
        if (!StringUtils.isEmpty(order.getReceiverName())) {
            receiverName.setText(order.getReceiverName());
        }
        // Only the exact string "true" shows the damaged text; empty, "false" or any other value
        // shows the undamaged text.
        if (!StringUtils.isEmpty(order.getDamaged()) && order.getDamaged().equals("true")) {
            damaged.setText(R.string.view_tv_has_damage);
        } else {
            damaged.setText(R.string.view_tv_no_damage);
        }
        // Unit labels are always written, each wrapped in parentheses, with "/" after the first
        // two so the three read like "(pcs)/(kg)/(m3)".
        quantityUnit.setText("(" + order.getCountUnit() + ")/");
        if (!StringUtils.isEmpty(order.getCount())) {
            totalQuantity.setText(order.getCount() + "");
        }

        weightUnit.setText("(" + order.getWeightUnit() + ")/");
        if (!StringUtils.isEmpty(order.getWeight())) {
            totalWeight.setText(order.getWeight() + "");
        }
        volumeUnit.setText("(" + order.getVolumeUnit() + ")");
        if (!StringUtils.isEmpty(order.getVolume())) {
            totalVolume.setText(order.getVolume() + "");
        }
        if (!StringUtils.isEmpty(order.getRemark())) {
            remark.setText(order.getRemark());
        }

        // The pickup range is built from whichever ends exist: both give "08:00 -- 10:00", one
        // alone is shown bare, and none leaves the view untouched.
        if (!StringUtils.isEmpty(order.getPickupStartTime())) {
            time.append(order.getPickupStartTime());
        }
        if (!StringUtils.isEmpty(order.getPickupEndTime())) {
            if (time.length() > 0) {
                time.append(" -- ");
            }
            time.append(order.getPickupEndTime());
        }
        if (time.length() != 0) {
            pickupTime.setText(time.toString());
        }
        // Emptying the builder keeps pickup text out of the delivery range built below.
        time.setLength(0);

        if (!StringUtils.isEmpty(order.getPickupAddress())) {
            pickupAddress.setText(order.getPickupAddress());
        }
        if (!StringUtils.isEmpty(order.getPickupContact())) {
            pickupContact.setText(order.getPickupContact());
        }
        if (!StringUtils.isEmpty(order.getPickupPhone1())) {
            // A number view is recoloured with the primary colour only when it has a number,
            // matching onClick, which dials only non-empty numbers.
            pickupPhone.setTextColor(getResources().getColor(R.color.primary_colors));
            pickupPhone.setText(order.getPickupPhone1());
        }
        if (!StringUtils.isEmpty(order.getPickupPhone2())) {
            pickupTelephone.setTextColor(getResources().getColor(R.color.primary_colors));
            pickupTelephone.setText(order.getPickupPhone2());
        }
        // The delivery landline is filled here with the pickup numbers; the delivery mobile
        // follows the delivery address and contact below.
        if (!StringUtils.isEmpty(order.getDeliveryPhone2())) {
            deliveryTelephone.setTextColor(getResources().getColor(R.color.primary_colors));
            deliveryTelephone.setText(order.getDeliveryPhone2());
        }

        time.setLength(0);

        // The delivery range follows the same rule as the pickup range above.
        if (!StringUtils.isEmpty(order.getDeliveryStartTime())) {
            time.append(order.getDeliveryStartTime());
        }
        if (!StringUtils.isEmpty(order.getDeliveryEndTime())) {
            if (time.length() > 0) {
                time.append(" -- ");
            }
            time.append(order.getDeliveryEndTime());
        }
        if (time.length() != 0) {
            deliveryTime.setText(time.toString());

        }
        time.setLength(0);

        if (!StringUtils.isEmpty(order.getDeliveryAddress())) {
            deliveryAddress.setText(order.getDeliveryAddress());
        }
        if (!StringUtils.isEmpty(order.getDeliveryContact())) {
            deliveryContact.setText(order.getDeliveryContact());
        }
        if (!StringUtils.isEmpty(order.getDeliveryPhone1())) {
            deliveryPhone.setTextColor(getResources().getColor(R.color.primary_colors));
            deliveryPhone.setText(order.getDeliveryPhone1());
        }
        time.setLength(0);
    }

    @Override
    public void onClick(View v) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Each case re-checks its own number, so tapping a field with no number starts nothing;
        // the number is sent as a "tel:" URI.
        switch (v.getId()) {
            case R.id.pickup_phone:
                if (!StringUtils.isEmpty(order.getPickupPhone1())) {
                    intent.setData(Uri.parse("tel:" + order.getPickupPhone1()));
                    startActivity(intent);
                }
                break;
            case R.id.pickup_telephone:
                if (!StringUtils.isEmpty(order.getPickupPhone2())) {
                    intent.setData(Uri.parse("tel:" + order.getPickupPhone2()));
                    startActivity(intent);
                }
                break;
            case R.id.delivery_phone:
                if (!StringUtils.isEmpty(order.getDeliveryPhone1())) {
                    intent.setData(Uri.parse("tel:" + order.getDeliveryPhone1()));
                    startActivity(intent);
                }
                break;
            case R.id.delivery_telephone:
                if (!StringUtils.isEmpty(order.getDeliveryPhone2())) {
                    intent.setData(Uri.parse("tel:" + order.getDeliveryPhone2()));
                    startActivity(intent);
                }
                break;
        }
    }
}
