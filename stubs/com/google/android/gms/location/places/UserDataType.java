// Replacement for the Play services UserDataType that NearbyAlertFilter and PlaceFilter carry; no
// served version has it. It holds a type's name and its kind, and round-trips through a Parcel.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDataType implements Parcelable {
    public static final Parcelable.Creator<UserDataType> CREATOR = new Parcelable.Creator<UserDataType>() {
        @Override
        public UserDataType createFromParcel(Parcel parcel) {
            return new UserDataType(parcel.readString(), parcel.readInt());
        }

        @Override
        public UserDataType[] newArray(int size) {
            return new UserDataType[size];
        }
    };

    final String name;
    final int kind;

    public UserDataType(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeInt(kind);
    }
}
