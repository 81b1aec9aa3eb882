/*
 * Parcelable factory for ActualDeliveryActivity.Goods. The untyped interface methods delegate to
 * typed helpers, which rebuild a Goods through its Parcel constructor or allocate an array of the
 * requested size.
 */
package com.drasabex.app.activities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 货物对象生成工厂
 */
final class GoodsCreator implements Parcelable.Creator {
    public Object createFromParcel(Parcel source) {
        return createGoods(source);
    }

    public Object[] newArray(int size) {
        return createGoodsArray(size);
    }

    public ActualDeliveryActivity.Goods createGoods(Parcel source) {
        return new ActualDeliveryActivity.Goods(source);
    }

    public ActualDeliveryActivity.Goods[] createGoodsArray(int size) {
        // The returned array holds only nulls until the caller fills it.
        return new ActualDeliveryActivity.Goods[size];
    }
}
