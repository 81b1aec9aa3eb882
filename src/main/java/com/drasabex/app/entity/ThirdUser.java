/*
 * Holds a third-party account profile (identifiers, provider, user type, access token and display
 * details) as plain string fields with getters and setters. It implements Parcelable so the
 * profile can travel in intents and bundles. writeToParcel writes the eleven fields in a fixed
 * sequence and CREATOR reads them back in exactly that sequence, so the two must always change
 * together.
 */
package com.drasabex.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdUser implements Parcelable {
    String openId;
    String thirdAccountId;
    String provider;
    String userType;
    String accessToken;
    String nickname;
    String gender;
    String photo;
    String address;
    String remark;
    String others;


    /**
     * The no-argument constructor is what CREATOR uses; fields are then filled through the
     * setters.
     */
    public ThirdUser() {
    }



    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    public void setThirdAccountId(String thirdAccountId) {
        this.thirdAccountId = thirdAccountId;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This sequence is the wire format: a Parcel carries no field names, so createFromParcel
        // must read in exactly this order. Null strings are written as null and read back as null.
        parcel.writeString(openId);
        parcel.writeString(thirdAccountId);
        parcel.writeString(provider);
        parcel.writeString(userType);
        parcel.writeString(accessToken);
        parcel.writeString(nickname);
        parcel.writeString(gender);
        parcel.writeString(photo);
        parcel.writeString(address);
        parcel.writeString(remark);
        parcel.writeString(others);

    }

    public static final Creator<ThirdUser> CREATOR = new Creator<ThirdUser>() {
        @Override
        public ThirdUser createFromParcel(Parcel parcel) {
            // Reads in the same sequence as writeToParcel, openId first and others last; swapping
            // two reads would silently exchange two values.
            ThirdUser thirdUser = new ThirdUser();
            thirdUser.setOpenId(parcel.readString());
            thirdUser.setThirdAccountId(parcel.readString());
            thirdUser.setProvider(parcel.readString());
            thirdUser.setUserType(parcel.readString());
            thirdUser.setAccessToken(parcel.readString());
            thirdUser.setNickname(parcel.readString());
            thirdUser.setGender(parcel.readString());
            thirdUser.setPhoto(parcel.readString());
            thirdUser.setAddress(parcel.readString());
            thirdUser.setRemark(parcel.readString());
            thirdUser.setOthers(parcel.readString());
            return thirdUser;
        }

        @Override
        public ThirdUser[] newArray(int i) {
            // Returns an array of the requested length with every slot null, as Parcelable array
            // reading expects.
            return new ThirdUser[i];
        }
    };

    @Override
    public String toString() {
        // Labels use snake_case names that differ from the field names; every field is printed,
        // with null values shown as null.
        return "ThirdUser{" +
                "open_id='" + openId + '\'' +
                ", third_account_id='" + thirdAccountId + '\'' +
                ", provider='" + provider + '\'' +
                ", user_type='" + userType + '\'' +
                ", access_token='" + accessToken + '\'' +
                ", nickname='" + nickname + '\'' +
                ", gender='" + gender + '\'' +
                ", photo='" + photo + '\'' +
                ", address='" + address + '\'' +
                ", remark='" + remark + '\'' +
                ", others='" + others + '\'' +
                '}';
    }
}
