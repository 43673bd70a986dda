// Stand-in for the Sunmi TMS system update listener (an AIDL callback). No member of it is called in
// this app; it is only passed through to the system manager service.
package com.sunmi.tmsmaster.aidl.systemmanager.listener;

import android.os.IInterface;

/**
 * Unlike an AIDL-generated interface, it has no Stub.
 */
public interface OnSystemUpdateListener extends IInterface {
}
