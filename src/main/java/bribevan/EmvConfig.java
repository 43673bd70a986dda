/*
 * Bundles a versioned record for passing through a Parcel: label, name, sequence, status,
 * timestamp, two byte arrays, a priority and three long limits. Its CREATOR is an AmexCapkCreator,
 * which calls the Parcel constructor below.
 */
package bribevan;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvConfig implements Parcelable {
    public static final Creator<EmvConfig> CREATOR = new AmexCapkCreator();
    public String label;
    public String name;
    public int sequence;
    public int status;
    public long timestamp;
    public byte version;
    public byte[] data;
    public byte[] signature;
    public byte priority;
    public long limitLow;
    public long limitHigh;
    public long threshold;

    public EmvConfig() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.version);
        dest.writeInt(this.sequence);
        dest.writeLong(this.timestamp);
        dest.writeString(this.label);
        dest.writeString(this.name);
        dest.writeInt(this.status);
        // writeValue records a type marker before each array, so a null data or signature survives
        // the round trip. The constructor must therefore use readValue to match.
        dest.writeValue(this.data);
        dest.writeValue(this.signature);
        dest.writeByte(this.priority);
        dest.writeLong(this.limitLow);
        dest.writeLong(this.limitHigh);
        dest.writeLong(this.threshold);
    }

    /**
     * Reads in writeToParcel's order: a byte, an int, a long, two strings, an int, two values, a
     * byte and three longs.
     */
    public EmvConfig(Parcel in) {
        this.version = in.readByte();
        this.sequence = in.readInt();
        this.timestamp = in.readLong();
        this.label = in.readString();
        this.name = in.readString();
        this.status = in.readInt();
        this.data = (byte[]) in.readValue(byte[].class.getClassLoader());
        this.signature = (byte[]) in.readValue(byte[].class.getClassLoader());
        this.priority = in.readByte();
        this.limitLow = in.readLong();
        this.limitHigh = in.readLong();
        this.threshold = in.readLong();
    }
}
