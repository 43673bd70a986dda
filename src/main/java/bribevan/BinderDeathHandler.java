/*
 * Death callback for the pool binder. It unregisters the manager's recipient, clears the shared
 * pool reference so queryBinder stops using it, then rebinds, blocking the calling binder thread
 * until the new connection arrives.
 */
package bribevan;

import android.os.IBinder;

/**
 * 服务端死亡时解除监听，并重新执行绑定连接
 */
public class BinderDeathHandler implements IBinder.DeathRecipient {
    public final BinderPoolManager manager;

    /**
     * @param manager BinderPoolManager
     */
    public BinderDeathHandler(BinderPoolManager manager) {
        this.manager = manager;
    }

    @Override
    public void binderDied() {
        BinderPoolManager.binderPool.asBinder().unlinkToDeath(this.manager.deathRecipient, 0);
        BinderPoolManager.binderPool = null;
        this.manager.connectBinderPool();
    }
}
