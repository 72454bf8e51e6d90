/*
 * Rebuilds ParcelBundle objects from a Parcel by reading tagged fields up to the end position that
 * t9.c_2.q returns, keeping the field tagged 2 as the wrapped Bundle.
 */
package app.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BundleCreator implements Parcelable.Creator {

    @Override // android.os.Parcelable.Creator
    public Object createFromParcel(Parcel parcel) {
        int end = t9.c_2.q(parcel);
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            // The char cast keeps the low 16 bits, so 0x00100002 counts as field 2; without a
            // field 2 the ParcelBundle wraps null.
            int readInt = parcel.readInt();
            // Only field 2 holds the bundle; every other field is skipped
            if (((char) readInt) != 2) {
                t9.c_2.p(parcel, readInt);
            } else {
                bundle = t9.c_2.a(parcel, readInt);
            }
        }
        t9.c_2.h(parcel, end);
        return new ParcelBundle(bundle);
    }

    @Override // android.os.Parcelable.Creator
    public Object[] newArray(int i) {
        return new ParcelBundle[i];
    }
}
