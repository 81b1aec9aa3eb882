/*
 * Shows scanned order codes as numbered rows in a swipe list, and each row has a remove button.
 * Tapping remove goes through RemoveClickListener to showDeleteDialog. The dialog's confirm button
 * (ConfirmRemoveListener) deletes the entry from orderCodes, refreshes the adapter and closes open
 * rows; cancel only dismisses. orderCodes is the caller's own list reference, so removals are also
 * seen by whoever supplied it.
 */
package com.drasabex.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.entity.OrderCode;
import com.drasabex.app.widgets.swipelistview.SwipeListView;

import java.util.List;

public class OrderCodeAdapter extends BaseAdapter {
    /**
     * Package-visible so that ConfirmRemoveListener can remove entries directly.
     */
    List<OrderCode> orderCodes = null;

    private Context context;
    /**
     * Kept so that the confirm listener can close rows left open by a swipe.
     */
    SwipeListView listView;

    public OrderCodeAdapter(List<OrderCode> orderCodes, Context context, SwipeListView listView) {
        this.orderCodes = orderCodes;
        this.context = context;
        this.listView = listView;
    }

    public int getCount() {
        return this.orderCodes.size();
    }

    public Object getItem(int position) {
        return this.orderCodes.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrderCode orderCode = this.orderCodes.get(position);
        OrderCodeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_code, null);
            holder = new OrderCodeViewHolder();
            holder.numberView = (TextView) convertView.findViewById(R.id.scan_code_No);
            holder.codeView = (TextView) convertView.findViewById(R.id.scan_text);
            holder.removeButton = (Button) convertView.findViewById(R.id.id_remove);
            convertView.setTag(holder);
        } else {
            holder = (OrderCodeViewHolder) convertView.getTag();
        }
        // Numbers are one-based: position 0 shows "1" and position 4 shows "5".
        holder.numberView.setText("" + (position + 1));
        holder.codeView.setText(orderCode.getCode());
        // A fresh listener is attached on every bind, because a recycled row may now stand for a
        // different position.
        holder.removeButton.setOnClickListener(new RemoveClickListener(this, position));

        return convertView;
    }

    /**
     * index is the row position captured at bind time. Because the dialog is cancelable, back or
     * an outside tap closes it without removing anything.
     */
    final void showDeleteDialog(int index) {
        new AlertDialog.Builder(this.context)
                .setTitle(context.getString(R.string.prompt_dl_title_1))
                .setMessage(
                        context.getString(R.string.prompt_dl_confirm_delete))
                .setPositiveButton(
                        context.getString(R.string.view_bt_ok),
                        new ConfirmRemoveListener(this, index))
                .setNegativeButton(context.getString(R.string.view_tv_cancel),
                        new CancelClickListener(this)).setCancelable(true).show();
    }

    private class OrderCodeViewHolder {
        TextView numberView;
        TextView codeView;
        Button removeButton;
    }
}
