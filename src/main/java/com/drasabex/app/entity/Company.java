/*
 * Carries a driver's link to one company as a Parcelable. writeToParcel flattens the seven fields
 * in a fixed order, and CREATOR builds a new Company by reading them back in that same order.
 * EntityDbHelper.tableName names its table company, since there is no @Table.
 */
package com.drasabex.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A company that invites (status 1) or has accepted (status 2) the driver. id is the local row id,
 * companyId the server's id; username is the driver the row belongs to.
 */
public class Company implements Parcelable {
    /**
     * Skipped by EntityDbHelper.columns because of its name; it is a String here, unlike the int
     * ids of DriverTrace, EventFile and LogEntity.
     */
    String id;
    String companyId;
    String companyName;
    /**
     * The only int, so the parcel carries it with writeInt and readInt as the fourth value.
     */
    int status;
    String username;
    String address;
    String type;

    public Company() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in CREATOR.
        parcel.writeString(id);
        // writeString and readString carry null through, so a missing companyId stays null in the
        // copy.
        parcel.writeString(companyId);
        parcel.writeString(companyName);
        parcel.writeInt(status);
        parcel.writeString(username);
        parcel.writeString(address);
        parcel.writeString(type);
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel parcel) {
            // Built with the empty constructor and filled field by field, which the
            // package-private fields allow.
            Company company = new Company();
            company.id = parcel.readString();
            company.companyId = parcel.readString();
            company.companyName = parcel.readString();
            company.status = parcel.readInt();
            company.username = parcel.readString();
            company.address = parcel.readString();
            company.type = parcel.readString();
            return company;
        }

        @Override
        public Company[] newArray(int i) {
            // Gives an array of i empty slots for Android to fill when reading several Companies.
            return new Company[i];
        }
    };
}
