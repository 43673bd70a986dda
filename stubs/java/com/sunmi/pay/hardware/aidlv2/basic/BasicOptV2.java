// Stand-in for the Sunmi pay SDK's basic service (system parameters). Part of the software device
// behind the SunmiPayKernel stand-in; answers from android.os.Build.
package com.sunmi.pay.hardware.aidlv2.basic;

import android.os.Build;
import android.os.RemoteException;

public class BasicOptV2 {

    /** Returns the named system parameter, or an empty string for a name this device doesn't know. */
    public String getSysParam(String key) throws RemoteException {
        if ("HardwareVersion".equals(key)) {
            return Build.HARDWARE;
        }
        return "";
    }
}
