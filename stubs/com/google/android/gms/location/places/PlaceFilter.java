// Replacement for the Play services PlaceFilter that zzf reads and writes; no served version has
// it. Its fields go through a Parcel by zzf's ids.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlaceFilter implements Parcelable {
    public static final zzf CREATOR = new zzf();

    final int mVersionCode;
    /** Place types. */
    final List<Integer> alx;
    /** Require open now. */
    final boolean alN;
    final List<UserDataType> aly;
    /** Place ids. */
    final List<String> alw;

    PlaceFilter(int versionCode, List<Integer> placeTypes, boolean requireOpenNow, List<String> placeIds,
            List<UserDataType> userDataTypes) {
        mVersionCode = versionCode;
        alx = placeTypes;
        alN = requireOpenNow;
        alw = placeIds;
        aly = userDataTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        zzf.zza(this, parcel, flags);
    }
}
