/*
 * Holds one waybill in three roles at once. It is a mapped row for EntityDbHelper, which makes the
 * table zz_order with every mapped field a TEXT column but is_new. It is a Parcelable that
 * writeToParcel and CREATOR copy field by field in one fixed order. It is also a small state
 * machine: moveOneStep advances status toward completed and stamps the matching time. Everything
 * else is plain getters and setters over package-private fields, so CREATOR and code in this
 * package may also set fields directly.
 */
package com.drasabex.app.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.drasabex.app.db.hibernate.annotation.Column;
import com.drasabex.app.db.hibernate.annotation.Table;

/**
 * A waybill as the driver works it. id is the local row id, orderId the server's id; state is the local
 * "new" flag (100 new, 150, 200 seen) stored as is_new; status is the server status (unPickupSigned,
 * unPickuped, unDeliverySigned, unDeliveried, completed, or "invaild" for a deleted order); role is
 * "driver" or "warehouse". The goods lists hold several values joined with "/zzqs/".
 */
@Table(name = "zz_order")
public class Order implements Parcelable {
    /**
     * The local row id as a String; EntityDbHelper.columns skips it by name, and the table keys
     * rows by _id INTEGER instead.
     */
    String id;
    /**
     * The server's id, stored as order_id TEXT; unlike id, it is a real column.
     */
    String orderId;
    /**
     * Stored in is_new, not state; as an int, a new Order starts at 0, outside 100, 150 and 200,
     * until it is set.
     */
    @Column(name = "is_new")
    int state;
    /**
     * Written by its setter, by CREATOR and by moveOneStep; it is free text, so a value outside
     * the listed ones passes through unchecked.
     */
    String status;
    String confirmStatus;
    /**
     * Stored in the column order_type, not role.
     */
    @Column(name = "order_type")
    String role;
    /**
     * From here on each field maps to a snake_case TEXT column by name alone, for example groupId
     * to group_id and serialNo to serial_no.
     */
    String groupId;
    String configuration;
    String updated;
    String serialNo;
    /**
     * waybillNumber, referenceNumber and queryCode are identifiers apart from id and orderId;
     * EntityDbHelper keys only on _id, never on these.
     */
    String waybillNumber;
    String referenceNumber;
    String queryCode;
    String destination;
    /**
     * Sender and receiver details map to sender_name, receiver_phone and so on; pickupContact and
     * deliveryContact are separate fields, and nothing here copies one into the other.
     */
    String senderName;
    String senderPhone;
    String senderAddress;
    String receiverName;
    String receiverPhone;
    String receiverAddress;
    String pickupAddress;
    String pickupContact;
    /**
     * Digits stay attached in the column name: pickupPhone1 maps to pickup_phone1 and pickupPhone2
     * to pickup_phone2.
     */
    String pickupPhone1;
    String pickupPhone2;
    /**
     * All times are Strings as given; nothing in this class parses or compares them.
     */
    String pickupStartTime;
    String pickupEndTime;
    /**
     * pickupSignTime, pickupTime, deliverySignTime and deliveryTime are the four times moveOneStep
     * stamps; it never touches the start and end times.
     */
    String pickupSignTime;
    String pickupTime;
    /**
     * The delivery block mirrors the pickup block field for field, down to deliveryPhone2 and the
     * two times moveOneStep stamps.
     */
    String deliveryAddress;
    String deliveryContact;
    String deliveryPhone1;
    String deliveryPhone2;
    String deliveryStartTime;
    String deliveryEndTime;
    String deliverySignTime;
    String deliveryTime;
    /**
     * These flags are Strings, not booleans, so each is stored as TEXT and read back as whatever
     * text was saved.
     */
    String pickupSignRequired;
    String pickupPhotoRequired;
    String deliverySignRequired;
    String deliveryPhotoRequired;
    String delivered;
    String damaged;
    String remark;
    String goodsName;
    String goodsDetail;
    /**
     * A value like "A/zzqs/B" holds two goods names; this class never splits or joins it.
     */
    String goodsNames;
    String quantities;
    String quantityUnits;
    String weights;
    String weightUnits;
    String volumes;
    String volumeUnits;
    /**
     * count, weight and volume and their units are single String values, so even numbers here are
     * stored as TEXT, not INTEGER or REAL.
     */
    String count;
    String countUnit;
    String weight;
    String weightUnit;
    String volume;
    String volumeUnit;
    /**
     * Map to actual_quantity, set_quantity, actual_weight and set_weight.
     */
    String actualQuantity;
    String setQuantity;
    String actualWeight;
    String setWeight;
    String transferId;
    String transferStatus;
    /**
     * Stored as local_note and local_progress, and the last two fields to cross the parcel.
     */
    String localNote;
    String localProgress;

    /**
     * CREATOR starts from this empty Order, in which every String field is null and state is 0.
     */
    public Order() {
    }

    /**
     * id is a String here, while EventFile and LogEntity use int ids; the _id column itself is
     * INTEGER either way.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the raw flag; the class comment gives 100, 150 and 200, but any int may be set.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * After moveOneStep this reads unPickuped, unDeliverySigned, unDeliveried or completed,
     * whatever it held before.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * confirmStatus is a String apart from status, and moveOneStep never changes it.
     */
    public String getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    /**
     * updated is held as a String like the other times and maps to the column updated.
     */
    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getWaybillNumber() {
        return waybillNumber;
    }

    public void setWaybillNumber(String waybillNumber) {
        this.waybillNumber = waybillNumber;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getQueryCode() {
        return queryCode;
    }

    public void setQueryCode(String queryCode) {
        this.queryCode = queryCode;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getPickupContact() {
        return pickupContact;
    }

    public void setPickupContact(String pickupContact) {
        this.pickupContact = pickupContact;
    }

    public String getPickupPhone1() {
        return pickupPhone1;
    }

    public void setPickupPhone1(String pickupPhone1) {
        this.pickupPhone1 = pickupPhone1;
    }

    public String getPickupPhone2() {
        return pickupPhone2;
    }

    public void setPickupPhone2(String pickupPhone2) {
        this.pickupPhone2 = pickupPhone2;
    }

    public String getPickupStartTime() {
        return pickupStartTime;
    }

    public void setPickupStartTime(String pickupStartTime) {
        this.pickupStartTime = pickupStartTime;
    }

    public String getPickupEndTime() {
        return pickupEndTime;
    }

    public void setPickupEndTime(String pickupEndTime) {
        this.pickupEndTime = pickupEndTime;
    }

    /**
     * moveOneStep also sets this on "pickupSign"; a later pickupSign call overwrites it.
     */
    public String getPickupSignTime() {
        return pickupSignTime;
    }

    public void setPickupSignTime(String pickupSignTime) {
        this.pickupSignTime = pickupSignTime;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getDeliveryContact() {
        return deliveryContact;
    }

    public void setDeliveryContact(String deliveryContact) {
        this.deliveryContact = deliveryContact;
    }

    public String getDeliveryPhone1() {
        return deliveryPhone1;
    }

    public void setDeliveryPhone1(String deliveryPhone1) {
        this.deliveryPhone1 = deliveryPhone1;
    }

    public String getDeliveryPhone2() {
        return deliveryPhone2;
    }

    public void setDeliveryPhone2(String deliveryPhone2) {
        this.deliveryPhone2 = deliveryPhone2;
    }

    public String getDeliveryStartTime() {
        return deliveryStartTime;
    }

    public void setDeliveryStartTime(String deliveryStartTime) {
        this.deliveryStartTime = deliveryStartTime;
    }

    public String getDeliveryEndTime() {
        return deliveryEndTime;
    }

    public void setDeliveryEndTime(String deliveryEndTime) {
        this.deliveryEndTime = deliveryEndTime;
    }

    public String getDeliverySignTime() {
        return deliverySignTime;
    }

    public void setDeliverySignTime(String deliverySignTime) {
        this.deliverySignTime = deliverySignTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    /**
     * Moves the order one step for an event of the given kind that the server took, and stamps
     * that step's time. Other kinds leave it as it is.
     */
    public void moveOneStep(String mold, String time) {
        // A switch on a String compares with equals, so case matters: "PickupSign" falls to
        // default and changes nothing. A null mold throws NullPointerException before any case is
        // tried.
        switch (mold) {
            // The new status comes from mold alone, not from the current status. So "delivery" on
            // an order still at unPickupSigned sets completed and deliveryTime at once, and the
            // earlier times stay as they were.
            case "pickupSign":
                status = "unPickuped";
                // A null time is stored as given and clears this step's time.
                pickupSignTime = time;
                break;
            case "pickup":
                status = "unDeliverySigned";
                pickupTime = time;
                break;
            case "deliverySign":
                status = "unDeliveried";
                deliverySignTime = time;
                break;
            case "delivery":
                status = "completed";
                deliveryTime = time;
                // Each case ends in break, so one call moves at most one step; getting from
                // unPickupSigned to completed takes four calls, pickupSign, pickup, deliverySign
                // and delivery, in that order.
                break;
            default:
                break;
        }
    }

    /**
     * The four ...Required flags are stored as pickup_sign_required and so on; moveOneStep never
     * reads them, so a required signature or photo is not checked here.
     */
    public String getPickupSignRequired() {
        return pickupSignRequired;
    }

    public void setPickupSignRequired(String pickupSignRequired) {
        this.pickupSignRequired = pickupSignRequired;
    }

    public String getPickupPhotoRequired() {
        return pickupPhotoRequired;
    }

    public void setPickupPhotoRequired(String pickupPhotoRequired) {
        this.pickupPhotoRequired = pickupPhotoRequired;
    }

    public String getDeliverySignRequired() {
        return deliverySignRequired;
    }

    public void setDeliverySignRequired(String deliverySignRequired) {
        this.deliverySignRequired = deliverySignRequired;
    }

    public String getDeliveryPhotoRequired() {
        return deliveryPhotoRequired;
    }

    public void setDeliveryPhotoRequired(String deliveryPhotoRequired) {
        this.deliveryPhotoRequired = deliveryPhotoRequired;
    }

    /**
     * delivered and damaged are Strings apart from status; moveOneStep changes neither.
     */
    public String getDelivered() {
        return delivered;
    }

    public void setDelivered(String delivered) {
        this.delivered = delivered;
    }

    public String getDamaged() {
        return damaged;
    }

    public void setDamaged(String damaged) {
        this.damaged = damaged;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDetail() {
        return goodsDetail;
    }

    public void setGoodsDetail(String goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    /**
     * Returns the joined string as stored, not split.
     */
    public String getGoodsNames() {
        return goodsNames;
    }

    public void setGoodsNames(String goodsNames) {
        this.goodsNames = goodsNames;
    }

    public String getQuantities() {
        return quantities;
    }

    public void setQuantities(String quantities) {
        this.quantities = quantities;
    }

    public String getQuantityUnits() {
        return quantityUnits;
    }

    public void setQuantityUnits(String quantityUnits) {
        this.quantityUnits = quantityUnits;
    }

    public String getWeights() {
        return weights;
    }

    public void setWeights(String weights) {
        this.weights = weights;
    }

    public String getWeightUnits() {
        return weightUnits;
    }

    public void setWeightUnits(String weightUnits) {
        this.weightUnits = weightUnits;
    }

    public String getVolumes() {
        return volumes;
    }

    public void setVolumes(String volumes) {
        this.volumes = volumes;
    }

    public String getVolumeUnits() {
        return volumeUnits;
    }

    public void setVolumeUnits(String volumeUnits) {
        this.volumeUnits = volumeUnits;
    }

    /**
     * The single count, weight and volume are separate from the joined quantities, weights and
     * volumes, and setting one does not change the other.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCountUnit() {
        return countUnit;
    }

    public void setCountUnit(String countUnit) {
        this.countUnit = countUnit;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getVolumeUnit() {
        return volumeUnit;
    }

    public void setVolumeUnit(String volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    /**
     * The actual and set values are separate Strings; nothing here keeps them equal or compares
     * them.
     */
    public String getActualQuantity() {
        return actualQuantity;
    }

    public void setActualQuantity(String actualQuantity) {
        this.actualQuantity = actualQuantity;
    }

    /**
     * The getX/setX pattern applied to the field setQuantity gives getSetQuantity and
     * setSetQuantity, hence the doubled "set".
     */
    public String getSetQuantity() {
        return setQuantity;
    }

    public void setSetQuantity(String setQuantity) {
        this.setQuantity = setQuantity;
    }

    public String getActualWeight() {
        return actualWeight;
    }

    public void setActualWeight(String actualWeight) {
        this.actualWeight = actualWeight;
    }

    public String getSetWeight() {
        return setWeight;
    }

    public void setSetWeight(String setWeight) {
        this.setWeight = setWeight;
    }

    /**
     * transferId and transferStatus are plain Strings, stored as transfer_id and transfer_status.
     */
    public String getTransferId() {
        return transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public String getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(String transferStatus) {
        this.transferStatus = transferStatus;
    }

    public String getLocalNote() {
        return localNote;
    }

    public void setLocalNote(String localNote) {
        this.localNote = localNote;
    }

    public String getLocalProgress() {
        return localProgress;
    }

    public void setLocalProgress(String localProgress) {
        this.localProgress = localProgress;
    }

    @Override
    public int describeContents() {
        // 0: this parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in CREATOR.
        parcel.writeString(id);
        // A field that is not written here, and read in CREATOR at the same place, is lost when
        // the Order crosses a Parcel and comes back null.
        parcel.writeString(orderId);
        // state is the only int and goes third, via writeInt; CREATOR must read it with readInt at
        // the same place, or every later field would get the wrong value.
        parcel.writeInt(state);
        parcel.writeString(status);
        parcel.writeString(confirmStatus);
        parcel.writeString(role);
        parcel.writeString(groupId);
        parcel.writeString(configuration);
        parcel.writeString(updated);
        parcel.writeString(serialNo);
        parcel.writeString(waybillNumber);
        parcel.writeString(referenceNumber);
        parcel.writeString(queryCode);
        parcel.writeString(destination);
        parcel.writeString(senderName);
        parcel.writeString(senderPhone);
        parcel.writeString(senderAddress);
        parcel.writeString(receiverName);
        parcel.writeString(receiverPhone);
        parcel.writeString(receiverAddress);
        parcel.writeString(pickupAddress);
        parcel.writeString(pickupContact);
        parcel.writeString(pickupPhone1);
        parcel.writeString(pickupPhone2);
        parcel.writeString(pickupStartTime);
        parcel.writeString(pickupEndTime);
        parcel.writeString(pickupSignTime);
        parcel.writeString(pickupTime);
        parcel.writeString(deliveryAddress);
        parcel.writeString(deliveryContact);
        parcel.writeString(deliveryPhone1);
        parcel.writeString(deliveryPhone2);
        parcel.writeString(deliveryStartTime);
        parcel.writeString(deliveryEndTime);
        parcel.writeString(deliverySignTime);
        parcel.writeString(deliveryTime);
        parcel.writeString(pickupSignRequired);
        parcel.writeString(pickupPhotoRequired);
        parcel.writeString(deliverySignRequired);
        parcel.writeString(deliveryPhotoRequired);
        parcel.writeString(delivered);
        parcel.writeString(damaged);
        parcel.writeString(remark);
        parcel.writeString(goodsName);
        parcel.writeString(goodsDetail);
        parcel.writeString(goodsNames);
        // The joined goods lists cross the parcel as single Strings, separators and all, so
        // nothing is split or rejoined here.
        parcel.writeString(quantities);
        parcel.writeString(quantityUnits);
        parcel.writeString(weights);
        parcel.writeString(weightUnits);
        parcel.writeString(volumes);
        parcel.writeString(volumeUnits);
        parcel.writeString(count);
        parcel.writeString(countUnit);
        parcel.writeString(weight);
        parcel.writeString(weightUnit);
        parcel.writeString(volume);
        parcel.writeString(volumeUnit);
        parcel.writeString(actualQuantity);
        parcel.writeString(setQuantity);
        parcel.writeString(actualWeight);
        parcel.writeString(setWeight);
        parcel.writeString(transferId);
        parcel.writeString(transferStatus);
        parcel.writeString(localNote);
        // localProgress is written last, so CREATOR must also read it last.
        parcel.writeString(localProgress);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild Orders from a parcel.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel parcel) {
            // Starts from the empty constructor and sets the package-private fields directly,
            // without the setters.
            Order order = new Order();
            order.id = parcel.readString();
            order.orderId = parcel.readString();
            // The third value read, matching writeInt(state) in writeToParcel.
            order.state = parcel.readInt();
            order.status = parcel.readString();
            order.confirmStatus = parcel.readString();
            order.role = parcel.readString();
            order.groupId = parcel.readString();
            order.configuration = parcel.readString();
            order.updated = parcel.readString();
            order.serialNo = parcel.readString();
            order.waybillNumber = parcel.readString();
            order.referenceNumber = parcel.readString();
            order.queryCode = parcel.readString();
            order.destination = parcel.readString();
            order.senderName = parcel.readString();
            order.senderPhone = parcel.readString();
            order.senderAddress = parcel.readString();
            order.receiverName = parcel.readString();
            order.receiverPhone = parcel.readString();
            order.receiverAddress = parcel.readString();
            order.pickupAddress = parcel.readString();
            order.pickupContact = parcel.readString();
            order.pickupPhone1 = parcel.readString();
            order.pickupPhone2 = parcel.readString();
            order.pickupStartTime = parcel.readString();
            order.pickupEndTime = parcel.readString();
            order.pickupSignTime = parcel.readString();
            order.pickupTime = parcel.readString();
            order.deliveryAddress = parcel.readString();
            order.deliveryContact = parcel.readString();
            order.deliveryPhone1 = parcel.readString();
            order.deliveryPhone2 = parcel.readString();
            order.deliveryStartTime = parcel.readString();
            order.deliveryEndTime = parcel.readString();
            order.deliverySignTime = parcel.readString();
            order.deliveryTime = parcel.readString();
            order.pickupSignRequired = parcel.readString();
            order.pickupPhotoRequired = parcel.readString();
            order.deliverySignRequired = parcel.readString();
            order.deliveryPhotoRequired = parcel.readString();
            order.delivered = parcel.readString();
            order.damaged = parcel.readString();
            order.remark = parcel.readString();
            order.goodsName = parcel.readString();
            order.goodsDetail = parcel.readString();
            order.goodsNames = parcel.readString();
            order.quantities = parcel.readString();
            order.quantityUnits = parcel.readString();
            order.weights = parcel.readString();
            order.weightUnits = parcel.readString();
            order.volumes = parcel.readString();
            order.volumeUnits = parcel.readString();
            // count is read after volumeUnits, as written; moving either line alone would give
            // count the value of another field.
            order.count = parcel.readString();
            order.countUnit = parcel.readString();
            order.weight = parcel.readString();
            order.weightUnit = parcel.readString();
            order.volume = parcel.readString();
            order.volumeUnit = parcel.readString();
            order.actualQuantity = parcel.readString();
            order.setQuantity = parcel.readString();
            order.actualWeight = parcel.readString();
            order.setWeight = parcel.readString();
            order.transferId = parcel.readString();
            order.transferStatus = parcel.readString();
            order.localNote = parcel.readString();
            // The last read matches the last write, so both sides handle the same 66 values.
            order.localProgress = parcel.readString();
            return order;
        }

        @Override
        public Order[] newArray(int i) {
            // Gives i empty slots for Android to fill when reading an array of Orders.
            return new Order[i];
        }
    };
}
