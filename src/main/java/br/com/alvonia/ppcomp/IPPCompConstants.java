/*
 * Declares the integer codes used by the PPComp classes as compile-time constants, grouped by no
 * particular order. Most values are small and lie below 0x100, while a few sit far above that
 * range: 0x3E8 is 1000, 0x1F41 is 8001, 0x1F72 is 8050, and 0x1FA4 and 0x1FA5 are 8100 and 8101.
 * Because interface fields are implicitly static and final and are initialised with literals, Java
 * inlines them into every class that reads them, so changing a value here only takes effect in
 * code that is recompiled against it.
 */
package br.com.alvonia.ppcomp;

public interface IPPCompConstants {
    public static final int PPCOMP_PINBUSY = 0x2C;
    public static final int PPCOMP_VCINVCURR = 0x4B;
    public static final int PPCOMP_RSPOVRFL = 0x2D;
    public static final int PPCOMP_LIMITEXC = 0x49;
    public static final int PPCOMP_CARDNOTEFFECT = 0x4A;
    public static final int PPCOMP_ERRPIN = 0x2A;
    public static final int PPCOMP_ALREADYOPEN = 0xE;
    public static final int PPCOMP_BACKSP = 0x8;
    public static final int PPCOMP_NOBALANCE = 0x48;
    public static final int PPCOMP_CARDPROBLEMS = 0x44;
    public static final int PPCOMP_CARDINVALIDAT = 0x43;
    public static final int PPCOMP_ERRMANDAT = 0x13;
    public static final int PPCOMP_ERRPKTSEC = 0x9;
    public static final int PPCOMP_NOTOPEN = 0xF;
    public static final int PPCOMP_RSPERR = 0x21;
    public static final int PPCOMP_CANCEL = 0xD;
    public static final int PPCOMP_ERRMAXAID = 0x4E;
    public static final int PPCOMP_INTERR = 0x28;
    public static final int PPCOMP_UNKNOWNSTAT = 0x20;
    public static final int PPCOMP_CARDERRSTRUCT = 0x42;
    public static final int PPCOMP_MCDATAERR = 0x29;
    public static final int PPCOMP_NOTIFY = 0x2;
    public static final int PPCOMP_INVAMOUNT = 0x4D;
    public static final int PPCOMP_ERRFALLBACK = 0x4C;
    public static final int PPCOMP_PROCESSING = 0x1;
    public static final int PPCOMP_CTLSSPROBLEMS = 0x53;
    public static final int PPCOMP_TABEXP = 0x14;
    public static final int PPCOMP_CTLSSIFCHG = 0x57;
    /**
     * This value and the next are adjacent, 8101 and 8100, so a caller comparing ranges must treat
     * them as distinct codes rather than one.
     */
    public static final int PPCOMP_EXCEPTION_ERROR = 0x1FA5;
    public static final int PPCOMP_EXCEPTION_WARN = 0x1FA4;
    public static final int PPCOMP_JNIERR = 0x1F41;
    public static final int PPCOMP_CTLSSINVALIDAT = 0x52;
    public static final int PPCOMP_COMMTOUT = 0x22;
    public static final int PPCOMP_CTLSSMULTIPLE = 0x50;
    public static final int PPCOMP_PORTERR = 0x1E;
    public static final int PPCOMP_TABERR = 0x15;
    public static final int PPCOMP_CTLSSAPPNAUT = 0x55;
    public static final int PPCOMP_NOSEC = 0x3;
    /**
     * 0x3E8 is 1000 decimal, well above the small codes around it.
     */
    public static final int PPCOMP_ERR = 0x3E8;
    public static final int PPCOMP_CTLSSCOMMERR = 0x51;
    public static final int PPCOMP_CTLSSAPPNAV = 0x54;
    public static final int PPCOMP_MFNFOUND = 0x64;
    public static final int PPCOMP_CARDEXPIRED = 0x41;
    /**
     * These four codes run consecutively from 4 to 7, and PPCOMP_BACKSP takes the next value, 8.
     */
    public static final int PPCOMP_F1 = 0x4;
    public static final int PPCOMP_F2 = 0x5;
    public static final int PPCOMP_F3 = 0x6;
    public static final int PPCOMP_F4 = 0x7;
    public static final int PPCOMP_ERRCARD = 0x3D;
    public static final int PPCOMP_CARDNAUTH = 0x40;
    public static final int PPCOMP_NOSAM = 0x33;
    public static final int PPCOMP_SAMINV = 0x34;
    public static final int PPCOMP_EXECERR = 0x10;
    public static final int PPCOMP_PARAMNULLERR = 0x1F72;
    public static final int PPCOMP_INVPARM = 0xB;
    public static final int PPCOMP_SAMERR = 0x32;
    public static final int PPCOMP_NOFUNC = 0x12;
    /**
     * This is the only constant equal to zero, so a test for zero picks out this code alone.
     */
    public static final int PPCOMP_OK = 0;
    public static final int PPCOMP_MFERR = 0x66;
    public static final int PPCOMP_TIMEOUT = 0xC;
    public static final int PPCOMP_MFERRFMT = 0x65;
    public static final int PPCOMP_NOAPPLIC = 0x16;
    public static final int PPCOMP_INVCALL = 0xA;
    public static final int PPCOMP_CTLSSONDEVICE = 0x56;
    public static final int PPCOMP_NOCARD = 0x2B;
    public static final int PPCOMP_CARDINV = 0x3E;
    public static final int PPCOMP_DUMBCARD = 0x3C;
    public static final int PPCOMP_CARDAPPNAUT = 0x47;
    public static final int PPCOMP_CARDBLOCKED = 0x4F;
    public static final int PPCOMP_COMMERR = 0x1F;
    public static final int PPCOMP_CARDAPPNAV = 0x46;
    public static final int PPCOMP_INVMODEL = 0x11;
    public static final int PPCOMP_DATANOTFOUND = 0x23;
    public static final int PPCOMP_CARDINVDATA = 0x45;
}
