/*
 * Holds one scanned code and its scan time as two strings, and makes the pair Parcelable so it can
 * be passed between Android components. writeToParcel and CREATOR handle the same two fields in
 * the same order.
 */
package com.drasabex.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A code scanned for an order, with the time it was scanned.
 */
public class OrderCode implements Parcelable {
    String code;
    String time;

    /**
     * CREATOR uses this no-argument constructor and then fills the fields directly.
     */
    public OrderCode() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in CREATOR.
        parcel.writeString(code);
        parcel.writeString(time);
    }

    public static final Creator<OrderCode> CREATOR = new Creator<OrderCode>() {
        @Override
        public OrderCode createFromParcel(Parcel parcel) {
            OrderCode orderCode = new OrderCode();
            orderCode.code = parcel.readString();
            orderCode.time = parcel.readString();
            return orderCode;
        }

        @Override
        public OrderCode[] newArray(int i) {
            // newArray only allocates the array; every slot stays null until the parcel machinery
            // fills it.
            return new OrderCode[i];
        }
    };
}
