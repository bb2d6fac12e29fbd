/*
 * Writes and reads a PlaceFilter to and from a Parcel, tagging each field with a numeric id. zza
 * writes ids 1, 3, 4 and 6 plus the version at 1000 between a start marker and a closing call.
 * zzok loops over headers until the recorded end, fills matching locals, then builds the filter;
 * createFromParcel and newArray delegate to it.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

import java.util.ArrayList;

public class zzf
  implements Parcelable.Creator
{
  static void zza(PlaceFilter filter, Parcel parcel, int flags)
  {
    int start = zzb.zzcs(parcel);
    // Ids 2 and 5 are not used. Id 1 carries filter.alx, which is read back as placeTypes, and id
    // 6 carries filter.alw, which is read back as placeIds.
    zzb.zza(parcel, 1, filter.alx, false);
    zzb.zza(parcel, 3, filter.alN);
    zzb.zzc(parcel, 4, filter.aly, false);
    zzb.zzb(parcel, 6, filter.alw, false);
    zzb.zzc(parcel, 1000, filter.mVersionCode);
    zzb.zzaj(parcel, start);
  }
  
  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return zzok(parcel);
  }
  
  @Override
  public Object[] newArray(int size)
  {
    return zzvl(size);
  }
  
  public PlaceFilter zzok(Parcel parcel)
  {
    // Unset fields keep these defaults, so a parcel without id 3 yields requireOpenNow false.
    boolean requireOpenNow = false;
    int end = zza.zzcr(parcel);
    int version = 0;
    ArrayList placeTypes = null;
    ArrayList userDataTypes = null;
    ArrayList placeIds = null;
    while (parcel.dataPosition() < end)
    {
      int header = zza.zzcq(parcel);
      switch (zza.zzgu(header))
      {
      default: 
        // Any id outside 1, 3, 4, 6 and 1000 is handed to zza.zzb with its header.
        zza.zzb(parcel, header);
        break;
      case 1: 
        placeTypes = zza.zzad(parcel, header);
        break;
      case 3: 
        requireOpenNow = zza.zzc(parcel, header);
        break;
      case 4: 
        userDataTypes = zza.zzc(parcel, header, UserDataType.CREATOR);
        break;
      case 6: 
        placeIds = zza.zzae(parcel, header);
        break;
      case 1000: 
        version = zza.zzg(parcel, header);
      }
    }
    // Ending past the recorded end means the data was overread, so the parcel is rejected with an
    // exception.
    if (parcel.dataPosition() != end) {
      throw new zza.zza_2("Overread allowed size end=" + end, parcel);
    }
    // The constructor order differs from the id order: version, placeTypes, requireOpenNow,
    // placeIds, userDataTypes.
    return new PlaceFilter(version, placeTypes, requireOpenNow, placeIds, userDataTypes);
  }
  
  public PlaceFilter[] zzvl(int size)
  {
    return new PlaceFilter[size];
  }
}
