/*
 * Serves as AidConfig.CREATOR, rebuilding instances from a Parcel and allocating typed arrays of
 * the requested size.
 */
package bribevan;

import android.os.Parcel;
import android.os.Parcelable;

public class AidConfigCreator implements Parcelable.Creator<AidConfig> {
    public AidConfig createFromParcel(Parcel parcel) {
        return new AidConfig(parcel);
    }

    public AidConfig[] newArray(int i) {
        return new AidConfig[i];
    }
}
