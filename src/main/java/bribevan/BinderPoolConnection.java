/*
 * Handles the bind and unbind callbacks for the pool service. On connect it stores the pool proxy
 * in the shared static field and watches the binder with the manager's death recipient. It then
 * re-queries each sub-interface that is already set so it points at the new pool, and releases the
 * latch that connectBinderPool waits on. On disconnect it starts a rebind on a fresh thread,
 * either at once or after a two-second pause.
 */
package bribevan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * 服务连接，如果连接，就保留连接到服务端，如果服务端崩溃重启，重新执行绑定连接
 */
public class BinderPoolConnection implements ServiceConnection {
    /**
     * Owner whose death recipient, latch and connectBinderPool the callbacks use; the same manager
     * also holds this connection.
     */
    public final BinderPoolManager manager;

    /**
     * 服务连接，如果连接，就保留连接到服务端，如果服务端崩溃重启，重新执行绑定连接
     * @param manager BinderPoolManager
     */
    public BinderPoolConnection(BinderPoolManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.e("EmvBinder", "mBinderPoolConnection onServiceConnected start 1 --->>>");
        // Replaces the shared pool reference that queryBinder reads; a same-process binder comes
        // back as the local object, and a remote one comes back wrapped in a Proxy.
        BinderPoolManager.binderPool = IBinderPool.Stub.asInterface(service);
        Log.e("EmvBinder", "mBinderPoolConnection onServiceConnected start 2 --->>>");
        try {
            Log.e("EmvBinder", "mBinderPoolConnection onServiceConnected start 3 --->>>");
            // Lets the manager's death handler unbind and reconnect if the service process dies;
            // if the binder is already dead this throws and every refresh below is skipped.
            BinderPoolManager.binderPool.asBinder().linkToDeath(this.manager.deathRecipient, 0);
            Log.e("EmvBinder", "mBinderPoolConnection onServiceConnected start 4 --->>>");
            // Only interfaces that some client has already fetched are re-queried; ones still null
            // stay null until their client constructor queries them.
            if (BinderPoolManager.icapkInterface != null) {
                Log.e("EmvBinder", "mICAPKInterface");
                BinderPoolManager.icapkInterface = CapkInterface.Stub.asInterface(manager.queryBinder(BinderPoolManager.BINDER_ICAPK));
            }
            if (BinderPoolManager.icapkRevokeInterface != null) {
                Log.e("EmvBinder", "mICAPKRevokeInterface");
                BinderPoolManager.icapkRevokeInterface = RevokeInterface.Stub.asInterface(manager.queryBinder(BinderPoolManager.BINDER_ICAPK_REVOKE));
            }
            if (BinderPoolManager.emvAppListInterface != null) {
                Log.e("EmvBinder", "mIEmvAppListInterface");
                BinderPoolManager.emvAppListInterface = EmvAppListInterface.Stub.asInterface(manager.queryBinder(BinderPoolManager.BINDER_EMV_APP_LIST));
            }
            if (BinderPoolManager.emvCoreInterface != null) {
                Log.e("EmvBinder", "mIEmvCoreInterface");
                BinderPoolManager.emvCoreInterface = EmvCoreInterface.Stub.asInterface(manager.queryBinder(BinderPoolManager.BINDER_EMV_CORE));
            }
            if (BinderPoolManager.emvParamInterface != null) {
                Log.e("EmvBinder", "mIEmvParamInterface");
                BinderPoolManager.emvParamInterface = EmvParamInterface.Stub.asInterface(manager.queryBinder(BinderPoolManager.BINDER_EMV_PARAM));
            }
            if (BinderPoolManager.exceptPanInterface != null) {
                Log.e("EmvBinder", "mIExceptPANInterface");
                BinderPoolManager.exceptPanInterface = ExceptPanInterface.Stub.asInterface(manager.queryBinder(BinderPoolManager.BINDER_EXCEPT_PAN));
            }
            if (BinderPoolManager.payPassPreProcInterface != null) {
                Log.e("EmvBinder", "mIPayPassPreProcInterInfo");
                BinderPoolManager.payPassPreProcInterface = PayPassPreProcInterface.Stub.asInterface(manager.queryBinder(BinderPoolManager.BINDER_PAYPASS_PRE_PROCINFO));
            }
            if (BinderPoolManager.payPassTermConfigInterface != null) {
                Log.e("EmvBinder", "payPassTermConfig");
                BinderPoolManager.payPassTermConfigInterface = PayPassTermConfigInterface.Stub.asInterface(manager.queryBinder(BinderPoolManager.BINDER_PAYPASS_TERM_CONFIG));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Placed outside the try so the waiting connectBinderPool call is released even when
        // linkToDeath throws RemoteException.
        this.manager.connectLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.v("EmvBinder", "onServiceDisconnected");
        // Looks this class name up among the running services that ActivityManager reports, at
        // most forty of them, via isServiceRunning.
        boolean isServiceWork = this.manager.isServiceRunning(this.manager.mContext, "wangpos.sdk4.base.service.BinderPoolService");
        Log.v("EmvBinder", "isServiceWork" + isServiceWork);
        if (isServiceWork) {//如果服务活着，重新连接
            // Rebinds at once while the service is alive. The rebind waits for onServiceConnected,
            // which runs on this (main) thread, so it waits on its own thread.
            new Thread(this.manager::connectBinderPool).start();
            Log.v("EmvBinder", "one connectBinderPoolService");
        } else {
            try {
                // Sleeps on the callback thread itself, holding it for two seconds before the
                // rebind thread starts; an interrupt skips the rebind entirely.
                Thread.sleep(2000L);//服务死掉了，休眠2秒，再重新连接
                new Thread(this.manager::connectBinderPool).start();
                Log.v("EmvBinder", "two connectBinderPoolService");
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.v("EmvBinder", "InterruptedException");
            }
        }
    }
}
