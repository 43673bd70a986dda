/*
 * Wraps an ISystemManager and passes each call straight to it, returning its result, except for
 * getLogcatPath. For getLogcatPath the proxy puts its own callback in place of the caller's. That
 * callback unpacks the JSON envelope of the response and hands the caller only the log path. If
 * unpacking fails, the caller gets an empty string instead. asBinder exposes the wrapped service's
 * binder, so the proxy shares that service's IPC identity.
 */
package sunmi.paylib.proxy;

import android.app.usage.UsageStats;
import android.os.IBinder;
import android.os.RemoteException;

import com.sunmi.tmsmaster.aidl.networkmanager.IUnifiedCallback;
import com.sunmi.tmsmaster.aidl.systemmanager.ISystemManager;
import com.sunmi.tmsmaster.aidl.systemmanager.listener.OnSystemUpdateListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SystemManagerProxy implements ISystemManager {

    /**
     * The wrapped service that every method delegates to; a null here makes each call throw
     * NullPointerException, since the constructor does not check it.
     */
    private final ISystemManager manager;

    public SystemManagerProxy(ISystemManager manager) {
        this.manager = manager;
    }

    @Override
    public void updateSystem(String params, OnSystemUpdateListener onUpdateListener) throws RemoteException {
        manager.updateSystem(params, onUpdateListener);
    }

    @Override
    public void enableGoogleMobileServices(boolean enable) throws RemoteException {
        manager.enableGoogleMobileServices(enable);
    }

    @Override
    public Map getBatteryUsageOfEachApp() throws RemoteException {
        return manager.getBatteryUsageOfEachApp();
    }

    @Override
    public List<UsageStats> queryAppUsageStats(int intervalType, long beginTime, long endTime) throws RemoteException {
        return manager.queryAppUsageStats(intervalType, beginTime, endTime);
    }

    @Override
    public void enableSystemOTA(boolean enable) throws RemoteException {
        manager.enableSystemOTA(enable);
    }

    @Override
    public boolean isSystemOTAEnable() throws RemoteException {
        return manager.isSystemOTAEnable();
    }

    @Override
    public void enableGPSLocation(boolean enable) throws RemoteException {
        manager.enableGPSLocation(enable);
    }

    @Override
    public void setGooglePlayEnabled(boolean enable) throws RemoteException {
        manager.setGooglePlayEnabled(enable);
    }

    @Override
    public void setGoogleMapEnabled(boolean enable) throws RemoteException {
        manager.setGoogleMapEnabled(enable);
    }

    @Override
    public void setGMSEnabled(boolean enable) throws RemoteException {
        manager.setGMSEnabled(enable);
    }

    @Override
    public void setGmailEnabled(boolean enable) throws RemoteException {
        manager.setGmailEnabled(enable);
    }

    @Override
    public Map getGmsAppEnabled() throws RemoteException {
        return manager.getGmsAppEnabled();
    }

    @Override
    public void setSettingsNeedPassword(String pageName, String password) throws RemoteException {
        manager.setSettingsNeedPassword(pageName, password);
    }

    @Override
    public void getLogcatPath(IUnifiedCallback callback) throws RemoteException {
        // The caller's callback is not passed to the service; this stub receives the raw response
        // and calls the caller with the extracted path.
        manager.getLogcatPath(new IUnifiedCallback.Stub() {
            @Override
            public void onCall(String response) throws RemoteException {
                String path;
                try {
                    JSONObject respJson = new JSONObject(response);
                    JSONObject msgJson = respJson.getJSONObject("message");
                    // "data" holds JSON encoded as a string rather than a nested object, hence the
                    // second parse; e.g. {"message":{"data":"{\"path\":\"/x\"}"}} yields "/x".
                    String dataStr = msgJson.getString("data");
                    JSONObject dataJson = new JSONObject(dataStr);
                    path = dataJson.getString("path");
                    callback.onCall(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCall("");
                }
            }
        });
    }

    @Override
    public boolean enableCommonAppLock(boolean enable) throws RemoteException{
        return manager.enableCommonAppLock(enable);
    }

    @Override
    public boolean isCommonAppLockEnabled() throws RemoteException{
        return manager.isCommonAppLockEnabled();
    }


    @Override
    public IBinder asBinder() {
        // Callers that talk to this binder directly reach the wrapped service and receive the
        // unparsed getLogcatPath response.
        return manager.asBinder();
    }
}
