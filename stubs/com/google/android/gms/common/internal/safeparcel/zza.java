// Replacement for the Play services safe-parcel reader that zzc and zzf call; it reads what zzb
// writes. A field header is the field's id; its size in bytes follows it, and an empty field reads
// as null.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class zza {
    public static class zza_2 extends RuntimeException {
        public zza_2(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }

    /** Reads an object header; returns the position where the object ends. */
    public static int zzcr(Parcel parcel) {
        int header = zzcq(parcel);
        if (zzgu(header) != zzb.OBJECT_HEADER)
            throw new zza_2("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        int size = parcel.readInt();
        int end = parcel.dataPosition() + size;
        if (size < 0 || end > parcel.dataSize())
            throw new zza_2("Size read is invalid start=" + parcel.dataPosition() + " end=" + end, parcel);
        return end;
    }

    public static int zzcq(Parcel parcel) {
        return parcel.readInt();
    }

    public static int zzgu(int header) {
        return header & 0xffff;
    }

    /** Skips a field whose id the reader doesn't know. */
    public static void zzb(Parcel parcel, int header) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    private static void expectSize(Parcel parcel, int header, int expected) {
        int size = parcel.readInt();
        if (size != expected)
            throw new zza_2("Expected size " + expected + " got " + size + " (0x"
                    + Integer.toHexString(header) + ")", parcel);
    }

    public static int zzg(Parcel parcel, int header) {
        expectSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static boolean zzc(Parcel parcel, int header) {
        return zzg(parcel, header) != 0;
    }

    public static String zzq(Parcel parcel, int header) {
        if (parcel.readInt() == 0)
            return null;
        return parcel.readString();
    }

    public static ArrayList<String> zzae(Parcel parcel, int header) {
        if (parcel.readInt() == 0)
            return null;
        return parcel.createStringArrayList();
    }

    public static ArrayList<Integer> zzad(Parcel parcel, int header) {
        if (parcel.readInt() == 0)
            return null;
        int count = parcel.readInt();
        ArrayList<Integer> values = new ArrayList<Integer>(count);
        for (int i = 0; i < count; i++)
            values.add(parcel.readInt());
        return values;
    }

    public static <T> ArrayList<T> zzc(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0)
            return null;
        return parcel.createTypedArrayList(creator);
    }
}
