// Stand-in for the Sunmi pay SDK's PIN pad key codes (com.sunmi.pay.hardware.aidl.bean.EKeyCodeSP).
package com.sunmi.pay.hardware.aidl.bean;

public enum EKeyCodeSP {
    KEY_CLEAR,
    KEY_ENTER,
    KEY_CANCEL
}
