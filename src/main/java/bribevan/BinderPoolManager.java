/*
 * Binds to the pool service and keeps the pool and the per-feature interfaces in static fields
 * shared by every instance, so subclass clients reach them without connecting themselves.
 * getInstance builds one connected manager, whose constructor calls connectBinderPool and blocks
 * until the connection callback releases the latch. queryBinder then asks the pool for a
 * sub-binder by integer code, while the connection and death handlers reconnect and refresh those
 * fields when the service goes away.
 */
package bribevan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BinderPoolManager {
    /**
     * Field initializers run before the constructor body, so both handlers exist before
     * connectBinderPool first binds.
     */
    public ServiceConnection poolConnection = new BinderPoolConnection(this);
    public IBinder.DeathRecipient deathRecipient = new BinderDeathHandler(this);
    public Context mContext;
    /**
     * Replaced by each connectBinderPool call; onServiceConnected counts down whichever latch is
     * current.
     */
    public CountDownLatch connectLatch;

    /**
     * Codes passed to queryBinder to pick a sub-binder from the pool.
     */
    public static final int BINDER_EMV_APP_LIST = 0; // 应用参数
    public static final int BINDER_ICAPK = 1; //公钥
    public static final int BINDER_ICAPK_REVOKE = 2; //公钥吊销
    public static final int BINDER_EMV_PARAM = 3; //EMV关键参数
    public static final int BINDER_EXCEPT_PAN = 4; //例外黑名单
    public static final int BINDER_EMV_CORE = 5; //EMV核心类
    public static final int BINDER_PAYPASS_PRE_PROCINFO = 7; //PayPass预处理信息
    public static final int BINDER_PAYPASS_TERM_CONFIG = 8; //PayPass终端特性配置

    /**
     * Null until the first connection and again after the service dies; queryBinder returns null
     * while it is null.
     */
    public static IBinderPool binderPool;
    public static EmvAppListInterface emvAppListInterface;
    public static CapkInterface icapkInterface;
    public static RevokeInterface icapkRevokeInterface;
    public static EmvParamInterface emvParamInterface;
    public static EmvCoreInterface emvCoreInterface;
    public static ExceptPanInterface exceptPanInterface;
    public static PayPassPreProcInterface payPassPreProcInterface;
    public static PayPassTermConfigInterface payPassTermConfigInterface;

    public static BinderPoolManager instance;

    /**
     * 绑定BinderPool服务
     *
     * @param mContext 上下文
     */
    public BinderPoolManager(Context mContext) {
        // 创建连接
        this.mContext = mContext;
        binderPool = null;
        connectBinderPool();
    }

    /**
     * BinderPoolManager
     */
    public BinderPoolManager() {
        super();
    }

    /**
     * 获取实例
     *
     * @param ctx ctx
     * @return instance
     */
    public static BinderPoolManager getInstance(Context ctx) {
        if (ctx != null) {
            Log.i("Version", StringUtils.newStringBuilder("package name = ").append(ctx.getPackageName()).toString());
        }
        // Keyed on binderPool: while it is null each call builds and stores a new connected
        // manager, otherwise the stored instance is returned; the lock keeps two callers from
        // building at once.
        if (binderPool == null) {
            synchronized (BinderPoolManager.class) {
                if (binderPool == null) {
                    instance = new BinderPoolManager(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * 判断服务是否运行
     *
     * @param context   Context
     * @param className String
     * @return 是否运行的布尔
     */
    public boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Lists at most forty running services, so a match further down the list is not seen.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(40);
        if (runningServiceInfos.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            if (runningServiceInfos.get(i).service.getClassName().toString().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询binder
     *
     * @param binderCode int
     * @return binder
     */
    public IBinder queryBinder(int binderCode) {
        IBinder binder = null;
        if (binderPool != null) {
            try {
                // 通过代理类调用远程方法
                binder = ((IBinderPool.Stub.Proxy) binderPool).getBinder(binderCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return binder;
    }

    /**
     * 绑定服务并等待连接
     */
    public final synchronized void connectBinderPool() {
        // A fresh latch for each call, so an earlier count-down cannot let this wait pass;
        // synchronized keeps concurrent reconnects from swapping the latch under each other.
        this.connectLatch = new CountDownLatch(1);
        Intent service = new Intent("wangpos.sdk4.emv.service.BinderPoolService");
        service.setPackage("wangpos.sdk4.emv");
        this.mContext.bindService(service, this.poolConnection, Context.BIND_AUTO_CREATE);
        Log.e("EmvBinder", "mBinderPoolConnection connectBinderPoolService start 1 --->>>");
        try {
            Log.e("EmvBinder", "mBinderPoolConnection connectBinderPoolService start 2 --->>>");
            // No timeout: this returns only after onServiceConnected counts down, or on interrupt,
            // in which case binderPool may still be null.
            this.connectLatch.await();
            Log.e("EmvBinder", "mBinderPoolConnection connectBinderPoolService start 3 --->>>");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
