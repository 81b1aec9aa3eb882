/*
 * Hides a delivery row's flag layout once its exit animation ends, and does nothing on start or
 * repeat. QuantityClickListener attaches it right after starting that animation, so GONE takes
 * effect only when the animation is over.
 */
package com.drasabex.app.adapter;

import android.view.View;
import android.view.animation.Animation;

class HideLayoutListener implements Animation.AnimationListener {
    final DeliveryGoodsAdapter.QuantityClickListener listener;

     HideLayoutListener(DeliveryGoodsAdapter.QuantityClickListener listener){
        this.listener=listener;
     }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The listener's holder is the row's view holder.
        listener.holder.damageTypeLayout.setVisibility(View.GONE);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
