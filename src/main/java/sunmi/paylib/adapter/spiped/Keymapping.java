package sunmi.paylib.adapter.spiped;

/**
 * Maps AES DUKPT group indexes (1..40) to key store slots. DES DUKPT groups use their own index
 * (1..99); AES groups take the last 40 slots a byte index can name (88..127), as SPIPed casts
 * the slot to a byte.
 */
final class Keymapping {
    private static final int AES_DUKPT_BASE = 87;

    private Keymapping() {
    }

    /**
     * Group 1 gives slot 88 and group 40 gives 127, the largest positive byte.
     */
    static int targetIndex(int groupIndex) {
        return AES_DUKPT_BASE + groupIndex;
    }
}
