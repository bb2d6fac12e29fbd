// Replacement for the Play services NearbyAlertFilter that zzc reads and writes; no served version
// has it. Its fields go through a Parcel by zzc's ids.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NearbyAlertFilter implements Parcelable {
    public static final zzc CREATOR = new zzc();

    final int mVersionCode;
    /** Place ids. */
    final List<String> alw;
    /** Place types. */
    final List<Integer> alx;
    final List<UserDataType> aly;
    /** Description. */
    final String alz;
    final boolean alA;

    NearbyAlertFilter(int versionCode, List<String> placeIds, List<Integer> placeTypes,
            List<UserDataType> userDataTypes, String description, boolean negated) {
        mVersionCode = versionCode;
        alw = placeIds;
        alx = placeTypes;
        aly = userDataTypes;
        alz = description;
        alA = negated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        zzc.zza(this, parcel, flags);
    }
}
