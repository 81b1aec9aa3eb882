package com.drasabex.app.adapter;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the damage-type row of the clicked item once the close animation ends. Start and repeat do
 * nothing.
 */
class HideLayoutListener implements Animation.AnimationListener {
    final DeliveryGoodsAdapter.QuantityClickListener holder;

     HideLayoutListener(DeliveryGoodsAdapter.QuantityClickListener listener){
        holder=listener;
     }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The outer holder is the click listener, and its holder is the row's view holder.
        holder.holder.damageTypeLayout.setVisibility(View.GONE);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
