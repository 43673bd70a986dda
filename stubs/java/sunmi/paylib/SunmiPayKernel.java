// Stand-in for the Sunmi pay SDK kernel (sunmi.paylib.SunmiPayKernel), which on a Sunmi terminal binds
// the pay hardware service. This stand-in is a software device: initPaySDK "connects" at once (the
// callback is posted on the main looper, as a service connection would be) and hands out in-process
// basic, PIN pad, security and printer objects. Written from the callers in this tree.
package sunmi.paylib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sunmi.pay.hardware.aidlv2.basic.BasicOptV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.print.PrinterOptV2;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;

public class SunmiPayKernel {

    /** Told when the pay service is reachable and when it goes away. */
    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    private static final SunmiPayKernel INSTANCE = new SunmiPayKernel();

    public BasicOptV2 mBasicOptV2;
    public PinPadOptV2 mPinPadOptV2;
    public SecurityOptV2 mSecurityOptV2;
    public PrinterOptV2 mPrinterOpt;

    private ConnectCallback callback;

    private SunmiPayKernel() {
    }

    public static SunmiPayKernel getInstance() {
        return INSTANCE;
    }

    public synchronized void initPaySDK(Context context, ConnectCallback connectCallback) {
        if (mSecurityOptV2 == null) {
            mBasicOptV2 = new BasicOptV2();
            mSecurityOptV2 = new SecurityOptV2();
            mPinPadOptV2 = new PinPadOptV2();
            mPrinterOpt = new PrinterOptV2();
        }
        callback = connectCallback;
        if (connectCallback != null) {
            new Handler(Looper.getMainLooper()).post(connectCallback::onConnectPaySDK);
        }
    }

    /** Drops the service objects (keys included) and tells the callback. */
    public synchronized void destroy() {
        mBasicOptV2 = null;
        mPinPadOptV2 = null;
        mSecurityOptV2 = null;
        mPrinterOpt = null;
        if (callback != null) {
            callback.onDisconnectPaySDK();
            callback = null;
        }
    }
}
