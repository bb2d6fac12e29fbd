// Replacement for the Play services safe-parcel writer that zzc and zzf call; no served version has
// these members. An object is a header (id OBJECT_HEADER, then its size) followed by its fields;
// each field is its id, its size in bytes, then its value, so a reader can skip ids it doesn't know.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class zzb {
    static final int OBJECT_HEADER = 0x4f45;

    /** Starts an object; returns the position that zzaj measures its size from. */
    public static int zzcs(Parcel parcel) {
        return begin(parcel, OBJECT_HEADER);
    }

    /** Fills in the size of the object or field begun at start. */
    public static void zzaj(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** A null value is left out, or written as an empty field when writeNull is set. */
    private static boolean writeNull(Parcel parcel, int id, Object value, boolean writeNull) {
        if (value == null && writeNull)
            zzaj(parcel, begin(parcel, id));
        return value == null;
    }

    public static void zzc(Parcel parcel, int id, int value) {
        int start = begin(parcel, id);
        parcel.writeInt(value);
        zzaj(parcel, start);
    }

    public static void zza(Parcel parcel, int id, boolean value) {
        zzc(parcel, id, value ? 1 : 0);
    }

    public static void zza(Parcel parcel, int id, String value, boolean writeNull) {
        if (writeNull(parcel, id, value, writeNull))
            return;
        int start = begin(parcel, id);
        parcel.writeString(value);
        zzaj(parcel, start);
    }

    public static void zzb(Parcel parcel, int id, List<String> values, boolean writeNull) {
        if (writeNull(parcel, id, values, writeNull))
            return;
        int start = begin(parcel, id);
        parcel.writeStringList(values);
        zzaj(parcel, start);
    }

    public static void zza(Parcel parcel, int id, List<Integer> values, boolean writeNull) {
        if (writeNull(parcel, id, values, writeNull))
            return;
        int start = begin(parcel, id);
        parcel.writeInt(values.size());
        for (int value : values)
            parcel.writeInt(value);
        zzaj(parcel, start);
    }

    public static <T extends Parcelable> void zzc(Parcel parcel, int id, List<T> values, boolean writeNull) {
        if (writeNull(parcel, id, values, writeNull))
            return;
        int start = begin(parcel, id);
        parcel.writeTypedList(values);
        zzaj(parcel, start);
    }
}
