/*
 * Carries AMEX kernel values in public fields and flattens them into a Parcel in one fixed
 * sequence: four strings, three longs, then nine more strings.
 */
package bribevan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kernel 4 (AMEX) application data that KernelTlvBundle fills from a record and sends through
 * EmvCoreClient.processRequest. Fields are written in the order KernelTlvBundle sets them.
 */
public class ProcessRequest implements Parcelable {
    public String merchantId;
    public String merchantName;
    public String terminalType;
    public String currencyCode;
    public long amountOther;
    public long amountAuthorized;
    public long transactionDate;
    public String countryCode;
    public String applicationLabel;
    public String applicationVersion;
    public String interfaceType;
    public String transactionType;
    public String acquirerId;
    public String issuerId;
    public String terminalId;
    public String extraData;

    /**
     * Returns 0, which reports no special contents such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The reading side must read the fields in exactly this order and with the same types. Moving,
     * removing or inserting a write shifts every later field. A null string is written as the
     * Parcel's null marker rather than skipped, so the positions stay aligned.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.merchantId);
        dest.writeString(this.merchantName);
        dest.writeString(this.terminalType);
        dest.writeString(this.currencyCode);
        // The three long values sit between currencyCode and countryCode. Changing one of them to
        // a string also changes the layout for every field after it.
        dest.writeLong(this.amountOther);
        dest.writeLong(this.amountAuthorized);
        dest.writeLong(this.transactionDate);
        dest.writeString(this.countryCode);
        dest.writeString(this.applicationLabel);
        dest.writeString(this.applicationVersion);
        dest.writeString(this.interfaceType);
        dest.writeString(this.transactionType);
        dest.writeString(this.acquirerId);
        dest.writeString(this.issuerId);
        dest.writeString(this.terminalId);
        dest.writeString(this.extraData);
    }
}
