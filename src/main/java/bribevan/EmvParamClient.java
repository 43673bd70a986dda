/*
 * Built through the no-argument constructor, so getInstance does the connecting; queryBinder then
 * reads the shared static pool.
 */
package bribevan;

import android.content.Context;

/**
 * 客户端引用EMV关键参数
 */
public class EmvParamClient extends BinderPoolManager {
    /**
     * EmvParamClient
     *
     * @param context Context
     */
    public EmvParamClient(Context context) {
        getInstance(context);
        emvParamInterface = EmvParamInterface.Stub.asInterface(queryBinder(BINDER_EMV_PARAM));
    }
}
