/*
 * Round-trips the place filters through a Parcel using the stub safe-parcel writer and reader.
 * Each field is framed by id and size inside an object header that records the total size. The
 * first test writes real filters and compares every field. The other tests build or damage a
 * parcel by hand: one checks that a field with an unknown id is skipped, and one checks that a
 * header whose recorded size is too small is rejected.
 */
package com.google.android.gms.location.places;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NearbyAlertFilter and PlaceFilter through a Parcel, by the ids in zzc and zzf. */
@RunWith(RobolectricTestRunner.class)
public class PlacesParcelTest {
    private static final List<UserDataType> USER_DATA =
            Arrays.asList(new UserDataType("home", 1), new UserDataType("work", 2));

    private static Parcel written(android.os.Parcelable filter) {
        Parcel parcel = Parcel.obtain();
        filter.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound for CREATOR to read from the
        // header.
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * The read-back objects are new instances, and UserDataType defines no equals, so name and
     * kind are compared one by one.
     */
    private static void assertUserData(List<UserDataType> read) {
        assertEquals(2, read.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(USER_DATA.get(i).name, read.get(i).name);
            assertEquals(USER_DATA.get(i).kind, read.get(i).kind);
        }
    }

    @Test
    public void bothFiltersComeBackFieldByField() {
        NearbyAlertFilter alert = new NearbyAlertFilter(3, Arrays.asList("placeA", "placeB"),
                Arrays.asList(7, 9), USER_DATA, "near home", true);
        NearbyAlertFilter alertRead = (NearbyAlertFilter) NearbyAlertFilter.CREATOR.createFromParcel(written(alert));
        assertEquals(3, alertRead.mVersionCode);
        assertEquals(alert.alw, alertRead.alw);
        assertEquals(alert.alx, alertRead.alx);
        assertUserData(alertRead.aly);
        assertEquals("near home", alertRead.alz);
        assertTrue(alertRead.alA);

        PlaceFilter place = new PlaceFilter(2, Arrays.asList(4, 5), true, Arrays.asList("p1", "p2"), USER_DATA);
        PlaceFilter placeRead = (PlaceFilter) PlaceFilter.CREATOR.createFromParcel(written(place));
        assertEquals(2, placeRead.mVersionCode);
        assertEquals(place.alx, placeRead.alx);
        assertTrue(placeRead.alN);
        assertEquals(place.alw, placeRead.alw);
        assertUserData(placeRead.aly);
    }

    @Test
    public void aFieldWithAnUnknownIdIsSkipped() {
        Parcel parcel = Parcel.obtain();
        // Hand-built object: id 4 carries the description, id 5 the boolean flag and id 1000 the
        // version code. Id 77 is one the reader does not know, and no place-id field is written,
        // so alw must come back null.
        int start = zzb.zzcs(parcel);
        zzb.zza(parcel, 4, "before", false);
        zzb.zza(parcel, 77, "unknown", false);
        zzb.zza(parcel, 5, true);
        zzb.zzc(parcel, 1000, 6);
        zzb.zzaj(parcel, start);
        parcel.setDataPosition(0);

        NearbyAlertFilter read = new zzc().zzoi(parcel);
        assertEquals("before", read.alz);
        assertTrue(read.alA);
        assertEquals(6, read.mVersionCode);
        assertNull(read.alw);
    }

    @Test(expected = zza.zza_2.class)
    public void aRecordedEndShorterThanTheFieldsIsRefused() {
        Parcel parcel = written(new PlaceFilter(1, Arrays.asList(4), false, Arrays.asList("p"), USER_DATA));
        // the object's size follows its header: make it four bytes short
        parcel.setDataPosition(4);
        int size = parcel.readInt();
        // readInt moved the position on to 8, so it is set back to 4 to overwrite the size in
        // place.
        parcel.setDataPosition(4);
        parcel.writeInt(size - 4);
        parcel.setDataPosition(0);
        PlaceFilter.CREATOR.createFromParcel(parcel);
    }
}
