/*
 * Rebuilds EmvConfig objects from a Parcel; EmvConfig.CREATOR points here.
 */
package bribevan;

import android.os.Parcel;
import android.os.Parcelable;

public class AmexCapkCreator implements Parcelable.Creator<EmvConfig> {
    public EmvConfig createFromParcel(Parcel parcel) {
        return new EmvConfig(parcel);
    }

    public EmvConfig[] newArray(int i) {
        return null;
    }
}
