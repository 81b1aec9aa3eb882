/*
 * Drives the actual-delivery list, where each row is one goods entry with a count changed by add
 * and cut buttons and with lack and damage flags. Two lists are indexed by the same position:
 * sourceGoods supplies the label and the upper limit for the count, and goods holds the edited
 * count and the flags, all as strings ("true"/"false", numbers as text). getView draws a row from
 * both lists, and QuantityClickListener handles the four buttons. It changes the goods entry and
 * the row in place, animates the flag layout in or out, and posts code 917 on the default
 * EventBus. A damage tap on an entry that is not yet damaged posts 915 with the position instead
 * of setting the flag.
 */
package com.drasabex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.activities.ActualDeliveryActivity;
import com.drasabex.app.entity.EventCode;
import com.drasabex.app.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 描述: 实际货物数量，货损发货界面adapter
 */
public class DeliveryGoodsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ActualDeliveryActivity.Goods> goods;
    private Animation beginAnimation;
    private Animation closeAnimation;
    /**
     * Has the same order as goods. It is read for labels and limits but never changed here, so it
     * must be at least as long as goods.
     */
    private ArrayList<ActualDeliveryActivity.Goods> sourceGoods;

    public DeliveryGoodsAdapter(Context con,ArrayList<ActualDeliveryActivity.Goods> sourceGoods,ArrayList<ActualDeliveryActivity.Goods> goods) {
        this.context = con;
        this.sourceGoods=sourceGoods;
        this.goods = goods;
        beginAnimation = AnimationUtils.loadAnimation(context, R.anim.animation_actual_begin);
        closeAnimation=AnimationUtils.loadAnimation(context,R.anim.animation_actual_close);
    }

    /**
     * Replaces only the edited list and redraws. sourceGoods stays as it was, so the new list must
     * line up with it by position.
     */
    public void setGoods( ArrayList<ActualDeliveryActivity.Goods> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(position>goods.size())
            return null;

        final ActualDeliveryActivity.Goods goods = this.goods.get(position);
        // The row's original entry, read at the same position as the edited one.
        final ActualDeliveryActivity.Goods sourceGoods=this.sourceGoods.get(position);
        GoodsViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_actual_delivert, null);
            holder = new GoodsViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_goods_name);

            holder.quantityEdit = (EditText) convertView.findViewById(R.id.et_quantity);
            // Not focusable, so the count changes only through the buttons.
            holder.quantityEdit.setFocusable(false);
            holder.addButton = (Button) convertView.findViewById(R.id.btn_add);
            holder.cutButton = (Button) convertView.findViewById(R.id.btn_cut);
            holder.unitText = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.lackButton = (Button) convertView.findViewById(R.id.btn_lack);
            holder.damageButton = (Button) convertView.findViewById(R.id.btn_damage);
            holder.damageTypeLayout = (LinearLayout) convertView.findViewById(R.id.ll_damageType);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }

        // The label text comes from sourceGoods; goods' name only decides whether it is built.
        // Length and width appear only when their unit strings are set. For example, name "Pipe",
        // quantity "5", and only a length unit set with length "6" gives "Pipe 5 6 ".
        if (!StringUtils.isEmpty(goods.getName())) {
            String length="";
            String quantity="" ;
            String width ="";

            if(!StringUtils.isEmpty(sourceGoods.getQuantity()))
                quantity=sourceGoods.getQuantity();
            if(!StringUtils.isEmpty(sourceGoods.getLengthUnit()))
                length=sourceGoods.getLength();
            if(!StringUtils.isEmpty(sourceGoods.getWidthUnit()))
                width=sourceGoods.getWidth();
            holder.nameText.setText(sourceGoods.getName()+" "+quantity+" "+length+" "+width);
        }


        // An empty or "0" source count disables add, cut and the count field and greys the count
        // text, because nothing can be delivered.
        if(!StringUtils.isEmpty(sourceGoods.getQuantity())&&!sourceGoods.getQuantity().equals("0")){
            holder.addButton.setEnabled(true);
            holder.cutButton.setEnabled(true);
            holder.quantityEdit.setEnabled(true);

        }
        else{
            holder.addButton.setEnabled(false);
            holder.cutButton.setEnabled(false);
            holder.quantityEdit.setEnabled(false);
            holder.quantityEdit.setTextColor(context.getResources().getColor(R.color.hint));

        }


        // A non-zero count posts event 917 each time the row is bound, as well as after clicks. An
        // empty count is shown as "0".
        if (!StringUtils.isEmpty(goods.getQuantity())&&!goods.getQuantity().equals("0")) {
            holder.quantityEdit.setText(goods.getQuantity());
            postUpdateEvent();

        } else {
            holder.quantityEdit.setText("0");
        }

        holder.unitText.setText(goods.getUnit());
        // Moves the cursor to the end of the count text.
        holder.quantityEdit.setSelection(holder.quantityEdit.getText().length());


        // getDamaged and getLacking must be non-null, because equals is called on them. Either
        // flag shows the flag layout, and each button turns red with white text only when its own
        // flag is "true".
        if (goods.getDamaged().equals("true") || goods.getLacking().equals("true")) {

            holder.damageTypeLayout.setVisibility(View.VISIBLE);


            if (goods.getLacking().equals("true"))  {
                holder.lackButton.setBackgroundColor(context.getResources().getColor(R.color.red_live_4));
                holder.lackButton.setTextColor(Color.WHITE);
            } else {
                holder.lackButton.setBackgroundColor(context.getResources().getColor(R.color.second_bg_gray));
                holder.lackButton.setTextColor(context.getResources().getColor(R.color.actual_text));
            }

            if(goods.getDamaged().equals("true")){
                holder.damageButton.setBackgroundColor(context.getResources().getColor(R.color.red_live_4));
                holder.damageButton.setTextColor(Color.WHITE);
            } else {
                holder.damageButton.setBackgroundColor(context.getResources().getColor(R.color.second_bg_gray));
                holder.damageButton.setTextColor(context.getResources().getColor(R.color.actual_text));
            }

        }
        else {
            // Without a flag the row hides when the count is 0, as it does after a click.
            if (StringUtils.isEmpty(goods.getQuantity()) || goods.getQuantity().equals("0")) {
                holder.damageTypeLayout.setVisibility(View.GONE);
            }
            if (!goods.getLacking().equals("true")) {
                holder.lackButton.setBackgroundColor(context.getResources().getColor(R.color.second_bg_gray));
                holder.lackButton.setTextColor(context.getResources().getColor(R.color.actual_text));
            }

            if(!goods.getDamaged().equals("true")){
                holder.damageButton.setBackgroundColor(context.getResources().getColor(R.color.second_bg_gray));
                holder.damageButton.setTextColor(context.getResources().getColor(R.color.actual_text));
            }
        }

        // Each button gets a new listener carrying this row's holder and position, and the action
        // code chooses the branch in onClick.
        holder.addButton.setOnClickListener(new QuantityClickListener(holder,position,QuantityClickListener.ACTION_ADD));
        holder.cutButton.setOnClickListener(new QuantityClickListener(holder,position,QuantityClickListener.ACTION_CUT));
        holder.lackButton.setOnClickListener(new QuantityClickListener(holder,position,QuantityClickListener.ACTION_LACK));
        holder.damageButton.setOnClickListener(new QuantityClickListener(holder, position, QuantityClickListener.ACTION_DAMAGE));

        return convertView;
    }


    /**
     * Returns the live edited list, including every change the click listeners have made.
     */
    public ArrayList<ActualDeliveryActivity.Goods> getGoods() {
        return this.goods;
    }

    /**
     * Posts an IntTriple with code 917 on the default EventBus.
     */
    private void postUpdateEvent() {
        EventBus eventBus= EventBus.getDefault();
        eventBus.post(new EventCode.IntTriple(917));
    }


    /**
     * One instance per button per bind. The action constants only pick a branch in onClick.
     */
    class QuantityClickListener implements View.OnClickListener {

        public static final int ACTION_ADD = 1;
        public static final int ACTION_CUT = 3;
        public static final int ACTION_LACK = 5;
        public static final int ACTION_DAMAGE = 7;

        int action;
        int position;
        GoodsViewHolder holder;

        public QuantityClickListener(GoodsViewHolder holder, int position, int action) {
            this.holder = holder;
            this.position = position;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            //     进场动画
            Animation enterAnimation=AnimationUtils.loadAnimation(context, R.anim.animation_actual_begin);
            //     出场动画
            Animation exitAnimation=AnimationUtils.loadAnimation(context, R.anim.animation_actual_close);
            // Reads the live entries at this position. The edited entry is changed in place and
            // put back at the end of the method.
            ActualDeliveryActivity.Goods goods = DeliveryGoodsAdapter.this.goods.get(position);
            ActualDeliveryActivity.Goods sourceItem = DeliveryGoodsAdapter.this.sourceGoods.get(position);


            // ADD reads the shown count, treats empty as 0, and refuses to go past the source
            // count. With source "5" and shown "5", the value 6 is over the limit and only a toast
            // appears. With shown "4", both the field and the entry become "5".
            if (action == ACTION_ADD) {
                // Re-enables cut, which CUT turns off when it would go below zero.
                holder.cutButton.setClickable(true);
                String temp = holder.quantityEdit.getText().toString();
                if(StringUtils.isEmpty(temp)){
                    temp="0";
                }
                int value  =Integer.parseInt(temp);
                value++;

                if(value>Integer.parseInt(sourceItem.getQuantity()))
                {
                    Toast.makeText(context, R.string.prompt_is_limit, Toast.LENGTH_SHORT).show();
                }

                else {
                    value = Integer.parseInt(temp);
                    value++;
                    holder.quantityEdit.setText("" + value);
                    goods.setQuantity( "" + value);
                }


            } else if (action == ACTION_CUT) {

                // CUT parses the shown text directly, so the field must hold a number. From "0"
                // the value would be -1, so a toast shows, cut stops taking clicks and the count
                // stays "0". From "1" the count becomes "0", and both flags are set to "false".
                int value = Integer.parseInt(holder.quantityEdit.getText().toString());
                value--;
                if (value < 0){
                    Toast.makeText(context, R.string.prompt_cannot_negative, Toast.LENGTH_LONG).show();
                    holder.cutButton.setClickable(false);
                    value = 0;

                }

                if(value<=0)        //数量为零时，默认清空破损 丢失
                {
                    goods.setLacking("false");
                    goods.setDamaged("false");
                }
                holder.quantityEdit.setText("" + value);
                goods.setQuantity( "" + value);

            }

              else if(action==ACTION_LACK){
                // LACK toggles the lack flag and the button colors. Setting the flag keeps the
                // shown count in the entry, while clearing it resets both the entry and the field
                // to "0".
                if (!goods.getLacking().equals("true")){
                    holder.lackButton.setBackgroundColor(context.getResources().getColor(R.color.red_live_4));
                    holder.lackButton.setTextColor(Color.WHITE);
                    goods.setLacking("true");
                    goods.setQuantity( holder.quantityEdit.getText().toString());

                } else {
                    holder.lackButton.setBackgroundColor(context.getResources().getColor(R.color.second_bg_gray));
                    holder.lackButton.setTextColor(context.getResources().getColor(R.color.actual_text));
                    goods.setLacking("false");
                    goods.setQuantity("0");
                    holder.quantityEdit.setText("0");
                }
            } else if (action == ACTION_DAMAGE) {
                // When the entry is not damaged, this only posts 915 with the position and 1; the
                // flag and the button colors stay unchanged here. When it is damaged, the flag is
                // cleared and the button turns grey.
                if (!goods.getDamaged().equals("true")) {
                    EventBus eventBus = EventBus.getDefault();
                    eventBus.post(new EventCode.IntTriple(915, position, 1));

                } else {
                    holder.damageButton.setBackgroundColor(context.getResources().getColor(R.color.second_bg_gray));
                    holder.damageButton.setTextColor(context.getResources().getColor(R.color.actual_text));
                    goods.setDamaged("false");
                }
            }
            // The flag layout goes away only when both flags are "false" and the count is "0". The
            // exit animation plays and HideLayoutListener sets GONE when it ends, so the layout
            // stays visible until the animation finishes. In every other case a hidden layout is
            // shown with the enter animation.
            if (goods.getDamaged().equals("false") && goods.getLacking().equals("false") && goods.getQuantity().equals("0")) {
                if(holder.damageTypeLayout.getVisibility()==View.VISIBLE) {
                    holder.damageTypeLayout.startAnimation(exitAnimation);
                    exitAnimation.setAnimationListener(new HideLayoutListener(this));
                }
            }

            else{
                if(holder.damageTypeLayout.getVisibility()==View.GONE){
                    holder.damageTypeLayout.startAnimation(enterAnimation);
                    holder.damageTypeLayout.setVisibility(View.VISIBLE);
                }
            }
            // Puts the same object back at the same position, so the list keeps its size and
            // order.
            DeliveryGoodsAdapter.this.goods.remove(position);
            DeliveryGoodsAdapter.this.goods.add(position,goods);
            // Posts 917 after every click, including one that changes nothing, such as ADD over
            // the limit.
            postUpdateEvent();

        }
    }

    /**
     * Holds one row's views, shared with the click listeners created for that row.
     */
    class GoodsViewHolder {
        TextView nameText;
        EditText quantityEdit;
        Button cutButton;
        Button addButton;
        Button lackButton;
        Button damageButton;
        TextView unitText;
        LinearLayout damageTypeLayout;


    }
}
