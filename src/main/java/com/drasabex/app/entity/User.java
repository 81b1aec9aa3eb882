/*
 * The profile of the logged-in driver, held as strings plus an int rate and made Parcelable so it
 * can be passed between screens in an Intent or Bundle. Each document photo comes as a pair, such
 * as idCardPhoto with localIdCardPhoto. The getters and setters do no checking or conversion.
 * writeToParcel and CREATOR walk the same twenty fields in the same order, so a new field must go
 * in at the same position in both, or every field after it is read into the wrong member.
 */
package com.drasabex.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in driver. portrait and the other photo fields hold the remote names (upload keys),
 * the local* and *Path fields the files on this device; plate values are joined with ";". rate is
 * the good-rating percentage, -1 for a novice.
 */
public class User implements Parcelable {
    /**
     * The id is kept as a String, and nothing here parses it or checks its format.
     */
    String id;
    String username;
    String nickname;
    String phone;
    String deviceId;
    /**
     * drivingDate is stored as given; no date format is checked or converted here.
     */
    String drivingDate;
    String portrait;
    String portraitPath;
    /**
     * The setter stores the joined string unchanged; splitting it on ";" is left to whoever reads
     * it.
     */
    String plateNumber;
    /**
     * Like the other photo fields, platePhoto is a remote name, while localPlatePhoto holds the
     * device file for the same picture.
     */
    String platePhoto;
    String localPlatePhoto;
    String idCardPhoto;
    String drivingIdPhoto;
    String travelIdPhoto;
    String tradingIdPhoto;
    String localIdCardPhoto;
    String localDrivingIdPhoto;
    String localTravelIdPhoto;
    String localTradingIdPhoto;
    /**
     * A new User has rate 0 until setRate is called; 0 is a valid percentage, not the -1 novice
     * mark.
     */
    int rate;

    /**
     * CREATOR uses this constructor, which leaves every string null and rate 0.
     */
    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDrivingDate() {
        return drivingDate;
    }

    public void setDrivingDate(String drivingDate) {
        this.drivingDate = drivingDate;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPortraitPath() {
        return portraitPath;
    }

    public void setPortraitPath(String portraitPath) {
        this.portraitPath = portraitPath;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getPlatePhoto() {
        return platePhoto;
    }

    public void setPlatePhoto(String platePhoto) {
        this.platePhoto = platePhoto;
    }

    public String getLocalPlatePhoto() {
        return localPlatePhoto;
    }

    public void setLocalPlatePhoto(String localPlatePhoto) {
        this.localPlatePhoto = localPlatePhoto;
    }

    public String getIdCardPhoto() {
        return idCardPhoto;
    }

    public void setIdCardPhoto(String idCardPhoto) {
        this.idCardPhoto = idCardPhoto;
    }

    public String getDrivingIdPhoto() {
        return drivingIdPhoto;
    }

    public void setDrivingIdPhoto(String drivingIdPhoto) {
        this.drivingIdPhoto = drivingIdPhoto;
    }

    public String getTravelIdPhoto() {
        return travelIdPhoto;
    }

    public void setTravelIdPhoto(String travelIdPhoto) {
        this.travelIdPhoto = travelIdPhoto;
    }

    public String getTradingIdPhoto() {
        return tradingIdPhoto;
    }

    public void setTradingIdPhoto(String tradingIdPhoto) {
        this.tradingIdPhoto = tradingIdPhoto;
    }

    public String getLocalIdCardPhoto() {
        return localIdCardPhoto;
    }

    public void setLocalIdCardPhoto(String localIdCardPhoto) {
        this.localIdCardPhoto = localIdCardPhoto;
    }

    public String getLocalDrivingIdPhoto() {
        return localDrivingIdPhoto;
    }

    public void setLocalDrivingIdPhoto(String localDrivingIdPhoto) {
        this.localDrivingIdPhoto = localDrivingIdPhoto;
    }

    public String getLocalTravelIdPhoto() {
        return localTravelIdPhoto;
    }

    public void setLocalTravelIdPhoto(String localTravelIdPhoto) {
        this.localTravelIdPhoto = localTravelIdPhoto;
    }

    public String getLocalTradingIdPhoto() {
        return localTradingIdPhoto;
    }

    public void setLocalTradingIdPhoto(String localTradingIdPhoto) {
        this.localTradingIdPhoto = localTradingIdPhoto;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in CREATOR.
        parcel.writeString(id);
        parcel.writeString(username);
        parcel.writeString(nickname);
        parcel.writeString(phone);
        parcel.writeString(deviceId);
        parcel.writeString(drivingDate);
        parcel.writeString(portrait);
        parcel.writeString(portraitPath);
        parcel.writeString(plateNumber);
        parcel.writeString(platePhoto);
        parcel.writeString(localPlatePhoto);
        parcel.writeString(idCardPhoto);
        parcel.writeString(drivingIdPhoto);
        parcel.writeString(travelIdPhoto);
        parcel.writeString(tradingIdPhoto);
        parcel.writeString(localIdCardPhoto);
        parcel.writeString(localDrivingIdPhoto);
        parcel.writeString(localTravelIdPhoto);
        parcel.writeString(localTradingIdPhoto);
        // rate is the only non-string and is written last. CREATOR must read it with readInt after
        // all nineteen strings; reading it earlier, or as a string, would misalign every field
        // that follows.
        parcel.writeInt(rate);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel parcel) {
            // Fields are assigned directly, not through setters, in exactly the order
            // writeToParcel wrote them.
            User user = new User();
            user.id = parcel.readString();
            user.username = parcel.readString();
            user.nickname = parcel.readString();
            user.phone = parcel.readString();
            user.deviceId = parcel.readString();
            user.drivingDate = parcel.readString();
            user.portrait = parcel.readString();
            user.portraitPath = parcel.readString();
            user.plateNumber = parcel.readString();
            user.platePhoto = parcel.readString();
            user.localPlatePhoto = parcel.readString();
            user.idCardPhoto = parcel.readString();
            user.drivingIdPhoto = parcel.readString();
            user.travelIdPhoto = parcel.readString();
            user.tradingIdPhoto = parcel.readString();
            user.localIdCardPhoto = parcel.readString();
            user.localDrivingIdPhoto = parcel.readString();
            user.localTravelIdPhoto = parcel.readString();
            user.localTradingIdPhoto = parcel.readString();
            // This readInt pairs with the final writeInt, so rate comes back as the same int,
            // including the -1 novice value.
            user.rate = parcel.readInt();
            return user;
        }

        @Override
        public User[] newArray(int i) {
            // newArray only allocates; the slots stay null.
            return new User[i];
        }
    };
}
