package br.com.alvonia.libhcl.enums;

public enum Error {

    // 0 no error
    NONE(0x00000000),

    /// -1 invalid parameter
    INVPARAM(0xFFFFFFFF),
    /// -2 buffer is not big enough
    BUFOVFL(0xFFFFFFFE),
    /// -3 generic execution error
    EXECERR(0xFFFFFFFD),
    /// -5 operation canceled by user
    OPERCANC(0xFFFFFFFB),
    /// -21 no card present
    NOCARD(0xFFFFFFEB),
    /// -22 card mute
    CARDMUTE(0xFFFFFFEA),
    /// -23 contactless communication error
    CTLSCOMMERR(0xFFFFFFE9),
    /// -24  IFD comunication error
    IFDCOMMERR(0xFFFFFFE8),
    /// -80 only one application is available and it's invalid
    ONEAPPINVALIDAT(0xFFFFFFB0),
    /// -81 card is blocked
    CARDBLOCKED(0xFFFFFFAF),
    /// -82 there was a general card problem
    CARDPROBLEM(0xFFFFFFAE),
    /// -83 invalid card data
    INVCARDDATA(0xFFFFFFAD),
     /// -84 no application in candidate list
    NOCANDIDATE(0xFFFFFFAC),
    /// -85 select command failed
    SELECTFAILED(0xFFFFFFAB),
    /// -86 object not found
    OBJNOTFOUND(0xFFFFFFAA),
    /// -88 service not allowed
    SERVNALLOWED(0xFFFFFFA8),
    /// -89 fallback mechanism required
    FALLBACK(0xFFFFFFA7),
    /// -90 card and applications not authenticated
    CARDAPPNAUT(0xFFFFFFA6),
    /// -91 invalid model
    INVMODEL(0xFFFFFFA5),
    /// -92 invalid call
    INVCALL(0xFFFFFFA4),
    /// -93 processing flow
    PROCESSING(0xFFFFFFA3),
    /// -94 error to access the user's device
    SEEPHONEERR(0xFFFFFFA2),
    /// -95 error to access the user's device
    SEEPHONEOK(0xFFFFFFA1),
    //! -96 too many cards
    TOOMANY_CARDS(0xFFFFFFA0),
    /// -100 detected on Java Layer; indicates issues with the JNI
    CL_JNIERR(0xFFFFFF9C);

    /**
     * Codes are negative ints written in two's complement: 0xFFFFFFFF is -1, and 0xFFFFFFEB is
     * -21.
     */
    public final int VALUE;

    Error(int VALUE){
        this.VALUE = VALUE;
    }

    public int getValue(){
        return VALUE;
    }

    /**
     * Linear scan with exact int compare; an unlisted code returns null rather than a default
     * constant.
     */
    static public Error valueOf(int value){
        for(Error result : Error.values())
            if (result.getValue() == value){
                return result;
            }
        return null;
    }
}
