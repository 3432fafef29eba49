/*
 * Holds one subscription node (an id, a name, a subscribed flag and child nodes of the same type)
 * and carries whole trees through a Parcel. writeToParcel writes id, name, a one-byte flag and
 * then the children as a typed list, and CREATOR reads them back in that same order, so both sides
 * must change together.
 */
package com.dorvofen.alerts.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PwSubscription implements Parcelable {

    private String id;

    private String name;

    /**
     * A new instance reads as unsubscribed until setIsSubscribed is called.
     */
    private boolean isSubscribed = false;

    private List<PwSubscription> children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    /**
     * The caller's list is stored as given, so later changes to it show through getChildren.
     */
    public void setChildren(ArrayList<PwSubscription> subSegments) {
        this.children = subSegments;
    }

    public List<PwSubscription> getChildren() {
        return children;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PwSubscription> CREATOR = new Creator<PwSubscription>() {
        @Override
        public PwSubscription createFromParcel(Parcel input) {
            PwSubscription subscription = new PwSubscription();
            subscription.id = input.readString();
            subscription.name = input.readString();
            // Any byte other than 1 reads as false; writeToParcel writes only 0 or 1.
            subscription.isSubscribed = input.readByte() == 1;
            // readTypedList fills an existing list
            subscription.children = new ArrayList<PwSubscription>();
            // Each child is rebuilt by this same CREATOR, recursing through the whole tree.
            input.readTypedList(subscription.children, CREATOR);
            return subscription;
        }

        @Override
        public PwSubscription[] newArray(int i) {
            return new PwSubscription[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeByte((byte) (isSubscribed ? 1 : 0));
        parcel.writeTypedList(children);
    }

    @Override
    public String toString() {
        return "PwSubscription [id=" + id + ", name=" + name + ", mSubscribed=" + isSubscribed + "]";
    }

}
