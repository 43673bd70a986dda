/*
 * Parcelable creator that rebuilds AmexCapk objects from a Parcel and allocates typed AmexCapk
 * arrays of a requested size.
 */
package bribevan;

import android.os.Parcel;
import android.os.Parcelable;

public class AmexCapkParcelCreator implements Parcelable.Creator<AmexCapk> {
    public AmexCapk createFromParcel(Parcel parcel) {
        return new AmexCapk(parcel);
    }

    public AmexCapk[] newArray(int i) {
        return new AmexCapk[i];
    }
}
