/*
 * Serves as DiscoverCapk.CREATOR, rebuilding instances through the Parcel constructor and
 * allocating typed arrays of the requested size.
 */
package bribevan;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoverCapkCreator implements Parcelable.Creator<DiscoverCapk> {
    public DiscoverCapk createFromParcel(Parcel parcel) {
        return new DiscoverCapk(parcel);
    }

    public DiscoverCapk[] newArray(int i) {
        return new DiscoverCapk[i];
    }
}
