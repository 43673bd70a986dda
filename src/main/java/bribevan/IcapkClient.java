/*
 * Gets the shared manager through getInstance, then stores the CapkInterface for BINDER_ICAPK in
 * the shared static field.
 */
package bribevan;

import android.content.Context;

/**
 * 公钥
 */
public class IcapkClient extends BinderPoolManager {
    /**
     * ICAPK客户端
     *
     * @param context Context
     */
    public IcapkClient(Context context) {
        getInstance(context);
        icapkInterface = CapkInterface.Stub.asInterface(queryBinder(BINDER_ICAPK));
    }
}
