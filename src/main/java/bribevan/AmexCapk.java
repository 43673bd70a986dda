/*
 * Carries one public key record through a Parcel: RID, index, modulus, exponent, checksum and
 * modulus length. CapkManager fills one for each key in its second RID group and passes it to
 * setAidConfig.
 */
package bribevan;

import android.os.Parcel;
import android.os.Parcelable;

public class AmexCapk implements Parcelable {
    public static final Creator<AmexCapk> CREATOR = new AmexCapkParcelCreator();
    public String checksum;
    public String exponent;
    public String index;
    /**
     * CapkManager sets this to the length of the modulus hex string, which is twice the byte
     * count: a 128-byte modulus gives 256.
     */
    public int modulusLength;
    public String modulus;
    public String rid;

    public AmexCapk() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Strings come first and the int last, in a fixed order that the Parcel constructor repeats.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.index);
        dest.writeString(this.modulus);
        dest.writeString(this.exponent);
        dest.writeString(this.checksum);
        dest.writeString(this.rid);
        dest.writeInt(this.modulusLength);
    }

    public AmexCapk(Parcel in) {
        this.index = in.readString();
        this.modulus = in.readString();
        this.exponent = in.readString();
        this.checksum = in.readString();
        this.rid = in.readString();
        this.modulusLength = in.readInt();
    }
}
