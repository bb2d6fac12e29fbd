/*
 * Writes and reads a NearbyAlertFilter to and from a Parcel, tagging each field with a numeric id.
 * zza writes five fields as ids 1 to 5, plus the version as id 1000, between a start marker and a
 * closing call. zzoi walks headers until the recorded end, matching ids to locals;
 * createFromParcel and newArray adapt these to Parcelable.Creator.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

import java.util.ArrayList;

public class zzc
  implements Parcelable.Creator
{
  static void zza(NearbyAlertFilter filter, Parcel parcel, int flags)
  {
    int start = zzb.zzcs(parcel);
    // The id numbers link writer and reader: id 1 comes from filter.alw and is read back into
    // placeIds, id 2 into placeTypes, id 3 into userDataTypes, id 4 into description and id 5 into
    // negated.
    zzb.zzb(parcel, 1, filter.alw, false);
    zzb.zza(parcel, 2, filter.alx, false);
    zzb.zzc(parcel, 3, filter.aly, false);
    zzb.zza(parcel, 4, filter.alz, false);
    zzb.zza(parcel, 5, filter.alA);
    zzb.zzc(parcel, 1000, filter.mVersionCode);
    zzb.zzaj(parcel, start);
  }
  
  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return zzoi(parcel);
  }
  
  @Override
  public Object[] newArray(int size)
  {
    return zzvj(size);
  }
  
  public NearbyAlertFilter zzoi(Parcel parcel)
  {
    // Defaults apply for any id that is absent from the parcel.
    boolean negated = false;
    String description = null;
    int end = zza.zzcr(parcel);
    int version = 0;
    ArrayList placeIds = null;
    ArrayList placeTypes = null;
    ArrayList userDataTypes = null;
    while (parcel.dataPosition() < end)
    {
      int header = zza.zzcq(parcel);
      switch (zza.zzgu(header))
      {
      default: 
        // Ids other than 1 to 5 and 1000 go to zza.zzb with their header rather than being
        // assigned.
        zza.zzb(parcel, header);
        break;
      case 1: 
        placeIds = zza.zzae(parcel, header);
        break;
      case 2: 
        placeTypes = zza.zzad(parcel, header);
        break;
      case 3: 
        userDataTypes = zza.zzc(parcel, header, UserDataType.CREATOR);
        break;
      case 4: 
        description = zza.zzq(parcel, header);
        break;
      case 5: 
        negated = zza.zzc(parcel, header);
        break;
      case 1000: 
        version = zza.zzg(parcel, header);
      }
    }
    // Reading past the recorded end is rejected with an exception rather than returning a filter
    // built from misread data.
    if (parcel.dataPosition() != end) {
      throw new zza.zza_2("Overread allowed size end=" + end, parcel);
    }
    return new NearbyAlertFilter(version, placeIds, placeTypes, userDataTypes, description, negated);
  }
  
  public NearbyAlertFilter[] zzvj(int size)
  {
    return new NearbyAlertFilter[size];
  }
}
