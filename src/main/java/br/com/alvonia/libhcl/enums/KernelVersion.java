package br.com.alvonia.libhcl.enums;

public enum KernelVersion {

    CL_VERSION_KNL_MAIN(0x01),    /*!< Main internal kernel */
    CL_VERSION_KNL_VISA(0x02),    /*!< Visa version */
    CL_VERSION_KNL_MC(0x03),      /*!< MasterCard version */
    CL_VERSION_KNL_AMEX(0x04),    /*!< Amex version */
    CL_VERSION_KNL_DPAS(0x05),    /*!< Discover (ZIP) */
    CL_VERSION_KNL_PURE(0x06),    /*!< PURE */
    CL_VERSION_KNL_JCB(0x07),     /*!< JCB version */
    CL_VERSION_KNL_CUP(0x08);     /*!< China UnionPay version */

    public final int VALUE;

    KernelVersion(int VALUE){
        this.VALUE = VALUE;
    }

    public int getValue(){
        return VALUE;
    }

    /**
     * Returns null for any value outside the listed ones; callers must handle that before
     * switching on it.
     */
    static public KernelVersion valueOf(int value) {

        for (KernelVersion param : KernelVersion.values())
            if (param.getValue() == value) {
                return param;
            }
        return null;
    }
}
