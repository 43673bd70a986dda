package sunmi.paylib.adapter.spiped;

import com.sunmi.pay.hardware.aidl.bean.EKeyCodeSP;

/**
 * Told of the PIN pad's key events during SPIPed.inputPinSP.
 */
public interface SPIPedInputPinListener {
    /**
     * Called for each key event while the PIN is being entered.
     */
    void onKeyEventSP(EKeyCodeSP keyCode);
}
