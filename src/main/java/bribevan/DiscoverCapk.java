/*
 * Holds a key record with a type, label, serial, four timestamps, hash details, certificate,
 * issuer and five flag bytes, and moves it through a Parcel. writeToParcel and the Parcel
 * constructor walk the fields in the same fixed sequence, which differs from the order they are
 * declared in. DiscoverCapkCreator calls that constructor when Android unparcels one.
 */
package bribevan;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoverCapk implements Parcelable {
    public static final Creator<DiscoverCapk> CREATOR = new DiscoverCapkCreator();
    public byte hashAlgorithm;
    public long issuedAt;
    public String hashValue;
    public byte keyType;
    public String keyLabel;
    public String keySerial;
    public long validFrom;
    public long validUntil;
    public long expiry;
    public String issuer;
    /**
     * This default applies only to the no-argument constructor; the Parcel constructor overwrites
     * it with whatever was written.
     */
    public byte schemeId = -110;
    public byte flagA;
    public byte flagB;
    public byte flagC;
    public byte flagD;
    public byte flagE;
    public String certificate;

    public DiscoverCapk() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each field must be read back with the matching reader in this exact order: a byte, two
     * strings, four longs, two bytes, three strings and five bytes. A mismatch does not fail; it
     * misreads every later field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.keyType);
        dest.writeString(this.keyLabel);
        dest.writeString(this.keySerial);
        dest.writeLong(this.validFrom);
        dest.writeLong(this.validUntil);
        dest.writeLong(this.issuedAt);
        dest.writeLong(this.expiry);
        dest.writeByte(this.hashAlgorithm);
        dest.writeByte(this.schemeId);
        dest.writeString(this.hashValue);
        dest.writeString(this.certificate);
        dest.writeString(this.issuer);
        dest.writeByte(this.flagA);
        dest.writeByte(this.flagB);
        dest.writeByte(this.flagC);
        dest.writeByte(this.flagD);
        dest.writeByte(this.flagE);
    }

    public DiscoverCapk(Parcel in) {
        this.keyType = in.readByte();
        this.keyLabel = in.readString();
        this.keySerial = in.readString();
        this.validFrom = in.readLong();
        this.validUntil = in.readLong();
        this.issuedAt = in.readLong();
        this.expiry = in.readLong();
        this.hashAlgorithm = in.readByte();
        this.schemeId = in.readByte();
        this.hashValue = in.readString();
        this.certificate = in.readString();
        this.issuer = in.readString();
        this.flagA = in.readByte();
        this.flagB = in.readByte();
        this.flagC = in.readByte();
        this.flagD = in.readByte();
        this.flagE = in.readByte();
    }
}
