package br.com.alvonia.libhcl.enums;

import java.util.Arrays;

public enum TransactionResults {

    CLACT_ONL_DENY(new int[]{0x00}), //!< Transaction was denied online
    CLACT_ONL_APPR(new int[]{0x01}), //!< Transaction was approved online
    CLACT_UNAB_ONL(new int[]{0x02}), //!< Transacton could not go online
    CL_RESULT_NONE(new int[]{-1}), /* No result information available  */
    CL_RESULT_NEG(new int[] { 0x00 }), /*!< Transaction Denied  */
    CL_RESULT_APR(new int[] { 0x01 }), /*!< Transaction was approved  */
    CL_RESULT_ONL(new int[] { 0x02 });

    /**
     * Values overlap: CLACT_ONL_DENY and CL_RESULT_NEG are both {0x00}, CLACT_ONL_APPR and
     * CL_RESULT_APR both {0x01}, CLACT_UNAB_ONL and CL_RESULT_ONL both {0x02}.
     */
    public final int[] VALUE;

    TransactionResults(int[] VALUE) {
        this.VALUE = VALUE;
    }

    public int[] getValue() {
        return VALUE;
    }

    /**
     * Returns the first declared match, so {0x00}, {0x01} and {0x02} always map to the CLACT_
     * constants, never to CL_RESULT_NEG, CL_RESULT_APR or CL_RESULT_ONL. Only {-1} gives
     * CL_RESULT_NONE; anything else gives null.
     */
    static public TransactionResults valueOf(int[] value) {

        for (TransactionResults param : TransactionResults.values())
            if (Arrays.equals(param.getValue(), value)) {
                return param;
            }
        return null;
    }
}
