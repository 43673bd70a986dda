// Stand-in for the Sunmi TMS system manager service interface (an AIDL interface of the terminal's
// management app). Only its shape: the service that implements it is not part of this app, which
// receives an instance from the service binding (SystemManagerProxy wraps it).
package com.sunmi.tmsmaster.aidl.systemmanager;

import android.app.usage.UsageStats;
import android.os.IInterface;
import android.os.RemoteException;

import com.sunmi.tmsmaster.aidl.networkmanager.IUnifiedCallback;
import com.sunmi.tmsmaster.aidl.systemmanager.listener.OnSystemUpdateListener;

import java.util.List;
import java.util.Map;

/**
 * Unlike an AIDL-generated interface, it has no Stub or asInterface to turn a binder into one.
 */
public interface ISystemManager extends IInterface {
    void updateSystem(String params, OnSystemUpdateListener onUpdateListener) throws RemoteException;

    void enableGoogleMobileServices(boolean enable) throws RemoteException;

    Map getBatteryUsageOfEachApp() throws RemoteException;

    List<UsageStats> queryAppUsageStats(int intervalType, long beginTime, long endTime) throws RemoteException;

    void enableSystemOTA(boolean enable) throws RemoteException;

    boolean isSystemOTAEnable() throws RemoteException;

    void enableGPSLocation(boolean enable) throws RemoteException;

    void setGooglePlayEnabled(boolean enable) throws RemoteException;

    void setGoogleMapEnabled(boolean enable) throws RemoteException;

    void setGMSEnabled(boolean enable) throws RemoteException;

    void setGmailEnabled(boolean enable) throws RemoteException;

    Map getGmsAppEnabled() throws RemoteException;

    void setSettingsNeedPassword(String pageName, String password) throws RemoteException;

    /** Answers through the callback with a JSON reply whose message.data holds {"path": ...}. */
    void getLogcatPath(IUnifiedCallback callback) throws RemoteException;

    boolean enableCommonAppLock(boolean enable) throws RemoteException;

    boolean isCommonAppLockEnabled() throws RemoteException;
}
