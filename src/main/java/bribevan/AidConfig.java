/*
 * Holds one application's terminal settings as strings and moves them across process boundaries
 * through an Android Parcel. The AidConfigCreator in CREATOR rebuilds instances by calling the
 * Parcel constructor, which reads the fields in exactly the order writeToParcel writes them.
 */
package bribevan;

import android.os.Parcel;
import android.os.Parcelable;

public class AidConfig implements Parcelable {
    /**
     * Android finds this field by name when unparceling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<AidConfig> CREATOR = new AidConfigCreator();
    public String aid;
    public String countryCode;
    public String currencyCode;
    public String defaultDdol;
    public String floorLimit;
    public String label;
    public String merchantCategory;
    public String tacDefault;
    public String tacDenial;
    public String tacOnline;
    public String tdol;
    public String terminalId;
    public String terminalType;

    public AidConfig() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel stores values without names, so this order is the wire format. A new field must go
     * at the same position here and in the Parcel constructor, or every later field shifts.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.aid);
        dest.writeString(this.label);
        dest.writeString(this.tacDefault);
        dest.writeString(this.tacDenial);
        dest.writeString(this.tacOnline);
        dest.writeString(this.floorLimit);
        dest.writeString(this.defaultDdol);
        dest.writeString(this.tdol);
        dest.writeString(this.merchantCategory);
        dest.writeString(this.countryCode);
        dest.writeString(this.currencyCode);
        dest.writeString(this.terminalType);
        dest.writeString(this.terminalId);
    }

    /**
     * Mirrors writeToParcel with one read per write. A null string comes back as null.
     */
    public AidConfig(Parcel in) {
        this.aid = in.readString();
        this.label = in.readString();
        this.tacDefault = in.readString();
        this.tacDenial = in.readString();
        this.tacOnline = in.readString();
        this.floorLimit = in.readString();
        this.defaultDdol = in.readString();
        this.tdol = in.readString();
        this.merchantCategory = in.readString();
        this.countryCode = in.readString();
        this.currencyCode = in.readString();
        this.terminalType = in.readString();
        this.terminalId = in.readString();
    }
}
